/*
 * Integer codes for kinds of chat message; value 1 has no constant here.
 */
package com.zaldanex.allclass.lib_livechat.bean;

public class ChatMsgType {
    public static final int TEXT = 0;
    public static final int IMG_TEXT_LINK = 2;
    public static final int IMG = 3;
}
