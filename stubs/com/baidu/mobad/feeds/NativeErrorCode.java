// Stand-in for the Baidu ad SDK's feed error codes: the one reason this stand-in can fail for.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    CONFIG_ERROR
}
