/*
 * Mutable event carrying the outcome of a message request: success, raw response, a toast choice
 * and a flag, plus member id and type for the kick check.
 */
package com.bravano.vvportal.worker.uiworker;

public class GetMessageEvent {
    public boolean success;
    public String response;
    public boolean toast;
    public int flag;

    //check kick 时候使用
    public boolean checkKickFlag;
    public int memberId;
    public int memberType;

    public GetMessageEvent(boolean success, String response, boolean toast, int flag, boolean checkKickFlag, int memberId, int memberType) {
        this.success = success;
        this.response = response;
        this.toast = toast;
        this.flag = flag;
        this.checkKickFlag = checkKickFlag;
        this.memberId = memberId;
        this.memberType = memberType;
    }

    /**
     * The short form leaves response null, toast and checkKickFlag false, and memberId and
     * memberType 0.
     */
    public GetMessageEvent(boolean success, int flag) {
        this.success = success;
        this.flag = flag;
    }
}
