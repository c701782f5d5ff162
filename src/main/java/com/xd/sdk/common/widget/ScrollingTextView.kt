/*
 * Text view that scrolls its own content inside a scrolling parent, holding the touch gesture
 * while there is text left to scroll.
 */
package com.xd.sdk.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/** 能在 ScrollView(或 NestedScrollView)中滚动的 TextView。 */
@SuppressLint("AppCompatCustomView")
class ScrollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        // 必须设置 ScrollingMovementMethod
        movementMethod = ScrollingMovementMethod.getInstance()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 允许当前整个 TextView 有可滚动区域时，就一直请求父控件不要拦截事件
        parent.requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1))

        return super.onTouchEvent(event)
    }
}
