// Stand-in for the AndPermission library's request executor, handed to a rationale.
package com.yanzhenjie.permission;

public interface f {
    /** Go on with the request. */
    void b();

    /** Give the request up. */
    void c();
}
