/*
 * Keeps only popups of strictly rising type stacked on screen at once. addPopupWindow gives each
 * popup an increasing id. While the app is in the background it parks the popup; otherwise it
 * passes it to addPopupWindowActual, which either shows it or puts it in a waiting list sorted by
 * descending type. The lifecycle listener registered at init replays parked popups in arrival
 * order when the app enters the foreground. onPopupWindowDismiss promotes at most one waiting
 * popup per dismissal.
 */
package com.bytedance.ttgame.tob.common.host.framework.popup

import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager

import java.util.ArrayList
import java.util.LinkedList

/**
 * 弹窗管理器
 *
 * 1、在 App 处于后台时，新的弹窗先缓存起来
 * 2、在 App 进入前台时，依次添加缓存的弹窗
 * 3、如果显示弹窗为空，或者新弹窗 type 大于当前最后一个显示的弹窗，直接显示，否则按 type 从大到小放入等待队列
 * 4、每次弹窗关闭时，如果等待队列中第一个弹窗 type 大于当前最后一个显示的弹窗（或显示弹窗为空），则显示该弹窗
 *
 */
object PopupManager {

    /**
     * Ids start at 1 and only go up, so 0 never names a popup.
     */
    private var mWindowIndex = 1

    /**
     * 等待执行的弹窗
     */
    private val mWaitingWindows = LinkedList<PopupWindowWrapper>()

    /**
     * 显示的弹窗列表
     */
    private val mShowingWindows = ArrayList<PopupWindowWrapper>()

    private val mWaitingWrapperBackground = LinkedList<PopupWindowWrapper>()

    init {
        AppLifecycleManager.getInstance().registerLifecycleListener(object : AppLifecycleManager.LifecycleAdapter(){
            override fun enterForeground() {
                if (!mWaitingWrapperBackground.isEmpty()) {
                    mWaitingWrapperBackground.forEach {
                        addPopupWindowActual(it)
                    }
                    mWaitingWrapperBackground.clear()
                }
            }
        })
    }

    fun addPopupWindow(type: Int, window: IPopupWindow): Int {
        val popupWindow = PopupWindowWrapper(mWindowIndex++, type, window)
        if (AppLifecycleManager.getInstance().isBackground()) {
            // 如果是后台，先缓存起来
            mWaitingWrapperBackground.add(popupWindow)
        } else {
            addPopupWindowActual(popupWindow)
        }
        return popupWindow.id
    }


    fun addPopupWindowActual(popupWindow: PopupWindowWrapper) {
        // 将弹窗顺序填充到队列中
        if (mShowingWindows.isEmpty() || popupWindow.type > mShowingWindows.last().type) {
            mShowingWindows.add(popupWindow)
            popupWindow.window.onShow(popupWindow.id)
        } else {
            kotlin.run {
                // The new popup goes before the first waiting entry of lower type, so equal types
                // keep arrival order. For example, with waiting [5,3], a new type 3 is appended,
                // giving [5,3,3]. Returning right after the insert stops the loop before it walks
                // the changed list.
                mWaitingWindows.forEachIndexed { index, p ->
                    if (popupWindow.type > p.type) {
                        mWaitingWindows.add(index, popupWindow)
                        return@run
                    }
                }
                mWaitingWindows.add(popupWindow)
            }
        }
    }

    fun getTheLastWindowType(): Int {
        // 0 stands for no popup showing.
        if (mShowingWindows.isEmpty()) return 0
        return mShowingWindows.last().type
    }


    fun onPopupWindowDismiss(id: Int) {
        // 弹窗关闭，从显示列表中移除
        mShowingWindows.removeAll { it.id == id }

        // 判断等待队列中是否有可以显示的弹窗
        if (!mWaitingWindows.isEmpty() && (mShowingWindows.isEmpty() || mWaitingWindows.first().type > mShowingWindows.last().type)) {
            // pop takes the head, which is the highest-type waiting popup. Only one popup is
            // promoted per dismissal, even if more would qualify.
            val popupWindowWrapper = mWaitingWindows.pop()
            mShowingWindows.add(popupWindowWrapper)
            // 执行弹窗的显示
            popupWindowWrapper.window.onShow(popupWindowWrapper.id)
        }
    }


    class PopupWindowWrapper(val id: Int,
                             val type: Int,
                             val window: IPopupWindow)

    interface IPopupWindow {
        fun onShow(id: Int)
    }
}
