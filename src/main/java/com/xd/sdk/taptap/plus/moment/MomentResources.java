/*
 * A resource holder for the moment module whose private constructor blocks creating instances.
 */
package com.xd.sdk.taptap.plus.moment;

public final class MomentResources {
    private MomentResources() {}
}
