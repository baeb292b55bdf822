/*
 * Describes one option menu row: display text or a color id, an arbitrary payload and an optional
 * callback. Each constructor fills a different subset of these fields and leaves the rest at their
 * defaults.
 */
package com.zaldanex.allclass.lib_common.beans

/**
 * One row of an option menu. The title/subtitle and title/color constructors set type to 0.
 */
class OptionSelectEntity {
   var title: String? = null
   var titleColorId: Int = 0
   var subtitle: String? = null
   var menuBlock: (() -> Any?)? = null
   var data: Any? = null
   /**
    * type has no initializer, so every constructor must assign it.
    */
   var type:Int

   constructor(type: Int, title: String?, menuBlock: (() -> Any?)? = null) {
      this.type = type
      this.title = title
      this.menuBlock = menuBlock
   }

   constructor(title: String, subtitle: String, menuBlock: (() -> Any?)? = null) {
      type = 0
      this.title = title
      this.subtitle = subtitle
      this.menuBlock = menuBlock
   }
   /**
    * Omitting titleColorId leaves it 0, the same as the field default.
    */
   constructor(title: String,titleColorId:Int = 0, menuBlock: (() -> Any?)? = null)  {
      type = 0
      this.title = title
      this.titleColorId = titleColorId
      this.menuBlock = menuBlock
   }
   constructor(type:Int,data: Any?, menuBlock: (() -> Any?)? = null)  {
      this.type = type
      this.data = data
      this.menuBlock = menuBlock
   }

   /**
    * menuBlock stays null, so rows built this way carry no callback.
    */
   constructor(type:Int,title: String? = null,data: Any?) {
      this.type = type
      this.title = title
      this.data = data
   }
}
