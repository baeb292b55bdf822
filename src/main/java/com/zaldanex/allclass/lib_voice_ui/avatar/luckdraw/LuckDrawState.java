/*
 * Holds the draw result list, the item currently shown and a one-shot flag for the result message,
 * and derives display values from them. Text getters return an empty string rather than null when
 * the item or field is absent. moveNext finds current's position with indexOf and steps forward,
 * selectLast jumps to the end, and restoreFromBundle reloads the list and points current at its
 * first item. Index-based lookups require an index within the list.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.os.Bundle;

import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 【抽卡流程状态】
 *
 * 封装所有抽卡相关的业务状态，独立于 View 层。
 * 管理当前结果列表、当前展示项、消息消费标识。
 */
public final class LuckDrawState {

    /* ---------- 结果数据 ---------- */

    @Nullable
    private LuckDrawList result;

    /**
     * Matched against list entries by indexOf in moveNext and indexOfCurrent, so it should be one
     * of the result list's own items; an item not found makes moveNext restart at index 0.
     */
    @Nullable
    private LuckDrawInfo current;

    /** 消息是否已消费 */
    private boolean msgConsumed;

    /* ---------- 查询 ---------- */

    @Nullable
    public LuckDrawInfo getCurrent() { return current; }

    @Nullable
    public LuckDrawList getResult() { return result; }

    public boolean isMsgConsumed() { return msgConsumed; }

    /** 是否为单抽（1 项结果） */
    public boolean hasSingleItem() {
        // True only for exactly one result; a null result, null list or any other size gives
        // false.
        return result != null && result.getList() != null && result.getList().size() == 1;
    }

    /** 当前展示卡片的描述文字 */
    @NotNull
    public String getCurrentDesc() {
        String desc = current != null ? current.getDesc() : null;
        return desc != null ? desc : "";
    }

    @NotNull
    public String getCurrentImage() {
        String image = current != null ? current.getImage() : null;
        return image != null ? image : "";
    }

    @NotNull
    public List<String> getTenDrawImages() {
        // One entry per result item in list order, null images included as returned; empty when
        // there is no result or list.
        List<String> list = new ArrayList<>();
        if (result != null && result.getList() != null) {
            for (LuckDrawInfo info : result.getList()) {
                list.add(info.getTenDrawImage());
            }
        }
        return list;
    }

    /** 当前展示卡片的标签 */
    @NotNull
    public String getCurrentMark() {
        String mark = current != null ? current.getMark() : null;
        return mark != null ? mark : "";
    }

    /**
     * 未标记为已消费时返回结果消息，否则返回 null
     */
    @Nullable
    public String consumeMsg() {
        // Returns the message at most once until setMsgConsumed(false) or restoreFromBundle resets
        // the flag; the flag is set even when result is null, so a later setResult does not bring
        // the message back.
        if (!msgConsumed) {
            msgConsumed = true;
            return result != null ? result.getMsg() : null;
        }
        return null;
    }

    /* ---------- 状态变更 ---------- */

    /** 设置结果列表 */
    public void setResult(@Nullable LuckDrawList list) {
        result = list;
    }

    /**
     * current 移到结果列表中的下一项。
     * 如果到达末尾返回 false（全部展示完毕）。
     */
    public boolean moveNext() {
        // total is -1 when there is no list, so the check below fails for every index and false is
        // returned.
        int total = result != null && result.getList() != null
                ? result.getList().size() : -1;
        int currentIndex = -1;
        if (result != null && result.getList() != null) {
            currentIndex = result.getList().indexOf(current);
        }
        // Example: with 3 items and current at index 1, the next index is 2 and 2 < 3, so current
        // becomes the last item and true is returned; from index 2, index 3 fails and current
        // stays put. A null or unlisted current starts at 0.
        if (currentIndex >= 0) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }

        if (currentIndex < total) {
            current = result != null && result.getList() != null
                    ? result.getList().get(currentIndex) : null;
            return true;
        }
        return false;
    }

    /**
     * 跳转到列表末尾卡片
     */
    public void selectLast() {
        List<LuckDrawInfo> list = result != null ? result.getList() : null;
        int size = list != null ? list.size() : 0;
        // An empty or missing list leaves current unchanged.
        if (size - 1 >= 0) {
            current = result.getList().get(size - 1);
        }
    }

    /** 设置当前展示项 */
    public void setCurrent(@Nullable LuckDrawInfo item) {
        current = item;
    }

    /** 获取十连列表中指定索引的图片 */
    @NotNull
    public String getTenDrawImageAt(int index) {
        // With no result or list the image is an empty string; otherwise index must be within the
        // list.
        LuckDrawInfo info = result != null && result.getList() != null
                ? result.getList().get(index) : null;
        String image = info != null ? info.getTenDrawImage() : null;
        return image != null ? image : "";
    }

    /** 获取十连列表中指定索引的稀有度类型 */
    @NotNull
    public LuckDrawType getRareTypeAt(int index) {
        LuckDrawInfo info = result != null && result.getList() != null
                ? result.getList().get(index) : null;
        return toDrawType(info != null ? info.getRare() : null);
    }

    /** 设置消息消费标识 */
    public void setMsgConsumed(boolean consumed) {
        msgConsumed = consumed;
    }

    /**
     * 从 Bundle 恢复状态：读取结果列表，当前项置为第一项，并重置消息消费标识
     */
    public void restoreFromBundle(@Nullable Bundle savedInstanceState) {
        // Reads the list saved under key_luck_draw_result; a missing Bundle, missing entry or
        // value of another type clears both result and current.
        Serializable resultSerializable = savedInstanceState != null
                ? savedInstanceState.getSerializable("key_luck_draw_result")
                : null;
        result = resultSerializable instanceof LuckDrawList
                ? (LuckDrawList) resultSerializable : null;
        current = result != null && result.getList() != null && !result.getList().isEmpty()
                ? result.getList().get(0) : null;
        msgConsumed = false;
    }

    /** 当前 current 在结果列表中的索引，找不到返回 -1 */
    public int indexOfCurrent() {
        if (result != null && result.getList() != null) {
            return result.getList().indexOf(current);
        }
        return -1;
    }

    /* ---------- 纯转换（无副作用） ---------- */

    /** 获取当前卡片的稀有度类型 */
    @NotNull
    public LuckDrawType toDrawType() {
        Integer rare = current != null ? current.getRare() : null;
        return toDrawType(rare);
    }

    /** 将 rare 整数转为稀有度类型（3 为 SR，其余为 R） */
    @NotNull
    public LuckDrawType toDrawType(@Nullable Integer rare) {
        // The null check guards the unboxing; only exactly 3 maps to SR, so null and every other
        // value give R.
        if (rare != null && rare == 3) {
            return LuckDrawType.SR;
        }
        return LuckDrawType.R;
    }

    /** 检查指定索引的卡片是否为重复项 */
    public boolean isRepeatAt(int index) {
        LuckDrawInfo info = result != null && result.getList() != null
                ? result.getList().get(index) : null;
        // Only a repeat value of 1 counts as a repeat; a missing item gives false.
        return info != null && info.getRepeat() == 1;
    }
}
