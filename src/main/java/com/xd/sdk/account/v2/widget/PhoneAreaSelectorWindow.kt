/*
 * Shows a searchable popup list of phone area codes below an anchor view and reports the chosen
 * entry. The caller's list holds the selection: picking a row clears the old isSelected flag, sets
 * the new one, and reloads the adapter. A search box filters the list, and each time the window
 * closes, the search is cleared. show() opens the window and caps its height, and the focus
 * listener hears true on show and false on dismiss.
 */
package com.xd.sdk.account.v2.widget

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
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.xd.sdk.account.R as R_2
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.invisible
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.UIUtils

/**
 * The list passed in is changed in place when the selection changes, so the caller's own list sees
 * the new selection.
 */
class PhoneAreaSelectorWindow(private val context: Context, private val anchorView: View, private val originAreaCodeInfos : ArrayList<AreaCodeInfo>) {

    private var mAdapter : AreaCodeAdapter? = null
    private val mPopupWindow = PopupWindow()
    private val maxHeight by lazy {
        UIUtils.dp2px(204f)
    }

    private var onItemSelectedListener: ((AreaCodeInfo) -> Unit)? = null
    private var onFocusChangeListener: ((Boolean) -> Unit)? = null
    private var recyclerView: RecyclerView? = null
    private var etSearch: EditText? = null

    init {
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        val selectorRoot = View.inflate(context, R_2.layout.xd_acc_window_phone_area_selector,null)
        val tvTipsTitle = selectorRoot.findViewById<TextView>(R_2.id.tv_select_tips)
        tvTipsTitle?.text = Res.getStringValue(context, "xdg_select_country_region_tips")
        etSearch = selectorRoot.findViewById(R_2.id.et_area_code_search_input)
        mPopupWindow.contentView = selectorRoot
        // The width is the smaller of 256dp and the screen width minus 72dp; a 300dp-wide screen
        // gives 228dp.
        mPopupWindow.width = UIUtils.dp2px(256f).coerceAtMost(UIUtils.getScreenWidth(context) - UIUtils.dp2px(72f))
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.isTouchable = true
        // The window must be focusable so the search EditText can take keyboard input. Touches
        // outside the window dismiss it.
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.setOnDismissListener {
            onFocusChangeListener?.invoke(false)
            // Setting the text to "" reaches onTextChanged, which also reloads the full list.
            if (etSearch?.text?.isNotEmpty() == true) {
                etSearch?.setText("")
                mAdapter?.updateAllData(originAreaCodeInfos)
            }
        }
        recyclerView = selectorRoot.findViewById(R_2.id.rv_area_code_list)
        recyclerView?.run{
            // Each click first dismisses the window, which may clear the search and reload the
            // full list. Clicking the already selected entry does nothing more.
            mAdapter = AreaCodeAdapter(this@PhoneAreaSelectorWindow.context, originAreaCodeInfos) { selectedAreaCodeInfo ->
                dismiss()
                if(!selectedAreaCodeInfo.isSelected){
                    val lastSelectedIndex = originAreaCodeInfos.indexOfFirst {
                        it.isSelected
                    }
                    if(lastSelectedIndex >= 0){
                        // The old entry is swapped for an unselected copy rather than changed in
                        // place, so only the list slot is updated.
                        originAreaCodeInfos[lastSelectedIndex] = originAreaCodeInfos[lastSelectedIndex].copy(isSelected = false)
                    }
                    // The entry is found by region, not by identity, because the adapter may hold
                    // a copy of an entry after moving it to the top.
                    originAreaCodeInfos.find { it.region == selectedAreaCodeInfo.region }?.isSelected = true
                    onItemSelectedListener?.invoke(selectedAreaCodeInfo)
                    // This reload runs after the flags change, so the new selection is drawn and
                    // moved first.
                    mAdapter?.updateAllData(originAreaCodeInfos)
                }
            }
            adapter = mAdapter
        }

        etSearch?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val changedText = s.toString()
                // Empty text restores the full list.
                if(changedText.isEmpty()){
                    mAdapter?.updateAllData(originAreaCodeInfos)
                    return
                }
                // Matching is case-insensitive on either the region name or the area code name; a
                // null name never matches. Typing "ab" keeps every entry whose region name or code
                // name contains "ab" in any case.
                val filterData = originAreaCodeInfos.filter {
                    (it.regionName?.contains(changedText, ignoreCase = true) == true) || it.areaCodeName?.contains(changedText, ignoreCase = true) == true
                }.toMutableList()
                mAdapter?.updateAllData(filterData)
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        // 只有大于等于10个区号切换时候展示搜索框
        if(originAreaCodeInfos.size >= 10){
            etSearch?.visible()
        } else {
            etSearch?.gone()
        }
    }

