/*
 * Describes one row for BaseRvAdapter. It holds the view type that picks the item view class, plus
 * an arbitrary data payload, a callback object, a name, a local position, a Bundle of extra params
 * and a floating flag. Constructors that take an item view class turn it into a view type through
 * RvViewManager.getViewType, so rows can be declared by class or by raw type.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.os.Bundle;

/**
 * Any field a constructor does not set keeps its Java default: viewType and localPosition are 0,
 * the object fields are null, and isFloating is false.
 */
public class BaseRvItemInfo implements Cloneable {
    private int viewType;
    private Object data;
    private Object callBack;
    private String name;
    /**
     * The adapter never reads this value; item views expose it through getLocalPosition.
     */
    private int localPosition;
    private Bundle params;
    /**
     * Read by BaseRvAdapter.isFloatingPosition.
     */
    private boolean isFloating = false;
    public BaseRvItemInfo(int viewType){
        setViewType(viewType);
    }
    public BaseRvItemInfo(int viewType, int localPosition) {
        setViewType(viewType);
        setLocalPosition(localPosition);
    }
    /**
     * Leaves viewType at 0, so the row is drawn with whatever class RvViewManager maps to type 0.
     */
    public BaseRvItemInfo(Object data) {
        setData(data);
    }
    public BaseRvItemInfo(Object data, int viewType) {
        setData(data);
        setViewType(viewType);
    }
    public BaseRvItemInfo(Object data, int viewType, Object callBack) {
        setData(data);
        setViewType(viewType);
        this.callBack = callBack;
    }
    /**
     * Resolves the type at construction time, so the class must be known to RvViewManager by then.
     */
    public BaseRvItemInfo(Class<? extends BaseRvItemView> clazz) {
        setViewType(RvViewManager.getInstance().getViewType(clazz));
    }
    public BaseRvItemInfo(Object data, Class<? extends BaseRvItemView> clazz) {
        setData(data);
        setViewType(RvViewManager.getInstance().getViewType(clazz));
    }
    public BaseRvItemInfo(Object data, Class<? extends BaseRvItemView> clazz, Object callBack) {
        setData(data);
        setViewType(RvViewManager.getInstance().getViewType(clazz));
        this.callBack = callBack;
    }
    public BaseRvItemInfo(String name, Object data, Class<? extends BaseRvItemView> clazz) {
        setName(name);
        setData(data);
        setViewType(RvViewManager.getInstance().getViewType(clazz));
    }
    public BaseRvItemInfo(Object data, Class<? extends BaseRvItemView> clazz, int localPosition) {
        setViewType(RvViewManager.getInstance().getViewType(clazz));
        setData(data);
        setLocalPosition(localPosition);
    }
    public BaseRvItemInfo(Class<? extends BaseRvItemView> clazz, int localPosition) {
        setViewType(RvViewManager.getInstance().getViewType(clazz));
        setLocalPosition(localPosition);
    }
    public BaseRvItemInfo(Object data, int viewType, boolean isFloating) {
        setData(data);
        setViewType(viewType);
        setFloating(isFloating);
    }
    public BaseRvItemInfo(String name, Object data, int viewType) {
        setName(name);
        setData(data);
        setViewType(viewType);
    }
    public BaseRvItemInfo(String name, Object data, int viewType, int localPosition) {
        setName(name);
        setData(data);
        setViewType(viewType);
        setLocalPosition(localPosition);
    }
    public BaseRvItemInfo(String name, Object data, int viewType, boolean isFloating) {
        setName(name);
        setData(data);
        setViewType(viewType);
        setFloating(isFloating);
    }

    public Object getCallBack() {
        return callBack;
    }

    public Object getData() {
        return data;
    }

    public int getLocalPosition() {
        return localPosition;
    }

    public String getName() {
        return name;
    }

    public Bundle getParams() {
        return params;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isFloating() {
        return isFloating;
    }

    public void setCallBack(Object callBack) {
        this.callBack = callBack;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFloating(boolean floating) {
        isFloating = floating;
    }

    public void setLocalPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same data, callBack and params
     * objects. The class implements Cloneable, so the catch branch and its null result are not
     * reached.
     */
    @Override
    public Object clone() {
        BaseRvItemInfo baseRvItemInfo = null;
        try {
            baseRvItemInfo = (BaseRvItemInfo) super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return baseRvItemInfo;
    }
}
