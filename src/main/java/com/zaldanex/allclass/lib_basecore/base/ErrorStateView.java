/*
 * Screen callbacks that show no-network, weak-network, error-response or empty states with a tip,
 * or hide them.
 */
package com.zaldanex.allclass.lib_basecore.base;

public interface ErrorStateView {
     void showNoNetWorkUI(String tip);
     void showWeakNetWorkUI(String tip);
     void showErrorResponeseUI(String tip);
     void showEmptyUI(String tip);
     void hideErrorUI();
}
