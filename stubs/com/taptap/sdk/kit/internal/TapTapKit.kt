// Stand-in for the TapTap SDK kit (com.taptap.sdk.kit.internal.TapTapKit): whether the SDK runs
// against its test ("rnd") environment. The stand-in reads the system property taptap.rnd.
package com.taptap.sdk.kit.internal

object TapTapKit {
    @JvmStatic
    fun isRND(): Boolean = System.getProperty("taptap.rnd").toBoolean()
}
