/*
 * Holds one socket event as it moves through AbstractSocketClient's stream: name and args are set
 * when it is created, the handler step fills result, and notifyListener reads all three.
 */
package com.zaldanex.allclass.lib_livechat.handler;

public class SocketEventData {
    private String name;
    private Object[] args;
    /**
     * Stays null when no callback is registered, when the handler returns null, or when the
     * handler throws.
     */
    private Object result;

    public SocketEventData(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
