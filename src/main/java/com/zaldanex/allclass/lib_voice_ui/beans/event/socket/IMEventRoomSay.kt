/*
 * Chat message event over RoomMsgEntity; its helpers read the inherited opChat and opUser and
 * return an empty string instead of null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_common.beans.UserEntity

import java.util.ArrayList

class IMEventRoomSay: RoomMsgEntity<RoomSayEntity>(){
    //获取文字信息
    fun getContent():String{
        val result = StringBuilder();
        // Only msg_type 0 gives text: the text of type-1 items is joined, so items "a" and "b"
        // give "ab".
        if (opChat?.msg_type == 0 && opChat != null && opChat?.content != null){
            opChat?.content?.forEach {
                if (it.type == 1){
                    result.append(it.text)
                }
            }
        }
        return result.toString()
    }

    //获取消息类型
    fun getMsgType():Int = opChat?.msg_type?:-1

    //获取图片信息
    fun getPicture():String{
        val result = StringBuilder();
        // Only msg_type 2 gives a picture: the first item's icon, else an empty string.
        if (opChat?.msg_type == 2 && opChat != null && opChat?.content != null){
            ((opChat?.content)?.run {
                if (isEmpty()) null else this
            })?.let {
                result.append(it[0]?.icon ?: "")
            }
        }
        return result.toString()
    }

    /**
     * Empty when opUser or its userId is null.
     */
    fun getUserId():String{
        return opUser?.userId ?: ""
    }
}
