package com.belraren.xcy.im.beans;

import com.zaldanex.allclass.lib_common.AppBootstrap;
import com.zaldanex.allclass.lib_common.beans.ChatSysAccountEntity;
import com.zaldanex.allclass.lib_common.beans.UserEntity;

/**
 * The user shown with a conversation or a chat: the profile fields of UserEntity (same JSON keys,
 * so a routed user parses into it) and follow_status (0 none, 1 following, 2 both ways). The
 * system accounts come from the global config's sys_account: stranger is the entry that gathers
 * the stranger inbox, admin and act are the official accounts.
 */
public class UserSimpleEntity extends UserEntity {
    private int follow_status;

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    private static ChatSysAccountEntity sysAccount() {
        return AppBootstrap.INSTANCE.getGlobalConfig().getSys_account();
    }

    /** The stranger inbox entry of the conversation list. */
    public boolean isStranger() {
        return getUserId().equals(sysAccount().getStranger());
    }

    public boolean isAdminAccount() {
        return getUserId().equals(sysAccount().getAdmin());
    }

    public boolean isActAccount() {
        return getUserId().equals(sysAccount().getAct());
    }

    /** The official accounts (admin, act): no reply box, a dot instead of a count. */
    public boolean isOfficialAccount() {
        return isAdminAccount() || isActAccount();
    }

    /** A real user the current user does not follow: the conversation goes to the stranger inbox. */
    public boolean isStrangerUser() {
        return !isStranger() && !isOfficialAccount() && follow_status == 0;
    }
}
