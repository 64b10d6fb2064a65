/*
 * Serializable download item that holds one of eight status codes and turns it into a button label
 * and a status label; the remaining fields hold ids, name, category, image, url, progress,
 * per-size text and update time, with plain getters and setters.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

public class FileModel implements Serializable {
    /**
     * Status codes run from 0 to 7. setStatus accepts any int, and values outside this range fall
     * to the default branch of both text methods.
     */
    public static final int STATUS_NOT_DOWNLOAD = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECT_ERROR = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_DOWNLOAD_ERROR = 5;
    public static final int STATUS_COMPLETE = 6;
    public static final int STATUS_WAITING = 7;
    int conid;
    String name;
    String catName;
    int catid;
    String img;
    int states;
    int fileid;
    /**
     * isPaused and isWait are separate ints; nothing in this class changes them when status
     * changes, so they can disagree with it.
     */
    int isPaused;
    int isWait;
    String url;
    String updateTime;
    /**
     * progress is stored as given, with no range enforced here.
     */
    int progress;
    String downloadPerSize;

    /**
     * status starts at 0, which is STATUS_NOT_DOWNLOAD, so a new model shows "Download" and "Not
     * Download".
     */
    private int status;
    /**
     * songAd and bh start at 0 until their setters run.
     */
    private int songAd = 0;
    private int bh = 0;

    public int getBh() {
        return bh;
    }

    public String getButtonText() {
        // STATUS_NOT_DOWNLOAD shares the default branch, so an unset or unknown status such as 9
        // yields "Download". Both error codes give "Try Again", and STATUS_COMPLETE gives
        // "Install".
        switch (this.status) {
            case STATUS_NOT_DOWNLOAD:

            default:
                return "Download";
            case STATUS_CONNECTING:
                return "Cancel";
            case STATUS_CONNECT_ERROR:
                return "Try Again";
            case STATUS_DOWNLOADING:
                return "Pause";
            case STATUS_PAUSED:
                return "Resume";
            case STATUS_DOWNLOAD_ERROR:
                return "Try Again";
            case STATUS_COMPLETE:
                return "Install";
            case STATUS_WAITING:
                return "Waiting";
        }
    }

    public String getCatName() {
        return catName;
    }

    public int getCatid() {
        return catid;
    }

    public int getConid() {
        return conid;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public int getFileid() {
        return fileid;
    }

    public String getImg() {
        return img;
    }

    public int getIsPaused() {
        return isPaused;
    }

    public int getIsWait() {
        return isWait;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public int getSongAd() {
        return songAd;
    }

    public int getStates() {
        return states;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        // Same layout as getButtonText: 0 and any unknown code give "Not Download", and
        // STATUS_PAUSED maps to "Pause".
        switch (this.status) {
            case STATUS_NOT_DOWNLOAD:

            default:
                return "Not Download";
            case STATUS_CONNECTING:
                return "Connecting";
            case STATUS_CONNECT_ERROR:
                return "Connect Error";
            case STATUS_DOWNLOADING:
                return "Downloading";
            case STATUS_PAUSED:
                return "Pause";
            case STATUS_DOWNLOAD_ERROR:
                return "Download Error";
            case STATUS_COMPLETE:
                return "Complete";
            case STATUS_WAITING:
                return "Waiting";
        }
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setBh(int bh) {
        this.bh = bh;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setConid(int conid) {
        this.conid = conid;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsPaused(int isPaused) {
        this.isPaused = isPaused;
    }

    public void setIsWait(int isWait) {
        this.isWait = isWait;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSongAd(int songAd) {
        this.songAd = songAd;
    }

    public void setStates(int states) {
        this.states = states;
    }

    /**
     * No validation; in this class the value is read only by getStatus and the two text methods.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
