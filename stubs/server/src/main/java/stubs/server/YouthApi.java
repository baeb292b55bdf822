/*
 * Backend replacement: part of the stand-in for the app's server (youth mode per user, locked by
 * a password), state in memory. Written from the client's calls (shared/survey/net.md §2 K #127;
 * YouthMgr, YouthSettingActivity), not from any server source.
 */
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Youth mode (net.md #127), sent on voiceapp/user/sys_setting/set (UserApi hands it here):
 * young_st 1 with young_pwd opens it (opening again needs the same password); young_st 0 closes
 * it only with the password it was opened with. The password is kept salted and hashed.
 */
public final class YouthApi {
    public static final int RET_WRONG_PASSWORD = 1801;
    public static final int PASSWORD_MAX = 16;

    private static final class Lock {
        final String salt = UserStore.randomHex(8);
        final String hash;

        Lock(String password) {
            hash = UserStore.sha256(salt + ":" + password);
        }

        boolean matches(String password) {
            return hash.equals(UserStore.sha256(salt + ":" + password));
        }
    }

    /** pfid -> the lock of an open youth mode */
    private final Map<String, Lock> locks = new ConcurrentHashMap<>();

    public boolean isOpen(String pfid) {
        return locks.containsKey(pfid);
    }

    synchronized Object setYoungMode(HttpApi.Request request) throws HttpApi.ApiException {
        int state = ApiParams.intParam(request, "young_st");
        String password = request.param("young_pwd") == null ? "" : request.param("young_pwd");
        String pfid = request.user.pfid;
        Lock lock = locks.get(pfid);
        if (state == 1) {
            if (password.isEmpty() || password.length() > PASSWORD_MAX) {
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "youth mode needs a password");
            }
            if (lock != null && !lock.matches(password)) {
                throw new HttpApi.ApiException(RET_WRONG_PASSWORD, "youth mode is already on with another password");
            }
            if (lock == null) {
                locks.put(pfid, new Lock(password));
            }
            return new HttpApi.Reply(null, "Youth mode on", null);
        }
        if (state != 0) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad young_st");
        }
        if (lock != null) {
            if (!lock.matches(password)) {
                throw new HttpApi.ApiException(RET_WRONG_PASSWORD, "wrong youth mode password");
            }
            locks.remove(pfid);
        }
        return new HttpApi.Reply(null, "Youth mode off", null);
    }
}
