package com.zaldanex.allclass.lib_thirdparty.share;

import com.zaldanex.allclass.lib_common.beans.ShareChannelEntity;
import com.zaldanex.allclass.lib_common.beans.ShareEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Entry points for sharing one entity. The three named methods each target a fixed channel, while
 * share takes its channel from the ShareChannelEntity.
 */
public interface ShareService {

    /**
     * QQ分享
     *
     * @param shareEntity 分享实体
     */
    void QQShare(@NotNull ShareEntity shareEntity);

    /**
     * 新浪微博分享
     *
     * @param shareEntity 分享实体
     */
    void sinaShare(@NotNull ShareEntity shareEntity);

    /**
     * 微信分享
     *
     * @param shareEntity    分享实体
     */
    void wechatShare(@NotNull ShareEntity shareEntity, boolean isWeChatFriend);

    /**
     * 分享
     *
     * @param shareChannel 分享渠道数据
     */
    void share(@NotNull ShareChannelEntity shareChannel);

}
