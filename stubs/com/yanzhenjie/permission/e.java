// Stand-in for the AndPermission library's rationale: shown before asking again for denied permissions.
package com.yanzhenjie.permission;

import android.content.Context;

public interface e<T> {
    void a(Context context, T data, f executor);
}
