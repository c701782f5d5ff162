/*
 * Parcelable share parameters that name their target SharePlatformType.
 */
package com.xd.sdk.sharing.base;

import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public interface ISharePlatformParam extends Parcelable {
    @NotNull
    SharePlatformType getPlatform();
}
