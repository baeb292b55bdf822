/*
 * Hosts a single list fragment, chosen from a JSON-encoded CommonListData passed in the intent
 * extra intentJsonParam. attachFragment parses that data, shows a title when one is present,
 * builds the fragment for a positive type, and forwards the data to the fragment as JSON under the
 * same key. Error messages from the activity-scoped view model are shown as toasts.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_basecore.base.BaseFragmentHolderActivity
import com.zaldanex.allclass.lib_basecore.base.BaseRvFragment
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.belraren.xcy.usercenter.beans.CommonListData

class CommListActivity : BaseFragmentHolderActivity() {

    private val viewModel: CommFragmentViewModel by lazy { ViewModelProvider(this).get(CommFragmentViewModel::class.java) }

    private fun createFragment(data: CommonListData, configure: (bundle: Bundle) -> Any): BaseFragment? {
        // The four relation types share MyRelationFragment, which also receives the data directly.
        // An unknown type yields null, so no fragment is attached.
        val result: BaseRvFragment? = when (data.type) {
            CommonListData.TYPE_FANS, CommonListData.TYPE_FOLLOW, CommonListData.TYPE_FRIEND, CommonListData.TYPE_BLACK -> MyRelationFragment(data)
            CommonListData.TYPE_LOOKED -> VisitRecordFragment()
            CommonListData.TYPE_FRIEND_ROOM -> FriendRoomListFragment()
            else -> null
        }
        if (result != null) {
            val bundle = Bundle()
            // configure fills the bundle before it becomes the fragment's arguments, so the
            // fragment sees the forwarded JSON from the start.
            configure(bundle)
            result.arguments = bundle
        }
        return result
    }

    override fun attachFragment(): BaseFragment? {
        val json = intent.getStringExtra("intentJsonParam")
        val parsed: CommonListData? = json?.let {
            // Malformed JSON is swallowed and leaves parsed null, which means no title and no
            // fragment.
            try {
                Gson().fromJson<CommonListData>(it, object :
                    TypeToken<CommonListData>() {}.type)
            }
            catch (e: Exception) {
                null
            }
        }

        // The title bar shows only for data that carries a title.
        parsed?.takeIf { !it.title.isNullOrEmpty() }?.let {
            showTitleBar(true)
            setTitle(it.title)
        }

        // A type of zero or below attaches nothing, even when a title was shown.
        return parsed?.takeIf { it.type > 0 }?.let {
            createFragment(it) { bundle ->
                val jsonParam = parsed?.let { data ->
                    val gson = Gson()
                    // Falls back to serialising an empty object if toJson returns null.
                    gson.toJson(data) ?: gson.toJson(Any())
                }
                bundle.putString("intentJsonParam", jsonParam)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.apiErrMsg.observe(this, ErrorMessageObserver)
    }


    override fun isOpenImmersive(): Boolean {
        return true
    }
    /**
     * A stateless singleton, so one observer instance serves every activity that registers it.
     */
    private object ErrorMessageObserver : Observer<String> {
        override fun onChanged(t: String?) {
            ToastUtil.showToast(t)
        }

    }
}
