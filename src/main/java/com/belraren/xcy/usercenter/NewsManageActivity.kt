/*
 * Manages two message settings: a switch for messages from strangers and a push-notification
 * choice of everyone, followed users or off. onCreate builds the screen and asks the view model
 * for the stored values. newsManageSwitch then fills both controls, and newsManageResult updates a
 * single control after a change is sent. The pushSetting field holds the last value confirmed by
 * the view model and is passed as the rollback value when a new choice is sent.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_common.views.SwitchCompatView
import com.belraren.xcy.R
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.usercenter.beans.NewsManageParams

class NewsManageActivity : BaseActivity() {

  private var pushSetting: Int = 0   // 推送设置(0关闭/1所有人/2关注)

  private val viewModel: UserCenterViewModel by lazy {
    ViewModelProvider(this, UserCenterViewModel.Companion.ViewModelFactory())[UserCenterViewModel::class.java]
  }
  /**
   * Kept so onDestroy can dismiss a dialog that is still showing.
   */
  private var optionDialog: OptionSelectDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_news_manage)

    showTitleBar(true)
    setTitle(getString(R.string.news_manage))

    // Shows the "all" label until the stored value arrives.
    findViewById<MineListButtonView>(R.id.pushsetting).setRightText(pushSettingLabel(1))
    // Only the right-hand text opens the choice dialog.
    findViewById<MineListButtonView>(R.id.pushsetting).findViewById<TextView>(R.id.tvRightText).setOnClickListener {
      showPushDialog()
    }

    viewModel.loadNewsManageSwitch()
  }

  override fun onDestroy() {
    super.onDestroy()

    optionDialog?.let {
      // The state-loss variant avoids the exception thrown when dismissing after the activity's
      // state is saved.
      if (it.isVisible && it.isAdded) {
        it.dismissAllowingStateLoss()
      }
    }
    optionDialog = null
  }

  override fun addListener() {
    super.addListener()

    findViewById<SwitchCompatView>(R.id.switchStrangerMsg).setOnCheckedChangeListener {
      viewModel.setNewsManageSwitch(NewsManageParams.StrangerMsg, it)
    }

    // API errors are shown as toasts through the shared observer.
    viewModel.apiErrMsg.observe(this, ErrorMessageObserver.instance)

    viewModel.newsManageResult.observe(this, Observer {
      when (it.options) {
        NewsManageParams.StrangerMsg -> {
          // A state of 1 means the switch is on.
          findViewById<SwitchCompatView>(R.id.switchStrangerMsg).setCheckedInternal(it.state == 1)
        }
        NewsManageParams.PushSetting -> {
          // pushSetting changes only here and in the observer below, once a value comes back from
          // the view model.
          pushSetting = it.state
          findViewById<MineListButtonView>(R.id.pushsetting).setRightText(pushSettingLabel(it.state))
        }
      }
    })

    viewModel.newsManageSwitch.observe(this, Observer {
      findViewById<SwitchCompatView>(R.id.switchStrangerMsg).setCheckedInternal(it.strangerMsg == 1)
      pushSetting = it.privMsgNotify
      findViewById<MineListButtonView>(R.id.pushsetting).setRightText(pushSettingLabel(it.privMsgNotify))
    })
  }

  /**
   * 0 maps to off and 2 maps to followed users. Every other value, including 1 and any unknown
   * number such as 5, shows "all".
   */
  private fun pushSettingLabel(setting: Int): String {
    var text = getText(R.string.push_setting_all).toString()
    if (setting == 0) {
      text = getText(R.string.push_setting_close).toString()
    } else if (setting == 2) {
      text = getText(R.string.push_setting_follow).toString()
    }
    return text
  }

  private fun showPushDialog() {

    val selectionList = arrayListOf<OptionSelectEntity>(
      OptionSelectEntity(AppContext.context.getString(R.string.push_setting_all)) {
        applyPushSetting(1)
      },
      OptionSelectEntity(AppContext.context.getString(R.string.push_setting_follow)) {
        applyPushSetting(2)
      },
      OptionSelectEntity(AppContext.context.getString(R.string.push_setting_close)) {
        applyPushSetting(0)
      }
    )
    optionDialog = OptionSelectDialog.OptionSelectBuilder()
      .withItems(selectionList).build()
    optionDialog?.show(supportFragmentManager, OptionSelectDialog::class.java.name)
  }

  private fun applyPushSetting(setting: Int) {
    // The label changes at once, before the request returns.
    findViewById<MineListButtonView>(R.id.pushsetting).setRightText(pushSettingLabel(setting))
    // Choosing the current value sends nothing. Otherwise the old value is passed along so the
    // view model can restore it.
    if (pushSetting != setting) {
      viewModel.setNewsManageSwitchWithRollback(NewsManageParams.PushSetting, setting, pushSetting)
    }
  }
}
