/*
 * One user and service pair (service id and type), which BrowserActivityHelper stores locally and
 * sends to the server in batches.
 */
package com.bravano.vvportal.bean;

/**
 * 用户标签数据 用于批量发送
 */
public class SendUserTag {
    public int userId;
    public int serviceId;
    public int serviceType;

    public SendUserTag(int userId, int serviceId, int serviceType) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
    }
}
