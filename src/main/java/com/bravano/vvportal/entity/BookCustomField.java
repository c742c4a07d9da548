/*
 * Holds one company-defined book field definition with name, key, type, order and system flag;
 * value is not set by the constructor and starts null.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class BookCustomField implements Serializable {

    public int companyId;
    public int type;
    public String name;
    public String key;
    public int order;
    public int isSystem;

    public String value;

    public BookCustomField(int companyId, int type, String name, String key, int order, int isSystem) {
        this.companyId = companyId;
        this.type = type;
        this.name = name;
        this.key = key;
        this.order = order;
        this.isSystem = isSystem;
    }

    public static abstract class IsSystem {
        public int IS_SYSTEM = 1;
        public int NOT_SYSTEM = 0;
    }
}
