/*
 * Parcelable share parameters that name their target SharePlatformType.
 */
package com.xd.sharing.mix.base;

import android.os.Parcelable;

import l2.l_2;

public interface ISharePlatformParam extends Parcelable {
    @l_2
    SharePlatformType getPlatform();
}
