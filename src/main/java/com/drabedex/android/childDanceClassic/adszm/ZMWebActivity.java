package com.drabedex.android.childDanceClassic.adszm;

import com.drabedex.android.erge.CommonWebActivity;

/**
 * Landing page of an ad click: the common web screen.
 */
public class ZMWebActivity extends CommonWebActivity {
}
