/*
 * Manager for one library database file: it builds a MicroLibDBHelper for the path with the
 * application context. It returns openDatabase's proxy as MicroLibDBMP; getDBMProxy creates that
 * subclass, which keeps the cast valid.
 */
package com.bravano.vvportal.microlib.database;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.EncryptDBM;
import com.bravano.vvportal.database.dbm.EncryptDBMProxy;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibDBM extends EncryptDBM{
    public MicroLibDBM(String databasePath) {
        super();

        init(new MicroLibDBHelper(VVPApplication.instance,databasePath));
    }

    @Override
    public synchronized MicroLibDBMP openDatabase(String pwd) {
        return (MicroLibDBMP) super.openDatabase(pwd);
    }

    @Override
    protected EncryptDBMProxy getDBMProxy(SQLiteDatabase db) {
        return new MicroLibDBMP(db);
    }
}
