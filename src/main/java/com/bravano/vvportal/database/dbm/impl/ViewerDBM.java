/*
 * Holds the one process-wide manager for the viewer database, built on the first getInstance
 * around a ViewerDBHelper. openDatabase returns ViewerDBMP, and the cast holds because getDBMProxy
 * only creates that type.
 */
package com.bravano.vvportal.database.dbm.impl;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.DBMProxy;
import com.bravano.vvportal.database.dbm.DBManager;
import com.bravano.vvportal.database.helper.ViewerDBHelper;

public class ViewerDBM extends DBManager {
    private static volatile ViewerDBM instance;

    private ViewerDBM() {
        init(new ViewerDBHelper(VVPApplication.instance));
    }

    public static ViewerDBM getInstance() {
        if (instance == null) {
            synchronized (ViewerDBM.class) {
                // Checked again inside the lock so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new ViewerDBM();
                }
            }
        }
        return instance;
    }

    @Override
    public ViewerDBMP openDatabase() {
        return (ViewerDBMP) super.openDatabase();
    }

    @Override
    protected DBMProxy getDBMProxy(SQLiteDatabase db) {
        return new ViewerDBMP(db);
    }
}
