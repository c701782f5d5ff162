/*
 * Holds no members; the private constructor keeps it from being instantiated.
 */
package com.xd.ads.subpkg;

public final class AdsResourceIds {

  private AdsResourceIds() {
  }
}