    private fun setupPopupWindowStyle() {
        // The insets controller comes from the content view, so it acts on the window that view is
        // attached to, which hides its system bars.
        val controller = ViewCompat.getWindowInsetsController(mPopupWindow.contentView)
        controller?.run {
            hide(WindowInsetsCompat.Type.systemBars())
            isAppearanceLightStatusBars = true
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Posting waits until the content has been laid out, so its measured height is real.
        // Content measuring 300dp is cut down to 204dp, and shorter content keeps its height.
        mPopupWindow.contentView?.post {
            if((mPopupWindow.contentView?.height ?: 0) >= maxHeight) {
                mPopupWindow.contentView?.layoutParams?.height = maxHeight
                mPopupWindow.contentView?.requestLayout()
            }
        }
    }

    fun dismiss() {
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    fun setOnFocusChangeListener(listener: (Boolean) -> Unit) {
        this.onFocusChangeListener = listener
    }

    fun setOnItemSelectedListener(listener: (AreaCodeInfo) -> Unit) {
        this.onItemSelectedListener = listener
    }

    fun show() {
        // With fewer than two entries there is nothing to choose, so the window never opens.
        if (originAreaCodeInfos.size < 2){
            return
        }
        if(mPopupWindow.isShowing.not()){
            mPopupWindow.showAsDropDown(anchorView, 0, 0)
        }
        // Each show scrolls back to the top, where updateAllData places the selected entry.
        recyclerView?.smoothScrollToPosition(0)
        setupPopupWindowStyle()
        onFocusChangeListener?.invoke(true)
    }

    /**
     * The first list keeps its given order; only updateAllData moves the selected entry to the
     * top.
     */
    inner class AreaCodeAdapter(private val context: Context, originData: List<AreaCodeInfo> = ArrayList(), private val onItemSelectedFunc: (AreaCodeInfo) -> Unit) : RecyclerView.Adapter<AreaCodeAdapter.ViewHolder>() {
        private val mData = originData.toMutableList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R_2.layout.item_area_code_info, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = mData.size

        @SuppressLint("NotifyDataSetChanged")
        fun updateAllData(data : List<AreaCodeInfo>){
            // The input is copied so the adapter never shares the caller's list. An index of 0
            // means the entry is already first, and -1 means nothing is selected; neither is
            // moved. A selection at index 5 is removed and put at index 0, and entries 0 to 4
            // shift down by one.
            val dataList = data.toMutableList()
            val currentIndex = dataList.indexOfFirst { it.isSelected }
            if(currentIndex > 0){
                val currentItem = dataList.removeAt(currentIndex)
                dataList.add(0, currentItem.copy())
            }
            mData.clear()
            mData.addAll(dataList)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = mData[position]
            holder.bind(item)
            // The listener captures the entry bound at this moment, so a click reports that exact
            // object, which may be a copy.
            holder.itemView.setOnClickListener {
                onItemSelectedFunc.invoke(item)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! checks mean the row layout must contain all three views, or building a holder
             * throws.
             */
            private val tvRegionName: TextView = itemView.findViewById(R_2.id.tv_region_name)!!
            private val tvAreaCode: TextView = itemView.findViewById(R_2.id.tv_area_code)!!
            private val ivCurrentSelected: ImageView = itemView.findViewById(R_2.id.iv_current_selected)!!

            fun bind(areaCodeInfo: AreaCodeInfo) {
                tvRegionName.text = areaCodeInfo.regionName
                tvAreaCode.text = areaCodeInfo.areaCodeName

                if(areaCodeInfo.isSelected){
                    ivCurrentSelected.visible()
                    // Setting isSelected on the text views switches them to their selected-state
                    // styling.
                    tvRegionName.isSelected = true
                    tvAreaCode.isSelected = true
                } else {
                    // Invisible, unlike gone, keeps the icon's space, so rows without the check
                    // mark keep their layout.
                    ivCurrentSelected.invisible()
                    tvRegionName.isSelected = false
                    tvAreaCode.isSelected = false
                }
            }
        }

    }

}
