/*
 * Shows one tab of blind boxes as a two-column grid and starts a draw or exchange when a box is
 * picked. newInstance stores the tab JSON in the arguments, onCreate parses it into selectedTab,
 * and onViewCreated builds the grid, adapter and tips line from that tab. The BoxViewModel is
 * shared with the parent fragment. A confirmed dialog calls drawBox or exchangeBox on it, and each
 * later homeBoxPage value with a matching tab type replaces this fragment's tab, list and tips.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.view.recyclerview.NpaGridLayoutManager
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.BoxTabBean

/**
 * 盲盒列表
 */
class BoxListFragment : Fragment() {


    companion object Factory {
        /**
         * 根据 Tab 的 JSON 创建实例
         */
        @JvmStatic
        fun newInstance(data: String): BoxListFragment = BoxListFragment()
            .apply {
                arguments = Bundle()
                    .apply {
                        // onCreate reads this same key, so the two must stay in step.
                        putString("intentJsonParam", data)
                    }
            }
    }

    /**
     * Lazy, so the parent lookup runs on first use, after attach. requireParentFragment throws if
     * this fragment is not hosted inside another fragment.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(requireParentFragment()).get(BoxViewModel::class.java)
    }

    val viewModel: BoxViewModel get() = viewModelLazy.value

    /**
     * Tab
     */
    var selectedTab: BoxTabBean? = null

    /**
     * 没有 Tab 时使用的类型
     */
    var defaultType: Int = -1

    fun updateDefaultType(type: Int) {
        defaultType = type
    }

    /**
     * Type of the shown tab, else defaultType, which stays -1 until updateDefaultType is called.
     */
    val currentType: Int
        get() = selectedTab?.type ?: defaultType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Malformed or missing JSON leaves selectedTab null. The adapter then gets a null list,
        // the tips stay hidden and the observer ignores every page update.
        selectedTab = arguments?.getString("intentJsonParam")?.let {
            try {
                Gson().fromJson<BoxTabBean>(it, BoxTabTypeToken().type)
            } catch (e: Exception) {
                null
            }
        }
    }

    private var adapter: BoxAdapter? = null

    /**
     * 布局
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_box_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gridLayoutManager = NpaGridLayoutManager(context, 2).apply {
            spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Item type 0 takes one of the two columns and any other type takes a full
                        // row. A position past the data gives 0.
                        return adapter?.getData()?.getOrNull(position)?.let { if (it.type == 0) 1 else 2 }
                            ?: 0
                    }
                }
        }
        view.findViewById<RecyclerView>(R.id.rvBoxView).let {
            it.layoutManager = gridLayoutManager
            // The callback receives whether the single option was picked. The box id is copied
            // into the dialog model before the dialog is shown.
            adapter = BoxAdapter(selectedTab?.list) { isSingle, box, lotterModel ->
                lotterModel.id = box.id
                val dialog: BaseDialogFragment = BoxDrawTipsDialog(lotterModel) { bean ->
                    if (lotterModel.type == 2) {
                        viewModel.exchangeBox(box.id)
                    } else {
                        viewModel.drawBox(bean.id, if (isSingle) 1 else 2)
                    }
                }
                dialog.show(childFragmentManager, "javaClass")
            }
            it.adapter = adapter
        }
        view.findViewById<TextView>(R.id.tv_box_tips).let {
            val tips = selectedTab?.tips
            // Tips show only when non-empty, so a null tab or null tips hides the line.
            setVisible(it, tips?.isNotEmpty() == true)
            if ((tips?.length ?: 0) > 0) {
                view.findViewById<TextView>(R.id.tv_box_tips).text = tips
                view.findViewById<TextView>(R.id.tv_box_tips).isSelected = true
            }
        }
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 监听 ViewModel 数据
     */
    private fun observeViewModel() {
        // Bound to this fragment's view lifecycle, so delivery stops when this fragment's view is
        // destroyed. The draw result is taken by MysteryBoxFragment, which opens the reveal
        // once.
        viewModel.homeBoxPage.observe(viewLifecycleOwner) {
            val tabs = it.tab
            if (tabs.isNullOrEmpty()) return@observe
            selectedTab ?: return@observe
            // An update is applied only when it holds a tab of the same type as the current one.
            // Otherwise the current list and tips stay.
            val currentTab = tabs.find { tab -> tab.type == selectedTab?.type } ?: return@observe
            selectedTab = currentTab
            adapter?.setData(currentTab.list)
            currentTab.tips.let { str ->
                view?.let { v ->
                    v.findViewById<TextView>(R.id.tv_box_tips)?.let { tv ->
                        if (str.isNotEmpty()) {
                            tv.text = str
                            tv.isSelected = true
                        }
                        // Empty tips hide the line but leave the previous text in the view.
                        setVisible(tv, str.isNotEmpty())
                    }
                }
            }
        }

    }
}
