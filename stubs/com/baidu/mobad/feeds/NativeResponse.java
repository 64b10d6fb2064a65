// Stand-in for the Baidu ad SDK's feed ad: a plain text ad whose title is its placement id.
package com.baidu.mobad.feeds;

import android.util.Log;
import android.view.View;

public class NativeResponse {

    private final String title;

    NativeResponse(String title) {
        this.title = title;
    }

    /** Title. */
    public String a() {
        return title;
    }

    /** Description text; a plain ad has none. */
    public String b() {
        return "";
    }

    /** Image url; a plain ad has none. */
    public String c() {
        return "";
    }

    /** Ad logo url; none. */
    public String d() {
        return "";
    }

    /** Network logo url; none. */
    public String e() {
        return "";
    }

    /** The ad is shown in the given view. */
    public void a(View view) {
        Log.d("NativeResponse", "shown: " + title);
    }

    /** The ad was clicked; it leads nowhere. */
    public void b(View view) {
        Log.d("NativeResponse", "clicked: " + title);
    }
}
