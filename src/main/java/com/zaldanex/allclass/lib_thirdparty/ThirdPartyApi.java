package com.zaldanex.allclass.lib_thirdparty;

import org.jetbrains.annotations.NotNull;

/**
 * What the WeChat requests (login, pay, share) need from the app: the app id registered with WeChat.
 */
public interface ThirdPartyApi {

    @NotNull
    String getWechatAppID();

}
