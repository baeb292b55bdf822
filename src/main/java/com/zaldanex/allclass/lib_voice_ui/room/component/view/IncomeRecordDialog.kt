/*
 * A bottom-anchored dialog shows paged income records in a pull-to-refresh list, backed by the
 * RoomHostViewModel taken from the module view passed in. Pulling down calls fetchPageData with
 * the base class's default page, and pulling up asks for the page after the adapter's pageIndex.
 * Both paths call the base implementation and then ask the view model to load. The loaded pages
 * come back through LiveData rather than as return values. The income-records observer fills the
 * adapter and turns pull-up on only while more pages remain, and the room-cover observer passes
 * its string to the list as an API error.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.IncomeRecordEntity
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

/**
 * A non-null module view is required: the lazy viewModel dereferences it with !!, so a dialog
 * built with the null default throws as soon as onViewCreated reaches the view model.
 */
class IncomeRecordDialog(moduleView: RoomHostModuleView? = null) : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialog_income_record, container, false)
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(-1, DensityUtils.dp(420))
    }

    // The module view supplies both the store and the factory for the room's view model
    private val viewModel: RoomHostViewModel by lazy {
        ViewModelProvider(
            moduleView!!.viewModelStore() as ViewModelStore,
            moduleView
        ).get(RoomHostViewModel::class.java)
    }

    /**
     * This adapter is created once per dialog instance and holds the pageIndex used to request the
     * next page.
     */
    private val incomeRecordAdapter by lazy {
        IncomeRecordAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<PullRecyclerView>(R.id.room_income_list).setLayoutManager(
            LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        requireView().findViewById<PullRecyclerView>(R.id.room_income_list).setAdapter(
            incomeRecordAdapter)
        // With no item animator, replacing a page of rows applies at once without change
        // animations.
        requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
            .mRecyclerView.itemAnimator = null
        requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
            .setOnRefreshListener(object : PullBaseView.OnRefreshListener {
                override fun onHeaderRefresh() {
                    fetchPageData()
                }

                override fun onFooterRefresh() {
                    // For example, when the adapter's pageIndex is 2, pulling up requests page 3.
                    fetchPageData(incomeRecordAdapter.pageIndex + 1)
                }

            })
        val itemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(
                view.context,
                R.drawable.shape_f0f0f0_divider
            )!!
        )
        requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
            .addItemDecoration(itemDecoration)
        requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
            .setCanPullDown(true)
        // Pull-up starts disabled and is enabled only by the records observer after a page reports
        // that more pages exist.
        requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
            .setCanPullUp(false)
        // This load starts before the observers are registered, but LiveData delivers its latest
        // value to a new active observer, so a quick result is still shown.
        fetchPageData()
        // Each result first ends the refresh indicator, then passes the page to the adapter, and
        // then sets pull-up from noHasMore.
        viewModel.getIncomeRecords().observe(this, Observer<PageHead<IncomeRecordEntity>> { data ->
            requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
                .refreshComplete()
            incomeRecordAdapter.applyPage(data)
            requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
                .setCanPullUp(!data.noHasMore())
            requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
                .emptyCheck(null)
        })

        // On this path the refresh is also ended, so the spinner stops whether the load succeeds
        // or fails.
        viewModel.getRoomCover().observe(this, Observer<String> {
            requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
                .refreshComplete()
            requireView().findViewById<PullRecyclerView>(R.id.room_income_list)
                .updateApiError(it)
        })
    }

    /**
     * No result is returned here: the page arrives later through the getIncomeRecords observer.
     */
    override fun fetchPageData(pageIndex: Int) {
        super.fetchPageData(pageIndex)
        viewModel.loadIncomeRecords(pageIndex)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
