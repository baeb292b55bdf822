/*
 * Hosts a single LuckDrawFragment that receives the launch extras unchanged.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zaldanex.allclass.lib_basecore.base.SwipeBackAppCompatActivity
import com.zaldanex.allclass.lib_voice_ui.R

class LuckDrawActivity : SwipeBackAppCompatActivity() {

	companion object {
		const val RESULT_KEY = "key_luck_draw_result"

		/**
		 * The params lambda fills a fresh Bundle, which becomes the intent extras.
		 */
		fun launch(
			context: Context,
			params: Bundle.() -> Unit
		) {
			context.startActivity(Intent(context, LuckDrawActivity::class.java).apply {
				putExtras(Bundle().apply(params))
			})
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_luck_draw)
		initStatusBarMode()
		statusBarDarkMode()
		// Runs only on first creation: after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			val ff = LuckDrawFragment.newInstance(intent.extras)
			supportFragmentManager.beginTransaction().apply {
				add(R.id.luck_draw_fragment, ff, "javaClass")
			}.commit()
		}
	}

}
