package com.drabedex.android.erge.domain;

import java.io.Serializable;

/**
 * Serializable holder of five ints (states, catid, conid, id, playtype), each 0 until set, with
 * plain getters and setters and no checks.
 */
public class PlayEntity implements Serializable {
    /**
     * states is package-private, so code in the same package can change it without calling
     * setStates.
     */
    int states;
    private int catid;
    private int conid;
    private int id;
    private int playtype;

    public int getCatid() {
        return catid;
    }

    public int getConid() {
        return conid;
    }

    public int getId() {
        return id;
    }

    public int getPlaytype() {
        return playtype;
    }

    public int getStates() {
        return states;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setConid(int conid) {
        this.conid = conid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlaytype(int playtype) {
        this.playtype = playtype;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
