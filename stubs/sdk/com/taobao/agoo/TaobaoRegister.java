// Stand-in for Taobao Agoo's TaobaoRegister: selects which ACCS config (by tag) push uses; the tag
// must name a config ACCSClient was initialised with.
package com.taobao.agoo;

import android.content.Context;

import com.taobao.accs.ACCSClient;

public class TaobaoRegister {

    private static volatile String accsConfigTag;

    private TaobaoRegister() {
    }

    public static void setAccsConfigTag(Context context, String tag) {
        if (ACCSClient.getConfig(tag) == null) {
            throw new IllegalStateException("no ACCS config initialised with tag " + tag);
        }
        accsConfigTag = tag;
    }

    public static String getAccsConfigTag() {
        return accsConfigTag;
    }
}
