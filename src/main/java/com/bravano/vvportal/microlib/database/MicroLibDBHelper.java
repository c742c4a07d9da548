/*
 * SQLCipher open helper for a per-library database at schema version 7, built with an
 * SQLCipherHook. A new database file gets every table at once through createTables. An older file
 * is brought forward by chained per-version steps that add tables, alter existing ones through
 * their contract classes and, in one step, move book-extend data per library. Adding a schema
 * version means raising VERSION, adding an upgrade step, and adding any new table to createTables.
 */
package com.bravano.vvportal.microlib.database;

import android.content.Context;

import com.bravano.vvportal.database.SQLCipherHook;
import com.bravano.vvportal.database.contract.bookshelf.ChannelContract;
import com.bravano.vvportal.database.contract.bookshelf.ChannelCoverContract;
import com.bravano.vvportal.entity.MicroLibBookExtend;
import com.bravano.vvportal.microlib.database.contract.ItemHistoryContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibCategoryContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibComponentContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibFavContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibGroupContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibItemContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibItemMixConfigContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibItemMixContentContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibKeywordContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibKindContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibPageApiContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibPageExtendContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibPageInfoContract;
import com.bravano.vvportal.microlib.database.contract.MicroLibUserContract;
import com.bravano.vvportal.microlib.database.contract.RelChannelGroupContract;
import com.bravano.vvportal.microlib.database.contract.RelGroupItemContract;
import com.bravano.vvportal.microlib.database.dao.MicroLibBookExtendDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibBookExtendDAODecrept;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MicroLibDBHelper extends SQLiteOpenHelper{
    /**
     * Raising this requires a matching case in onUpgrade; otherwise existing databases report the
     * new version without the schema change.
     */
    private static final int VERSION = 7;

    public MicroLibDBHelper(Context context, String name) {
        super(context, name, null, VERSION, new SQLCipherHook());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The cases have no break on purpose: starting at oldVersion runs that step and every
        // later one. oldVersion 3 runs steps 3, 4, 5 and 6. newVersion is not read, and an
        // oldVersion outside 1 to 6 runs nothing.
        switch (oldVersion) {
            case 1:
                upgradeOnVersion1(sqLiteDatabase);

            case 2:
                upgradeOnVersion2(sqLiteDatabase);

            case 3:
                upgradeOnVersion3(sqLiteDatabase);

            case 4:
                upgradeOnVersion4(sqLiteDatabase);

            case 5:
                upgradeOnVersion5(sqLiteDatabase);

            case 6:
                upgradeOnVersion6(sqLiteDatabase);
        }
    }

    private void upgradeOnVersion6(SQLiteDatabase sqLiteDatabase) {
        MicroLibItemContract.updateVersion6(sqLiteDatabase);
    }

    private void upgradeOnVersion5(SQLiteDatabase sqLiteDatabase) {
        MicroLibComponentContract.upgradeVersion5(sqLiteDatabase);
        MicroLibItemMixContentContract.createTable(sqLiteDatabase);
        MicroLibItemMixConfigContract.createTable(sqLiteDatabase);
    }

    private void upgradeOnVersion4(SQLiteDatabase sqLiteDatabase) {
        MicroLibKindContract.createTable(sqLiteDatabase);
        MicroLibCategoryContract.createTable(sqLiteDatabase);
    }

    private void upgradeOnVersion3(SQLiteDatabase sqLiteDatabase) {
        MicroLibUserContract.upgradeVersion3(sqLiteDatabase);
    }

    private void upgradeOnVersion2(SQLiteDatabase sqLiteDatabase) {
        MicroLibPageInfoContract.createTable(sqLiteDatabase);
        // The migration runs after the page info table is created, within the same upgrade pass.
        migrateDataVersion2(sqLiteDatabase);
    }

    /**
     * Collects the distinct library_id values found in the component table, then writes one
     * MicroLibBookExtend, read from this database, into storage for each library. Every library
     * receives the same object; an empty component table means no updates.
     */
    private void migrateDataVersion2(SQLiteDatabase sqLiteDatabase) {
        Cursor c = sqLiteDatabase.query("component", null, null, null, null, null, null, null);
        Set<Integer> librarySet = new HashSet<>();

        if(c != null) {
            while (c.moveToNext()) {
                // Duplicate ids collapse in the HashSet, so each library is updated once even when
                // it owns many components.
                int libraryId = c.getInt(c.getColumnIndex("library_id"));
                librarySet.add(libraryId);
            }
            c.close();
        }

        MicroLibBookExtend bookExtend = MicroLibBookExtendDAODecrept.getInstance().query(sqLiteDatabase);
        for(Integer libraryId : librarySet) {
            MicroLibBookExtendDAO.getInstance().update(bookExtend, libraryId);
        }
    }

    private void upgradeOnVersion1(SQLiteDatabase sqLiteDatabase) {
        MicroLibPageExtendContract.createTable(sqLiteDatabase);
        ItemHistoryContract.createTable(sqLiteDatabase);
        // New files use MicroLibUserContract.createTable instead, while upgraded files get
        // createTableOri here followed by upgradeVersion3 in step 3.
        MicroLibUserContract.createTableOri(sqLiteDatabase);
    }

    /**
     * onCreate runs instead of onUpgrade for a new file, so every table any upgrade step creates
     * must also be created here.
     */
    private void createTables(SQLiteDatabase db) {
        ChannelContract.createTable(db);
        ChannelCoverContract.createTable(db);
        MicroLibGroupContract.createTable(db);
        MicroLibComponentContract.createTable(db);
        MicroLibKeywordContract.createTable(db);
        MicroLibItemContract.createTable(db);
        MicroLibFavContract.createTable(db);
        MicroLibPageApiContract.createTable(db);
        RelChannelGroupContract.createTable(db);
        RelGroupItemContract.createTable(db);
        MicroLibPageExtendContract.createTable(db);
        ItemHistoryContract.createTable(db);
        MicroLibUserContract.createTable(db);
        MicroLibPageInfoContract.createTable(db);
        MicroLibKindContract.createTable(db);
        MicroLibCategoryContract.createTable(db);
        MicroLibItemMixContentContract.createTable(db);
        MicroLibItemMixConfigContract.createTable(db);
    }
}
