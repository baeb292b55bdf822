package com.zaldanex.allclass.lib_basecore.view.Lifecycle;

/**
 * Activity lifecycle callbacks, delivered through ActivityFragmentLifecycle.
 */
public interface LifecycleListener {
    void onResume();

    void onPause();

    void onDestroy();
}
