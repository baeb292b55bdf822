/*
 * Holds numeric action ids in a companion object, so Kotlin code reads them as
 * ActionCodes.actionCodeN without an instance. RouteInterceptor sets actionCode10 as the id of the
 * action it routes after a 601 logout.
 */
package com.zaldanex.allclass.lib_common.route

/**
 * Each constant holds the number in its own name. No constants exist for 15, 28–34, 45–169, 171–1000
 * or 1012–2000.
 * They are var, so any reassignment at runtime is seen by every reader.
 */
class ActionCodes {
    companion object {
        var actionCode1 : Int = 1
        var actionCode2 : Int = 2
        var actionCode3 : Int = 3
        var actionCode4 : Int = 4
        var actionCode5 : Int = 5
        var actionCode6 : Int = 6
        var actionCode7 : Int = 7
        var actionCode8 : Int = 8
        var actionCode9 : Int = 9
        /**
         * The id set on the ActionEntity that RouteInterceptor routes after logging out.
         */
        var actionCode10 : Int = 10
        var actionCode11 : Int = 11
        var actionCode12 : Int = 12
        var actionCode13 : Int = 13
        var actionCode14 : Int = 14

        var actionCode16 : Int = 16
        var actionCode17 : Int = 17
        var actionCode18 : Int = 18
        var actionCode19 : Int = 19
        var actionCode20 : Int = 20
        var actionCode21 : Int = 21
        var actionCode22 : Int = 22
        var actionCode23 : Int = 23
        var actionCode24 : Int = 24
        var actionCode25 : Int = 25
        var actionCode26 : Int = 26
        var actionCode27 : Int = 27

        var actionCode35 : Int = 35
        var actionCode36 : Int = 36
        var actionCode37 : Int = 37
        var actionCode38 : Int = 38
        var actionCode39 : Int = 39
        var actionCode40 : Int = 40
        var actionCode41 : Int = 41
        var actionCode42 : Int = 42
        var actionCode43 : Int = 43
        var actionCode44 : Int = 44

        /**
         * 用户主页
         */
        var actionCode170 : Int = 170

        /**
         * Codes 1001 to 1011 form one unbroken run.
         */
        var actionCode1001 : Int = 1001
        var actionCode1002 : Int = 1002
        var actionCode1003 : Int = 1003
        var actionCode1004 : Int = 1004
        var actionCode1005 : Int = 1005
        var actionCode1006 : Int = 1006
        var actionCode1007 : Int = 1007
        var actionCode1008 : Int = 1008
        var actionCode1009 : Int = 1009
        var actionCode1010 : Int = 1010
        var actionCode1011 : Int = 1011

        /**
         * The only code above 2000.
         */
        var actionCode2001 : Int = 2001
    }
}
