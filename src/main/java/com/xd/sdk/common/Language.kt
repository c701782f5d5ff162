package com.xd.sdk.common

import androidx.annotation.IntDef

/**
 * The language types of XDGCommon.setLanguage (see Lang): 0 zh_CN, 1 zh_TW, 2 en, 3 th, 4 id,
 * 5 ko, 6 ja, 7 de, 8 fr, 9 pt, 10 es, 11 tr, 12 ru, 13 vi; any other value follows the device.
 */
@IntDef(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class Language
