package com.zaldanex.allclass.lib_basecore.view.Lifecycle;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A fragment without a view, added to an activity so objects that are not lifecycle aware hear of
 * the activity's resume, pause and destroy.
 */
public class ActivityFragmentLifecycle extends Fragment {

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (LifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (LifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
        listeners.clear();
    }
}
