/*
 * Process-wide registry mapping item view types to BaseRvItemView classes and their grid widths.
 * The lazy singleton scans the APK once in its constructor and reads RvItem annotations into
 * viewMap. setContext must therefore be called before the first getInstance; otherwise init's
 * exception is caught and printed, and nothing is registered. getSpanCounts derives the grid's
 * total span count once, and getSpanSize caches each type's share of it; RecyclerViewSupport's
 * grid layout reads both. getViewClass and getViewType translate between types and classes in
 * either direction.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;

import com.zaldanex.allclass.lib_utils.DensityUtils;

import dalvik.system.DexFile;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * 管理所有列表项view
 */
public class RvViewManager {

    /**
     * Static so it can be set before the singleton exists; init reads it in the constructor.
     */
    private static Context context;
    private final HashMap<Integer, ViewInfo> viewMap = new HashMap<>();
    private final String TAG = RvViewManager.class.getSimpleName();
    /**
     * Created on first use and filled per view type; entries stay for the life of the process, as
     * does a computed spanCount.
     */
    private HashMap<Integer, Integer> spanSizeMap;
    /**
     * 0 means the total has not been computed yet.
     */
    private int spanCount = 0;

    private RvViewManager() {
        init();
    }

    public static final RvViewManager getInstance() {
        return ViewManagerHolder.INSTANCE;
    }

    public static void setContext(Context mContext) {
        context = mContext;
    }

    /**
     * 最大公约数
     */
    public int getGCD(int a, int b) {
        // Euclid's algorithm: 12 and 18 gives 18 % 12 = 6, then 12 % 6 = 0, so the result is 6.
        int bigger = (a > b) ? a : b;
        int smaller = (a < b) ? a : b;
        int r = bigger % smaller;

        if (r != 0)
            return getGCD(smaller, r);
        else
            return smaller;
    }

    /**
     * 最小公倍数
     */
    public int getLCM(int a, int b) {
        // Product divided by the GCD: 4 and 6 gives 24 / 2 = 12.
        return (a * b) / getGCD(a, b);
    }

    /**
     * 得到spanCount
     */
    public int getSpanCounts() {
        // Computed once: starts from the screen width given by DensityUtils and takes the LCM with
        // every registered spanCount, so each spanCount divides the result. A width of 1080 with
        // spanCounts 1, 2 and 4 stays 1080; adding a spanCount of 7 gives 7560.
        if (spanCount == 0) {
            spanCount = DensityUtils.getScreenWidth(context);
            for (int i = 0; i < viewMap.size(); i++) {
                for (Integer viewType : viewMap.keySet()) {
                    ViewInfo viewInfo = viewMap.get(viewType);
                    spanCount = getLCM(spanCount, viewInfo.getSpanCount());
                }
            }
        }
        return spanCount;
    }

    /**
     * 获取某个viewType占几个spanSize
     */
    public int getSpanSize(int viewType) {
        // A cached value is returned directly. Otherwise a registered type uses its spanPercent of
        // the total, truncated, when that is nonzero, or else the total divided by its spanCount.
        // An unregistered type gets 0 and is not cached, so it is looked up again on the next
        // call.
        if (spanSizeMap == null) {
            spanSizeMap = new HashMap<>();
        }
        int spanSize = 0;
        if (spanSizeMap != null && spanSizeMap.containsKey(viewType)) {
            spanSize = spanSizeMap.get(viewType);
        } else {
            if (viewMap != null && viewMap.containsKey(viewType)) {
                if (viewMap.get(viewType).getSpanPercent() != 0) {
                    spanSize = (int) (getSpanCounts() * viewMap.get(viewType).getSpanPercent());
                } else {
                    spanSize = getSpanCounts() / viewMap.get(viewType).getSpanCount();
                }
                spanSizeMap.put(viewType, spanSize);
            }
        }
        return spanSize;
    }

    /**
     * 根据viewType获取viewClass
     */
    public Class<? extends BaseRvItemView> getViewClass(int viewType) {
        if (null != viewMap && viewMap.containsKey(viewType)) {
            return viewMap.get(viewType).getViewClass();
        }
        return null;
    }

    /**
     * 根据viewClass反推viewType
     */
    public int getViewType(Class<? extends BaseRvItemView> viewClass) {
        for (Integer viewType : viewMap.keySet()) {
            // Compares class identity, so a subclass of a registered class does not match; no
            // match returns Integer.MIN_VALUE + 1.
            if (viewMap.get(viewType).getViewClass() == viewClass) {
                return viewType;
            }
        }
        return Integer.MIN_VALUE + 1;
    }

    /**
     * Loads every class in the APK whose name contains either prefix, without running their
     * static initialisers (those of app objects read the app context). Annotated BaseRvItemView subclasses are registered by id, so a later
     * duplicate id replaces an earlier one. A class that fails to load is logged and skipped.
     */
    public void init() {
        DexFile df = null;
        try {
            df = new DexFile(context.getPackageCodePath());
            //通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();
            while (enumeration.hasMoreElements()) {
                String className = enumeration.nextElement();
                // Only classes under the two package prefixes are loaded; every other class name
                // in the APK is skipped by name.
                if (!className.contains("com.belraren.xcy") && !className.contains("com.zaldanex.allclass")) {
                    continue;
                }
                try {
                    Class clazz = Class.forName(className, false, RvViewManager.class.getClassLoader());
                    if (clazz != null && BaseRvItemView.class.isAssignableFrom(clazz)) {
                        RvItem rvItem = (RvItem) clazz.getAnnotation(RvItem.class);
                        if (rvItem != null) {
                            viewMap.put(rvItem.id(), new ViewInfo(clazz, rvItem.spanCount()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A failure to open the APK, including a null context, is printed and leaves viewMap
            // with whatever was registered before it.
            e.printStackTrace();
        } finally {
            if (df != null) {
                try {
                    df.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holder idiom: INSTANCE, and with it the APK scan, is created on the first getInstance call.
     */
    private static class ViewManagerHolder {
        private final static RvViewManager INSTANCE = new RvViewManager();
    }
}
