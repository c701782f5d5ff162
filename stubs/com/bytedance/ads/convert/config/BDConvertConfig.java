/* Stand-in for ByteDance BDConvert's init config (see com.bytedance.ads.convert.BDConvert). */
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.depend.CustomOaidCallback;

public class BDConvertConfig {
    public boolean enableLog;
    public boolean enableOAID = true;
    public CustomOaidCallback customOaidCallback;
    public BDConvertLifecycleCallback lifecycleCallback;
}
