/*
 * Plain Serializable holder whose fields are all Strings, so callers parse or compare any value
 * themselves. Every field has a getter. Only the four ad slots (ads_qq, ads_1..ads_3) and
 * android_version also have setters, so code outside the class can overwrite just those five; the
 * rest keep what deserialization put there.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

/**
 * The server's version block: catalog version, ad settings, newest app version and its APK url.
 * ads_qq and ads_1..3 are filled from introduction and notes after loading.
 */
public class ClientVersion implements Serializable {
    private String list_ver;
    private String introduction;
    private String notes;
    private String ads_interval;
    private String ads_baidu;
    /**
     * One of the five writable fields; see setAds_qq. Until a setter runs it holds whatever the
     * server block carried, possibly null.
     */
    private String ads_qq;
    private String ads_1;
    private String ads_2;
    private String ads_3;
    private String ads_kaiping;
    private String ads_kaiping_link;
    private String ads_kaiping_start_time;
    private String ads_kaiping_end_time;
    /**
     * Writable through setAndroid_version, so a caller can replace the server's reported newest
     * version in this object.
     */
    private String android_version;
    /**
     * The APK url named above. It has no setter, so it is read exactly as received.
     */
    private String url;

    public String getList_ver() {
        return list_ver;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getNotes() {
        return notes;
    }

    public String getAds_interval() {
        return ads_interval;
    }

    public String getAds_baidu() {
        return ads_baidu;
    }

    public String getAds_qq() {
        return ads_qq;
    }

    public void setAds_qq(String ads_qq) {
        this.ads_qq = ads_qq;
    }

    public String getAds_1() {
        return ads_1;
    }

    public void setAds_1(String ads_1) {
        this.ads_1 = ads_1;
    }

    public String getAds_2() {
        return ads_2;
    }

    public void setAds_2(String ads_2) {
        this.ads_2 = ads_2;
    }

    public String getAds_3() {
        return ads_3;
    }

    public void setAds_3(String ads_3) {
        this.ads_3 = ads_3;
    }

    public String getAds_kaiping() {
        return ads_kaiping;
    }

    public String getAds_kaiping_link() {
        return ads_kaiping_link;
    }

    public String getAds_kaiping_start_time() {
        return ads_kaiping_start_time;
    }

    public String getAds_kaiping_end_time() {
        return ads_kaiping_end_time;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public String getUrl() {
        return url;
    }
}
