/*
 * A resource holder for the Douyin wrapper whose private constructor blocks creating instances.
 */
package com.xd.sdk.wrapper.gb.douyin;

public final class DouyinResources {
    private DouyinResources() {}
}
