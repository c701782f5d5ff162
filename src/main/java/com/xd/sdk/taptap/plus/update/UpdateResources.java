/*
 * A resource holder for the update module whose private constructor blocks creating instances.
 */
package com.xd.sdk.taptap.plus.update;

public final class UpdateResources {
    private UpdateResources() {}
}
