/*
 * A resource holder for the license module whose private constructor blocks creating instances.
 */
package com.xd.sdk.taptap.plus.license;

public final class LicenseResources {
    private LicenseResources() {}
}
