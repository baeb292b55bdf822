/*
 * Maps Gson JsonToken values to case numbers 1 to 6 through an int array indexed by ordinal and
 * sized to all JsonToken values, so any ordinal fits; tokens not set below, such as NAME, keep the
 * default 0.
 */
package com.zaldanex.allclass.lib_common.net;

import com.google.gson.stream.JsonToken;

public final class JsonTokenMap {
    public static final int[] $EnumSwitchMapping$0 = new int[JsonToken.values().length];

    static {
        $EnumSwitchMapping$0[JsonToken.BEGIN_ARRAY.ordinal()] = 1;
        $EnumSwitchMapping$0[JsonToken.BEGIN_OBJECT.ordinal()] = 2;
        $EnumSwitchMapping$0[JsonToken.STRING.ordinal()] = 3;
        $EnumSwitchMapping$0[JsonToken.NUMBER.ordinal()] = 4;
        $EnumSwitchMapping$0[JsonToken.BOOLEAN.ordinal()] = 5;
        $EnumSwitchMapping$0[JsonToken.NULL.ordinal()] = 6;
    }
}
