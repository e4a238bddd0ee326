// Stand-in for the Alibaba no-captcha verification SDK: the kind of verification asked for.
package com.alibaba.verificationsdk.ui;

public enum VerifyType {
    NOCAPTCHA
}
