package com.zaldanex.allclass.lib_common.web.callback2;

/**
 * @description 占位类
 */
public final class WebBridgeStub {
}
