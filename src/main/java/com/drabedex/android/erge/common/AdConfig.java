/*
 * Decides whether ads may be shown, and reads per-slot ad settings from strings stored through
 * DownloadUtils. isAdEnabled is the shared gate. It needs a network and a stored "ads_qq" value
 * whose integer differs from the app's version code. The two slot methods run that gate first.
 * They then pick one semicolon-separated section of a stored config and copy its comma-separated
 * fields into the public fields of the single instance, so a caller reads adStyle, adDelay and the
 * ids right after the call that set them.
 */
package com.drabedex.android.erge.common;

import android.content.Context;
import android.util.Log;

import com.drabedex.android.erge.internal.util.ParseUtils;
import com.drabedex.android.erge.net.NetworkUtil;

public class AdConfig {

    /**
     * Only a slot check whose section has the expected field count overwrites these fields; any
     * other count leaves the previous values in place.
     */
    public int adStyle = 0;
    public int adDelay = 12;
    public String adPrimaryId = "";
    public String adSecondaryId = "";

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first touched, and class
     * initialization makes it one instance across threads.
     */
    public static AdConfig getInstance() {
        return AdConfig.InstanceHolder.INSTANCE;
    }

    /**
     * 判断广告是否显示
     */
    public boolean isAdEnabled(Context context) {
        // With no network the answer is false before any stored value is read.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }
        try {


            // An empty "ads_qq" value falls through to false. Example: a stored value that parses
            // to 57, on an app with version code 57, gives false; with version code 58 it gives
            // true.
            String storedVersion = DownloadUtils.getStringByKey(context, "ads_qq");
            if (!ParseUtils.isEmpty(storedVersion)) {
                int storedVersionCode = ParseUtils.toInt(storedVersion);
                int localVersionCode = DeviceUtil.getVersionCode(AppContextHolder.getContext());
                Log.e("====MyBannerAdsUtil==", storedVersion + "==local>=" + localVersionCode);
                if (storedVersionCode != localVersionCode) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        // An exception while reading or parsing also lands here, so it yields false.
        return false;
    }

    /**
     * Example: with "ads_2" = "1,5,a,b;0,3,c,d;1,8,e,f" and adsIndex 1, the section "0,3,c,d" sets
     * adStyle 0, adDelay 3 and ids c and d, and returns false. Fewer than three sections, an index
     * past the end, or a section without exactly four fields keeps the gate's true. A negative
     * index throws and is caught, giving false.
     */
    public boolean isAdEnabledForSlot(Context context, int adsIndex) {
        boolean shouldShowAd = isAdEnabled(context);
        if (!shouldShowAd) {
            return false;
        }
        try {
            String multiAdInfo = DownloadUtils.getStringByKey(context, "ads_2");
            if (!ParseUtils.isEmpty(multiAdInfo)) {
                String[] sections = multiAdInfo.split(";");
                if (sections != null && sections.length >= 3 && adsIndex < sections.length) {
                    String[] strInfo = sections[adsIndex].split(",");
                    if (strInfo.length == 4) {
                        adStyle = ParseUtils.toInt(strInfo[0]);
                        shouldShowAd = adStyle == 1;
                        adDelay = ParseUtils.toInt(strInfo[1]);
                        adPrimaryId = strInfo[2];
                        adSecondaryId = strInfo[3];
                    }
                }
            }
            return shouldShowAd;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same scheme as isAdEnabledForSlot, but reads key "ads_1" with three fields per section:
     * style, primary id and secondary id. adDelay is left untouched.
     */
    public boolean isAdEnabledForGroup(Context context, int adsIndex) {
        boolean shouldShowAd = isAdEnabled(context);
        if (!shouldShowAd) {
            return false;
        }
        try {
            String multiAdInfo = DownloadUtils.getStringByKey(context, "ads_1");
            if (!ParseUtils.isEmpty(multiAdInfo)) {
                String[] sections = multiAdInfo.split(";");
                if (sections != null && sections.length >= 3 && adsIndex < sections.length) {
                    String[] strInfo = sections[adsIndex].split(",");
                    if (strInfo.length == 3) {
                        adStyle = ParseUtils.toInt(strInfo[0]);
                        shouldShowAd = adStyle == 1;
                        adPrimaryId = strInfo[1];
                        adSecondaryId = strInfo[2];
                    }
                }
            }
            return shouldShowAd;
        } catch (Exception e) {
            return false;
        }
    }

    private static class InstanceHolder {

        private static final AdConfig INSTANCE = new AdConfig();
    }

}
