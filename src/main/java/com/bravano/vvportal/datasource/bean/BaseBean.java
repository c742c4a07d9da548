/*
 * Common response envelope with time, status and error. Its predicates test status against the
 * fixed codes 1, 1215 and 4012, and the default 0 matches none of them.
 */
package com.bravano.vvportal.datasource.bean;

import org.json.JSONObject;

public class BaseBean {
    public long time;
    public int status;
    public JSONObject error;

    public BaseBean() {
    }

    public BaseBean(long time, int status, JSONObject error) {
        this.time = time;
        this.status = status;
        this.error = error;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean beenKick() {
        return status == 1215;
    }

    public boolean bookInvalid() {
        return status == 4012;
    }
}
