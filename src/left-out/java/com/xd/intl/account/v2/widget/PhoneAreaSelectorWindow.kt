/*
 * Shows a drop-down popup under an anchor view for picking a phone area code from a list, with a
 * search box for long lists. The constructor inflates the content and wires the adapter, search
 * watcher and dismiss handler. show() and dismiss() open and close the popup and report focus
 * through the focus listener. The caller's list is the shared source of truth: a selection change
 * clears the old entry's flag and sets the new one's there, and every adapter refresh rebuilds
 * from it or from a filtered view of it.
 */
package com.xd.intl.account.v2.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.l1_2
import androidx.core.view.w0_2
import androidx.recyclerview.widget.RecyclerView

import com.xd.intl.account.R
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.invisible
import com.xd.intl.common.base.visible
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils

class PhoneAreaSelectorWindow(
    private val context: Context,
    private val anchorView: View,
    private val originAreaCodeInfos: ArrayList<AreaCodeInfo>
) {
    private val mPopupWindow = PopupWindow()
    private var mAdapter: AreaCodeAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var etSearch: EditText? = null

    /**
     * Receives true from show() and false from the dismiss listener, so callers can track whether
     * the popup is open.
     */
    private var onFocusChangeListener: ((Boolean) -> Unit)? = null
    private var onItemSelectedListener: ((AreaCodeInfo) -> Unit)? = null

    // upper bound for the popup content height
    private val maxHeight by lazy { UIUtils.dp2px(204f) }

    init {
        initView()
    }

    private fun initView() {
        val rootView = View.inflate(context, R.layout.xd_acc_window_phone_area_selector, null)
        rootView.findViewById<TextView?>(R.id.tv_select_tips)?.apply {
            text = Res.getStringValue(context, "xdg_select_country_region_tips")
        }
        etSearch = rootView.findViewById(R.id.et_area_code_search_input)

        mPopupWindow.apply {
            contentView = rootView
            // The width is the smaller of 256dp and the screen width minus 72dp. For example, a
            // 300dp-wide screen gives 228dp.
            width = UIUtils.dp2px(256f).coerceAtMost(UIUtils.getScreenWidth(context) - UIUtils.dp2px(72f))
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isTouchable = true
            isFocusable = true
            isOutsideTouchable = true
            // This also runs when the popup closes by an outside touch. A non-empty query is
            // cleared and the full list restored, so the next show() starts unfiltered.
            setOnDismissListener {
                onFocusChangeListener?.invoke(false)
                if (etSearch?.text?.isNotEmpty() == true) {
                    etSearch?.setText("")
                    mAdapter?.updateAllData(originAreaCodeInfos) // restore original list
                }
            }
        }

        // 初始化列表
        recyclerView = rootView.findViewById(R.id.rv_area_code_list)
        recyclerView?.apply {
            // The clicked item may be an entry from a filtered list or a copy placed at the front
            // by updateAllData. The code therefore finds the real entry in originAreaCodeInfos by
            // region, not by identity.
            mAdapter = AreaCodeAdapter(this@PhoneAreaSelectorWindow.context, originAreaCodeInfos) { selectedAreaCodeInfo ->
                // update select data
                run {
                    dismiss()
                    // Tapping the entry that is already selected only closes the popup. The
                    // listener is not called and the list is not changed.
                    if (!selectedAreaCodeInfo.isSelected) {
                        // 不存在的话，删除旧选中标卡
                        var oldSelectedIndex = -1
                        for (i in originAreaCodeInfos.indices) {
                            if (originAreaCodeInfos[i].isSelected) {
                                oldSelectedIndex = i
                                break
                            }
                        }
                        if (oldSelectedIndex >= 0) {
                            // The old entry is swapped for a copy with the flag cleared. The
                            // previous object is not modified.
                            originAreaCodeInfos[oldSelectedIndex] = originAreaCodeInfos[oldSelectedIndex].copy().apply { isSelected = false }
                        }
                        // 然后设置新选中标卡
                        originAreaCodeInfos.find { (it.region == selectedAreaCodeInfo.region) }?.apply {
                            isSelected = true
                        }
                        // The listener gets the clicked item itself, which may be a copy, not the
                        // entry in originAreaCodeInfos.
                        onItemSelectedListener?.invoke(selectedAreaCodeInfo)

                        mAdapter?.updateAllData(originAreaCodeInfos)
                    }

                }
            }
            adapter = mAdapter
        }
        // 添加搜索功能
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A query is matched case-insensitively as a substring of regionName or
                // areaCodeName. Entries with both names null never match. An empty query restores
                // the full list.
                val query = s.toString()
                if (query.isEmpty()) {
                    mAdapter?.updateAllData(originAreaCodeInfos)
                    return
                }
                val list = originAreaCodeInfos.filter {
                    it.regionName?.contains(query, ignoreCase = true) == true
                            || it.areaCodeName?.contains(query, ignoreCase = true) == true
                }
                mAdapter?.updateAllData(list)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // change etSearch visibility
        if (originAreaCodeInfos.size >= 10) {
            // The search box is shown only for lists of 10 or more entries. Shorter lists hide it
            // completely.
            etSearch?.visible()
        } else {
            etSearch?.gone()
        }
    }

    // configure the insets controller of the popup content and cap its height
    @Suppress("DEPRECATION")
    private fun setupPopupWindowStyle() {
        // This runs on every show(), after the popup has been displayed.
        w0_2.E0(mPopupWindow.contentView)?.let {
            it.d(l1_2.m_2.i())
            it.i(true)
            it.j(2)
        }
        // if the content is taller than maxHeight, fix the layout params height
        mPopupWindow.contentView?.post {
            // The check is posted so it runs after layout, when the wrap-content height is known.
            // Content of 204dp or more is fixed at maxHeight, so the list scrolls inside it.
            if ((mPopupWindow.contentView?.height ?: 0) >= maxHeight) {
                mPopupWindow.contentView?.layoutParams?.height = maxHeight
                mPopupWindow.contentView?.requestLayout()
            }
        }
    }

    /** 列表适配器 */
    inner class AreaCodeAdapter(
        private val context: Context,
        originData: List<AreaCodeInfo> = ArrayList(),
        private val onItemSelectedFunc: (AreaCodeInfo) -> Unit
    ) : RecyclerView.Adapter<AreaCodeAdapter.ViewHolder>() {
        /**
         * The adapter keeps its own copy of the list. Reordering it never reorders the caller's
         * list.
         */
        private val mData: MutableList<AreaCodeInfo> = originData.toMutableList()

        @SuppressLint("NotifyDataSetChanged")
        fun updateAllData(data: List<AreaCodeInfo>) {
            val mutableList = data.toMutableList()
            // search if selected
            val selectedIndex = mutableList.indexOfFirst { it.isSelected }
            // The selected entry is moved to the top as a copy. For example, [A,B,C,D*,E] becomes
            // [D*,A,B,C,E]. An index of 0 (already first) or -1 (none selected) leaves the order
            // unchanged.
            if (selectedIndex > 0) {
                val removeFirst = mutableList.removeAt(selectedIndex)
                mutableList.add(0, removeFirst.copy())
            }

            mData.apply { 
                clear()
                addAll(mutableList)
             }
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvRegionName: TextView = itemView.findViewById(R.id.tv_region_name)
            private val tvAreaCode: TextView = itemView.findViewById(R.id.tv_area_code)
            private val ivCurrentSelected: ImageView = itemView.findViewById(R.id.iv_current_selected)

            fun bind(areaCodeInfo: AreaCodeInfo) {
                tvRegionName.text = areaCodeInfo.regionName
                tvAreaCode.text = areaCodeInfo.areaCodeName

                // Both branches set every state. Recycled holders then never keep the checkmark or
                // selected styling from a previous item.
                if (areaCodeInfo.isSelected) {
                    ivCurrentSelected.visible()
                    tvRegionName.isSelected = true
                    tvAreaCode.isSelected = true
                } else {
                    ivCurrentSelected.invisible()
                    tvRegionName.isSelected = false
                    tvAreaCode.isSelected = false
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_area_code_info, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val areaCodeInfo = mData[position]
            holder.bind(areaCodeInfo)

            // The click handler captures the item bound at this moment. notifyDataSetChanged in
            // updateAllData rebinds visible rows, so handlers follow list updates.
            holder.itemView.setOnClickListener {
                onItemSelectedFunc(areaCodeInfo)
            }
        }

        override fun getItemCount(): Int = mData.size
    }

    /**
     * The isShowing guard makes repeated calls harmless. The item click handler calls this before
     * it updates the selection.
     */
    fun dismiss() {
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    fun setOnFocusChangeListener(listener: (Boolean) -> Unit) {
        onFocusChangeListener = listener
    }

    fun setOnItemSelectedListener(listener: (AreaCodeInfo) -> Unit) {
        onItemSelectedListener = listener
    }

    fun show() {
        // With fewer than two entries there is nothing to choose, so the popup is not opened and
        // the focus listener is not called.
        if (originAreaCodeInfos.size < 2) return
        if (!mPopupWindow.isShowing) {
            mPopupWindow.showAsDropDown(anchorView, 0, 0)
        }
        // The list is scrolled to the top on every show, where updateAllData has placed the
        // selected entry.
        recyclerView?.scrollToPosition(0)
        setupPopupWindowStyle()
        onFocusChangeListener?.invoke(true)
    }
}
