package com.xd.sdk.sharing.base

/**
 * Builds a share model; BUILDER is the concrete builder type, so chained setters keep it.
 */
interface ShareBuilder<MODEL, BUILDER : ShareBuilder<MODEL, BUILDER>> {
    fun build(): MODEL
}
