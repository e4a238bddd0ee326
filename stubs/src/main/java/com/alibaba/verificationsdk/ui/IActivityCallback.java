// Stand-in for the Alibaba no-captcha verification SDK: the callback that receives the verification result.
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {
    /** status 1: passed, 0: failed (map holds "errorMsg"). */
    void onResult(int status, Map<String, String> map);

    void onNotifyBackPressed();
}
