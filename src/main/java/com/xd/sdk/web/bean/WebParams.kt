/*
 * Immutable parameter object for opening web content, holding an activity, a URL, a function name
 * and an arbitrary payload. Instances are made only through the nested builder, whose setters each
 * return the same builder so calls can be chained before build().
 */
package com.xd.sdk.web.bean

import android.app.Activity

public class WebParams private constructor(
    public val activity: Activity,
    public val url: String,
    public val functionName: String = "",
    public val data: Any? = ""
) {
    public companion object {
        @JvmStatic
        public fun newBuilder(): Builder {
            return Builder()
        }
    }

    public class Builder {
        internal var activity: Activity? = null
        internal var url: String = ""
        internal var functionName: String = ""
        internal var data: Any? = ""

        public fun activity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        public fun url(url: String): Builder {
            this.url = url
            return this
        }

        public fun functionName(functionName: String): Builder {
            this.functionName = functionName
            return this
        }

        public fun data(data: Any?): Builder {
            this.data = data
            return this
        }

        public fun build(): WebParams {
            // activity() must be called first: a missing activity makes the !! throw
            // NullPointerException, while url, functionName and data fall back to empty strings.
            return WebParams(activity!!, url, functionName, data)
        }
    }
}
