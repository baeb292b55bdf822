/*
 * Runtime-retained marker that RvViewManager.init reads to register an item view class under id;
 * spanCount is how many such items share a row.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RvItem {

    int id();

    int spanCount() default 1;//宽
}
