// Stand-in for the AndPermission library's result action (granted / denied permissions).
package com.yanzhenjie.permission;

public interface a<T> {
    void a(T data);
}
