/* Stand-in for ByteDance BDConvert's custom-OAID supplier (see com.bytedance.ads.convert.BDConvert). */
package com.bytedance.ads.convert.depend;

public interface CustomOaidCallback {
    String get();
}
