// Stand-in for the Alibaba security SDK initialization: nothing to set up here.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {
    public static void Initialize(Context context) throws JAQException {
    }
}
