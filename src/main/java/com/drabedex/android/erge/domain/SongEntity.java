/*
 * Serializable bean for one song: strings for intro, two pictures, two play URLs, star, category
 * name and title, plus the ints catid, conid and states. Strings stay null and ints stay 0 until
 * set, and the accessors pass values through unchanged.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

public class SongEntity implements Serializable {
    private String intro;
    private String pic_b;
    private String pic_s;
    /**
     * SongManager.getVideoPath passes this value to DownloadUtils.md5Hex to name the local .mp4
     * file, so changing it changes which file path the song maps to.
     */
    private String playurl;
    private String playurl_h;
    private String star;
    /**
     * catName is kept alongside catid, and nothing here checks that the two agree.
     */
    private String catName;
    private String title;
    private int catid;
    private int conid;
    private int states;


    public String getCatName() {
        return catName;
    }

    public int getCatid() {
        return catid;
    }

    public int getConid() {
        return conid;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPic_s() {
        return pic_s;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public String getStar() {
        return star;
    }

    public int getStates() {
        return states;
    }

    public String getTitle() {
        return title;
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

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public void setPlayurl_h(String playurl_h) {
        this.playurl_h = playurl_h;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
