/*
 * Two int codes, 0 and 1, distinguish the face keyboard types; the private constructor leaves
 * INSTANCE as the only object.
 */
package com.zaldanex.allclass.lib_common.views.input.face;

/**
 * description： 表情键盘类型
 */
public final class FaceTypes {
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final FaceTypes INSTANCE = new FaceTypes();

    private FaceTypes() {
    }
}
