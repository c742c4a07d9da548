/*
 * SQLCipher open helper for the per-book search database at the given path, at version 1 and
 * opened with a SQLCipherHook. On first creation it builds the table and index from
 * PDFSearchContract.
 */
package com.bravano.vvportal.search.database;

import android.content.Context;

import com.bravano.vvportal.database.SQLCipherHook;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class PDFSearchDBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public PDFSearchDBHelper(Context context, String path) {
        super(context, path, null, VERSION, new SQLCipherHook());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        PDFSearchContract.createTable(db);
    }

    /**
     * Empty, so raising VERSION without adding steps here leaves an existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
