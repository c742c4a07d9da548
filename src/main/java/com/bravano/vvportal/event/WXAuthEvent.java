/*
 * Holds a success flag plus openId and nickName; the one-argument constructor leaves both strings
 * null.
 */
package com.bravano.vvportal.event;

public class WXAuthEvent {

    public boolean success;
    public String openId;
    public String nickName;

    public WXAuthEvent(boolean success, String openId, String nickName) {
        this(success);
        this.openId = openId;
        this.nickName = nickName;
    }

    public WXAuthEvent(boolean success) {
        this.success = success;
    }
}
