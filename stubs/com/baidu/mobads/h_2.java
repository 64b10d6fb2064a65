// Stand-in for the Baidu ad SDK's splash listener, as the app implements it.
package com.baidu.mobads;

public interface h_2 {

    /** The splash is shown. */
    void a();

    /** The splash is closed. */
    void b();

    /** The splash could not be loaded. */
    void a(String message);

    /** The splash was clicked. */
    void c();
}
