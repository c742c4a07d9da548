/*
 * Process-wide registry holding one MicroLibDBM per library id. The manager is created on first
 * request from the file FileTool.getMicroLibDBFile gives for that id. getDBM is synchronized, so
 * concurrent first calls for the same id build a single manager.
 */
package com.bravano.vvportal.microlib.database;

import com.bravano.vvportal.util.FileTool;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class MicroLibDBMSet {
    private static volatile MicroLibDBMSet instance;

    private ConcurrentHashMap<Integer, MicroLibDBM> dbmMap;

    public static MicroLibDBMSet getInstance(){
        if(null == instance) {
            synchronized (MicroLibDBMSet.class) {
                if(null == instance) {
                    instance = new MicroLibDBMSet();
                }
            }
        }
        return instance;
    }

    private MicroLibDBMSet() {
        dbmMap = new ConcurrentHashMap<>();
    }

    /**
     * A manager, once created, is returned for every later call with that id; this class has no
     * method that removes entries.
     */
    public synchronized MicroLibDBM getDBM(int libraryId) {
        MicroLibDBM dbm = dbmMap.get(libraryId);
        if(null == dbm) {
            File file = FileTool.getMicroLibDBFile(libraryId);
            dbm = new MicroLibDBM(file.getAbsolutePath());
            dbmMap.put(libraryId, dbm);
        }
        return dbm;
    }
}
