package com.drabedex.android.childDanceClassic.adszm.adxwork;

import java.util.List;

/**
 * One ad of the XW ad service: its texts and image, the click URL and kind (adct 1 and 2 open
 * curl), and the impression, click and download URLs to report.
 */
public class XWAdEntity {
    /**
     * Gson fills these fields by name from the service's JSON, so renaming one stops it being
     * read. A list missing from the answer stays null.
     */
    private String title;
    private String text;
    private String imgurl;
    private String curl;
    private int adct;
    private List<String> imps;
    private List<String> clicks;
    private List<String> durls;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getCurl() {
        return curl;
    }

    public int getAdct() {
        return adct;
    }

    public List<String> getImps() {
        return imps;
    }

    public List<String> getClicks() {
        return clicks;
    }

    public List<String> getDurls() {
        return durls;
    }
}
