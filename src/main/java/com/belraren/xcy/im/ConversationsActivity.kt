/*
 * Shows one root conversation's stranger list. The launching intent must carry a JSON
 * ConversationItem under "intentJsonParam", which initBaseContent parses into
 * rootConversationItem. attachFragment serializes that item back into the same key of a new
 * StrangerFragment's arguments. If there is no parseable item, the activity finishes itself, and
 * the base title bar is hidden.
 */
package com.belraren.xcy.im

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_basecore.base.BaseFragmentHolderActivity
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.belraren.xcy.im.beans.UserSimpleEntity

class ConversationsActivity: BaseFragmentHolderActivity() {

    var rootConversationItem: ConversationItem<UserSimpleEntity>? = null

    override fun immersiveIntoStatusBar(): Boolean {
        return true
    }

    override fun attachFragment(): BaseFragment {
        // The fragment is built by reflection through its no-argument constructor, so its only
        // data is the Bundle filled below.
        val constructor = StrangerFragment::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val fragment = constructor.newInstance()
        val bundle = Bundle()
        // JSON of the root conversation handed to the fragment
        var rootJson:String? = null
        rootConversationItem?.run {
            val gson = Gson()
            rootJson = gson.toJson(this)
            rootJson ?: let {
                rootJson = gson.toJson(Any())
            }
        }
        // The key is written even when rootConversationItem is null, in which case it holds a null
        // string and the fragment skips its parse step.
        bundle.putString("intentJsonParam", rootJson)
        fragment.arguments = bundle
        return fragment
    }

    override fun initBaseContent() {
        super.initBaseContent()
        showTitleBar(false)
        // A missing extra and malformed JSON both end as null, because the parse exception is
        // swallowed here.
        val userItem = intent.getStringExtra("intentJsonParam")?.run {
            try {
                Gson().fromJson<ConversationItem<UserSimpleEntity>>(this, object : TypeToken<ConversationItem<UserSimpleEntity>>() {}.type)
            }catch (e:Exception){
                null
            }
        }
        rootConversationItem = userItem
        if (rootConversationItem == null) {
            this.finish()
        }
    }
}
