// Stand-in for Taobao ACCS's ACCSClient: keeps the connection configs it is initialised with, by tag.
// No connection is opened.
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {

    private static final Map<String, AccsClientConfig> configs = new HashMap<>();

    private ACCSClient() {
    }

    public static synchronized boolean init(Context context, AccsClientConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("ACCSClient.init needs a context and a config");
        }
        configs.put(config.getTag(), config);
        return true;
    }

    /** The config initialised under this tag, or null. */
    public static synchronized AccsClientConfig getConfig(String tag) {
        return configs.get(tag);
    }
}
