/*
 * Shared envelope fields that socket response beans inherit: a timestamp, a result code and
 * message, and sid and subject strings, each behind a plain getter and setter. Subclasses add
 * their own payload fields on top of these.
 */
package com.zaldanex.allclass.lib_livechat.bean;

public class BaseResponse {
    private long at;//响应时间戳，输出参数，Number
    /**
     * A primitive int, so it reads 0 when never set rather than null.
     */
    private int ret_code;//执行结果代码，错误代码参见错误代码说明，输出参数，Number
    private String ret_msg;//执行结果信息，输出参数，String
    private String sid;//sid	String
    private String subject;//subject String

    public long getAt() {
        return at;
    }

    public void setAt(long at) {
        this.at = at;
    }

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
