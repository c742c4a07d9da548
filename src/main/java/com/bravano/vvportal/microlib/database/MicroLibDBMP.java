/*
 * EncryptDBMProxy subclass wrapping one open SQLCipher database, the handle passed through the
 * microlib DAO methods.
 */
package com.bravano.vvportal.microlib.database;

import com.bravano.vvportal.database.dbm.EncryptDBMProxy;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibDBMP extends EncryptDBMProxy{
    public MicroLibDBMP(SQLiteDatabase db) {
        super();
        init(db);
    }
}
