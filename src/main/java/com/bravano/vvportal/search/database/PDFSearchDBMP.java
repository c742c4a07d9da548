/*
 * Search-database proxy built by PDFSearchDBM around an opened SQLCipher database; PDFSearchDAO
 * queries through it.
 */
package com.bravano.vvportal.search.database;

import com.bravano.vvportal.database.dbm.EncryptDBMProxy;

import net.sqlcipher.database.SQLiteDatabase;

public class PDFSearchDBMP extends EncryptDBMProxy {
    public PDFSearchDBMP(SQLiteDatabase db) {
        init(db);
    }
}
