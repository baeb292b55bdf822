package com.zaldanex.allclass.lib_livechat.exception;

/**
 * A socket login that cannot start: no config, no socket, or no usable host.
 */
public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
