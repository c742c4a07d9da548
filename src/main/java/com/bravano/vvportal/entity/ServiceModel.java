/*
 * Holds one message with its ids, title, timestamp, content, link, read state and type; equals and
 * hashCode both use only memberId, title, date, content, url and readType.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class ServiceModel implements Serializable {
    public int id;
    public int memberId;
    public String title;
    public long date;
    public String content;
    public String url;
    public int readType;
    public int type;

    public ServiceModel(int id, int memberId, String title, long date, String content, String url, int readType,int type) {
        this.id = id;
        this.memberId = memberId;
        this.title = title;
        this.date = date;
        this.content = content;
        this.url = url;
        this.readType = readType;
        this.type = type;
    }

    // 消息单元用于刷新listView 无需比较ID与TYPE
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceModel that = (ServiceModel) o;

        // Example: two messages with id 5 and id 9 but identical memberId, title, date, content,
        // url and readType are equal, while a change in readType alone makes them differ.
        if (memberId != that.memberId) return false;
        if (date != that.date) return false;
        if (readType != that.readType) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = memberId;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // The long date is folded to an int by XOR-ing its high 32 bits into its low 32 bits,
        // matching Long.hashCode.
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + readType;
        return result;
    }
}
