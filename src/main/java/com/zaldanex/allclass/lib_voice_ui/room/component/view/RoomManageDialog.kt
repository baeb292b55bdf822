/*
 * Shows a bottom-sheet dialog with three tabs. Each tab is a RoomManageFragment that receives a
 * JSON ManageTabEntity holding a tab index (0, 1 or 2) plus the anchor user id and live id read
 * from RoomHostViewModel. The view model is resolved lazily from the module view's store and
 * factory, so it is first created when onViewCreated reads it. The tabs then feed a ViewPager
 * through an adapter on the child fragment manager, and a tab strip is bound to that pager.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.c.TabFragmentAdapter as FragmentTabPagerAdapter
import com.zaldanex.allclass.lib_basecore.c.FragmentTab as FragmentTabItem
import com.zaldanex.allclass.lib_basecore.view.PagerSlidingTabStrip
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageTabEntity
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

/**
 * 房间中管理弹窗
 */
class RoomManageDialog(moduleView: RoomHostModuleView? = null) : BaseDialogFragment() {

    // The module view supplies both the ViewModelStore and the factory
    private val viewModel: Lazy<RoomHostViewModel> = lazy {
        // This runs on the first read of viewModel.value. moduleView must be non-null and
        // viewModelStoreHolder() must return a ViewModelStore, or this throws. moduleView also
        // serves as the provider's factory.
        ViewModelProvider(
            moduleView!!.viewModelStoreHolder() as ViewModelStore,
            moduleView
        ).get(RoomHostViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_room_manage, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Sets a full-width popup that is 420 dp tall, applied each time the dialog starts.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp( 420))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val clients: ArrayList<FragmentTabItem> = ArrayList()
        var title = getString(R.string.title_btn_admin)
        // Creates the fragment reflectively through its no-arg constructor. isAccessible lets a
        // non-public constructor be used.
        var fragment = RoomManageFragment::class.java.getDeclaredConstructor()
            .apply { this.isAccessible = true }.newInstance()
        // Tab index 0 travels in the "intentJsonParam" argument. If toJson returns null, an
        // empty-object JSON is stored instead.
        fragment.arguments = Bundle().apply {
            this.putString("intentJsonParam",
                Gson().toJson(ManageTabEntity(0,viewModel.value.anchorUserId, viewModel.value.liveId)) ?: Gson().toJson(Any()))
        }
        clients.add(FragmentTabItem(title, fragment))

        title = getString(R.string.title_btn_block_chat)
        // Same as above, but with tab index 1.
        fragment = RoomManageFragment::class.java.getDeclaredConstructor()
            .apply { this.isAccessible = true }.newInstance()
        fragment.arguments = Bundle().apply {
            this.putString("intentJsonParam",
                Gson().toJson(ManageTabEntity(1,viewModel.value.anchorUserId, viewModel.value.liveId)) ?: Gson().toJson(Any()))
        }
        clients.add(FragmentTabItem(title, fragment))

        title = getString(R.string.title_btn_block_join)
        // Same as above, but with tab index 2.
        fragment = RoomManageFragment::class.java.getDeclaredConstructor()
            .apply { this.isAccessible = true }.newInstance()
        fragment.arguments = Bundle().apply {
            this.putString("intentJsonParam",
                Gson().toJson(ManageTabEntity(2,viewModel.value.anchorUserId, viewModel.value.liveId)) ?: Gson().toJson(Any()))
        }
        clients.add(FragmentTabItem(title, fragment))

        // A limit of 3, the tab count, keeps every page alive, so switching tabs does not recreate
        // them.
        requireView().findViewById<ViewPager>(R.id.id_roommanage_viewpager).offscreenPageLimit =
            clients.size
        // childFragmentManager makes this dialog the owner of the tab fragments.
        requireView().findViewById<ViewPager>(R.id.id_roommanage_viewpager).adapter =
            FragmentTabPagerAdapter(childFragmentManager, clients)
        // Binds the tab strip to the same pager, looked up again by id.
        requireView().findViewById<PagerSlidingTabStrip>(R.id.id_roommanage_indicator)
            .setViewPager(requireView().findViewById(R.id.id_roommanage_viewpager))
    }

}
