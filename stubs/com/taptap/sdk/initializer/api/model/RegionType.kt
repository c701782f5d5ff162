// Stand-in for the TapTap SDK initializer: the region the SDK was initialised for.
package com.taptap.sdk.initializer.api.model

enum class RegionType { CN, GLOBAL }
