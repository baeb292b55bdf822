/*
 * Declares the views a luck-draw screen exposes to its drawing logic: image views, text labels,
 * opaque and alpha video views, a box group and the Context they belong to. Implementations take
 * an initializer function and a root View through attachView, letting draw code reach every view
 * through this one interface.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldanex.allclass.lib_alpha_player.AlphaVideoView;
import com.zaldanex.allclass.lib_alpha_player.OpaqueVideoView;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 【抽卡页面 View 门面】
 */
public interface LuckDrawViews {

    @NotNull
    SimpleDraweeView getBoxCapture();

    @NotNull
    OpaqueVideoView getOpaqueTexture();

    @NotNull
    AlphaVideoView getAlphaTexture();

    @NotNull
    LuckDrawBoxGroup getBoxGroup();

    @NotNull
    SimpleDraweeView getGroundGlass();

    @NotNull
    SimpleDraweeView getDrawImage();

    @NotNull
    SimpleDraweeView getBackgroundImage();

    @NotNull
    TextView getImageName();

    @NotNull
    TextView getImageDesc();

    @NotNull
    TextView getDrawAction();

    /** 升级特效图片 */
    @NotNull
    SimpleDraweeView getDrawLevel();

    /** 盒子覆盖视频 */
    @NotNull
    AlphaVideoView getBoxTexture();

    @NotNull
    Context getDrawContext();

    /**
     * 注入初始化函数
     */
    void setInitializer(@NotNull Function1<? super LuckDrawViews, Unit> init);

    void attachView(@NotNull View view);
}
