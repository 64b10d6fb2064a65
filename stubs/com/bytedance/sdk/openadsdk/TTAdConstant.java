// Stand-in for the ByteDance ad SDK's constants: the one the app reads.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    /** The ad's click downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
