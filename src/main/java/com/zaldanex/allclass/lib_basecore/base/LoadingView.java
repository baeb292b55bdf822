/*
 * Adds showing and hiding a loading indicator, optionally with a message, to the error-state
 * callbacks.
 */
package com.zaldanex.allclass.lib_basecore.base;

public interface LoadingView extends ErrorStateView{
     void showLoading();
     void showLoading(String msg);
     void hideLoading();
}
