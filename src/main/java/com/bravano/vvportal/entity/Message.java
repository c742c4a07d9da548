/*
 * One message for a member, with title, content, timestamp, type, read status and optional linked
 * goods or period goods. Two messages with the same id are equal whatever their other fields, and
 * sorting orders them by time, smallest first.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class Message implements Serializable,Comparable<Message> {
    public int id;
    public String content;
    public String title;
    public long time;
    public int msgType;
    public String msgContent;
    public String msgAccessory;
    public Goods goods;
    public PeriodGoods periodGoods;
    public int readStatus;
    public int memberId;
    public int memberType;

    public Message(int id, String content, String title, long time,
                   int msgType, String msgContent, String msgAccessory, Goods goods,
                   int readStatus, int memberId, int memberType, PeriodGoods periodGoods) {
        this.periodGoods = periodGoods;
        this.id = id;
        this.content = content;
        this.title = title;
        this.time = time;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.msgAccessory = msgAccessory;
        this.goods = goods;
        this.readStatus = readStatus;
        this.memberId = memberId;
        this.memberType = memberType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        // Identity rests on id alone, matching hashCode, so an edited copy of a message replaces
        // the original in hash sets and maps.
        return id == message.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(Message o) {
        // Long.compare avoids the overflow a subtraction of two longs could cause. Equal-id
        // messages with different times compare as non-zero, so a sorted set can hold both.
        return Long.compare(time, o.time);
    }
}
