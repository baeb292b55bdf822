/*
 * Shows the about screen with the app's version and two text links. Each link builds an
 * ActionEntity with actionCode1 whose param is a WebIntent carrying a URL from the global config's
 * html section. It then passes the entity to the shared route parser to act on. No state is kept
 * between taps: every click builds a fresh entity and bean.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.belraren.xcy.R

class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        showTitleBar(true)
        setTitle(getString(R.string.about_us))
        val version = findViewById<TextView>(R.id.tvVersion)
        // The version shown is the app's version name, as set at start-up in AppBootstrap.init.
        version.text = getString(R.string.version_name, AppLifecycleTracker.instance.versionName)
        findViewById<TextView>(R.id.tvService).setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode1
            // The intent bean is built through its declared constructor, which may not be public
            val constructor = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            actionEntity.param = webIntent
            // The html section is nullable: when it is absent the url is set to null, and the
            // entity is still routed.
            webIntent.url = AppBootstrap.globalConfig.html?.getServiceUrl()
            // The route parser is force-unwrapped, so a tap before it is set throws a
            // NullPointerException.
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)

        }
        // This is the same flow as the service link, but it takes its URL from getRegulationsUrl.
        findViewById<TextView>(R.id.tvManage).setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode1
            val constructor = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            actionEntity.param = webIntent
            webIntent.url = AppBootstrap.globalConfig.html?.getRegulationsUrl()
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
        }
    }
}
