/*
 * Database manager for one search database file. The constructor registers a PDFSearchDBHelper for
 * the path with EncryptDBM, and openDatabase opens the file with a key and returns the
 * search-specific proxy.
 */
package com.bravano.vvportal.search.database;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.EncryptDBM;
import com.bravano.vvportal.database.dbm.EncryptDBMProxy;

import net.sqlcipher.database.SQLiteDatabase;

public class PDFSearchDBM extends EncryptDBM {
    public PDFSearchDBM(String dbLocation) {
        init(new PDFSearchDBHelper(VVPApplication.instance, dbLocation));
    }

    @Override
    public synchronized PDFSearchDBMP openDatabase(String key){
        // The cast expects the base to return the proxy built by getDBMProxy below.
        return (PDFSearchDBMP) super.openDatabase(key);
    }

    @Override
    protected EncryptDBMProxy getDBMProxy(SQLiteDatabase database) {
        return new PDFSearchDBMP(database);
    }
}
