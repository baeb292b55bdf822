package com.zaldanex.allclass.lib_basecore.view.l;

/**
 * One value shared by the views of a page: the home list steps it by its scroll distance and sets
 * it again when the list is back at its top.
 */
public class SharedStateHolder {

    private int value;

    private SharedStateHolder() {
    }

    public static SharedStateHolder getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void step(int delta) {
        value += delta;
    }

    public synchronized void requestValue(int value) {
        this.value = value;
    }

    private static class Holder {
        private static final SharedStateHolder INSTANCE = new SharedStateHolder();
    }
}
