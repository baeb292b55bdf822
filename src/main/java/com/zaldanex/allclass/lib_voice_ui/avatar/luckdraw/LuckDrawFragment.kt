/*
 * Restores the shared draw state from its arguments on creation, then inflates its layout and
 * hands the root FrameLayout to bindLayout.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zaldanex.allclass.lib_voice_ui.R

class LuckDrawFragment : Fragment() {

	companion object {
		fun newInstance(bundle: Bundle? = null) = LuckDrawFragment().apply {
			arguments = bundle
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs before the view is built, so bindLayout sees the restored state; a null bundle is
		// passed on as it is.
		LuckDrawStateHolder.restore(arguments)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_luck_draw, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The layout root must be a FrameLayout, or this cast throws.
		bindLayout(view as FrameLayout)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
