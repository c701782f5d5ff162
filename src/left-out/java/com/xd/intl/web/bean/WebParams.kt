/*
 * Holds an activity, url, function name and payload, which can only be created through Builder
 * because the constructor is private. Builder setters return the same instance for chaining, and
 * build() copies the current values.
 */
package com.xd.intl.web.bean

import android.app.Activity

class WebParams private constructor(
  val activity: Activity,
  val url: String,
  val functionName: String = "",
  val data: Any? = ""
) {
  class Builder {
    /**
     * Stays null until activity() is called, and build() requires it.
     */
    internal var activity: Activity? = null
    internal var url: String = ""
    internal var functionName: String = ""
    /**
     * Defaults to an empty string, not null, unless data() sets it.
     */
    internal var data: Any? = ""
    fun activity(activity: Activity): Builder {
      this.activity = activity
      return this
    }

    fun url(url: String): Builder {
      this.url = url
      return this
    }

    fun functionName(functionName: String): com.xd.intl.web.bean.WebParams.Builder {
      this.functionName = functionName
      return this
    }

    fun data(data: Any?): com.xd.intl.web.bean.WebParams.Builder {
      this.data = data
      return this
    }

    fun build(): com.xd.intl.web.bean.WebParams {
      return com.xd.intl.web.bean.WebParams(
          activity = activity!!,
          url = url,
          functionName = functionName,
          data = data
      )
    }
  }

  companion object {
    @JvmStatic
    fun newBuilder(): com.xd.intl.web.bean.WebParams.Builder =
        com.xd.intl.web.bean.WebParams.Builder()
  }
}
