/*
 * Serializable bean for one category: id, name, picture, introduction, order, states and ads text,
 * plus the SongEntity list it holds. Getters and setters pass values straight through, with no
 * checks.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;
import java.util.List;

public class AgeEntity implements Serializable {

    String ads;
    /**
     * Stored and returned by reference, so changes to the returned list show up in this entity;
     * serializing works only if the list implementation and each element are serializable, and
     * SongEntity declares Serializable.
     */
    List<SongEntity> cat_contents;
    private int catid;
    private String catname;
    String catpic;
    String introduction;
    /**
     * orders and the other int fields stay 0 until their setters run.
     */
    int orders;
    private int states;

    public String getAds() {
        return ads;
    }

    public List<SongEntity> getCat_contents() {
        return cat_contents;
    }

    public int getCatid() {
        return catid;
    }

    public String getCatname() {
        return catname;
    }

    public String getCatpic() {
        return catpic;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getOrders() {
        return orders;
    }

    public int getStates() {
        return states;
    }

    public void setAds(String ads) {
        this.ads = ads;
    }

    public void setCat_contents(List<SongEntity> cat_contents) {
        this.cat_contents = cat_contents;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public void setCatpic(String catpic) {
        this.catpic = catpic;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
