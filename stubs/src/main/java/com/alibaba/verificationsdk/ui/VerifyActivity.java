// Stand-in for the Alibaba no-captcha verification SDK: no verification screen, every verification passes.
package com.alibaba.verificationsdk.ui;

import android.content.Context;

import java.util.HashMap;

public class VerifyActivity {

    /** Reports status 1 (passed) to the callback at once. */
    public static void startSimpleVerifyUI(Context context, VerifyType type, String code, String language, IActivityCallback callback) {
        callback.onResult(1, new HashMap<String, String>());
    }
}
