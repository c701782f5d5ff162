/*
 * Contract for a platform share that reports its outcome through an InternalCallback.
 */
package com.xd.sharing.mix.base;

import android.app.Activity;

import com.xd.sharing.mix.callback.InternalCallback;

import l2.l_2;

public interface IShare {
    void share(@l_2 Activity activity, @l_2 ISharePlatformParam platformParam, @l_2 InternalCallback callback);
}
