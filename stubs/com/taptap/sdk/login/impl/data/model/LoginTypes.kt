// Stand-in for the TapTap SDK login module: how a sign-in is carried out.
package com.taptap.sdk.login.impl.data.model

object LoginTypes {
    const val CLIENT = "client"
    const val WEB = "web"
}
