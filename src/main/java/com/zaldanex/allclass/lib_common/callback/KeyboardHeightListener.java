package com.zaldanex.allclass.lib_common.callback;

public interface KeyboardHeightListener {
   /**
    * Called with the current keyboard height and the screen orientation.
    */
   void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
