/*
 * Room entity for table api, holding rows keyed by a caller-chosen id with a long time and two
 * strings; StaAPIDao_Impl reads and writes it.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "api")
public class StaAPI {
    public abstract static class API_ID {
        public static final int POST_URL = 1;
    }

    @PrimaryKey
    public int id;
    public long time;
    public String statDomain;
    public String statSD;

    public StaAPI(int id, long time, String statDomain, String statSD) {
        this.id = id;
        this.time = time;
        this.statDomain = statDomain;
        this.statSD = statSD;
    }
}
