package com.zaldanex.allclass.lib_common.callback;

public interface PositionListener {
   /**
    * Called with the current scroll position on each axis.
    */
   void onScrolled(int scrollX, int scrollY);
}
