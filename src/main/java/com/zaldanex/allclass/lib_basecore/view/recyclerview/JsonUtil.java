/*
 * Serializes objects to JSON text with fastjson. It returns null for a null object or when
 * serialization throws, after printing the stack trace.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
    private static final boolean SHOW_DEBUG_LOG = true;

    public static String toJsonString(Object obj) {
        String jsonString = null;
        if (obj != null) {
            try {
                jsonString = JSON.toJSONString(obj);
            } catch (Exception e) {
                //parse error
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    /**
     * Behaves the same as toJsonString: null in, or a serialization failure, gives null.
     */
    public static String toJsonStringForDebug(Object obj) {
        String jsonString = null;
        if (obj != null) {
            try {
                jsonString = JSON.toJSONString(obj);
            } catch (Exception e) {
                //parse error
                e.printStackTrace();
            }
        }
        return jsonString;
    }

}
