/*
 * Declares a routing contract: an implementation supplies the Pattern matching its scheme, handles
 * a possibly null ActionEntity returning a boolean, and takes an action string for a main-page pop
 * dialog.
 */
package com.zaldanex.allclass.lib_common.route;

import android.content.Context;

import com.zaldanex.allclass.lib_common.route.bean.ActionEntity;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RouteHandler {
    @NotNull
    Pattern getSchemePattern();

    boolean parserRouteAction(@NotNull Context context, @Nullable ActionEntity actionEntity);

    void showNextMainPagePopDialogAction(@NotNull String action);
}
