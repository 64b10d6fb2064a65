/*
 * Serializable bean for a saved download: sdcardpath and path strings, a title, surplus and total
 * as strings, total again as a long, and an int state.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

public class DownSave implements Serializable {
    String sdcardpath;
    String path;
    String surplus;
    String total;
    String title;
    /**
     * state is 0 until setState is called.
     */
    int state = 0;
    /**
     * totallong and total are set separately; nothing here keeps the long in step with the string.
     */
    long totallong;

    public String getPath() {
        return path;
    }

    public String getSdcardpath() {
        return sdcardpath;
    }

    public int getState() {
        return state;
    }

    public String getSurplus() {
        return surplus;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public long getTotallong() {
        return totallong;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSdcardpath(String sdcardpath) {
        this.sdcardpath = sdcardpath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTotallong(long totallong) {
        this.totallong = totallong;
    }
}
