/*
 * Viewer database proxy whose package-private constructor keeps creation inside this package,
 * where ViewerDBM does it.
 */
package com.bravano.vvportal.database.dbm.impl;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.dbm.DBMProxy;

public class ViewerDBMP extends DBMProxy {
    ViewerDBMP(SQLiteDatabase database) {
        init(database);
    }
}
