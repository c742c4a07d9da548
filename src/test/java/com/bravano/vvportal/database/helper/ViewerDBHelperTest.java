/*
 * Opens the viewer database through its helper under Robolectric. It checks the schema version,
 * that the file sits under the app's data directory, and that the book-info table is listed in
 * sqlite_master.
 */
package com.bravano.vvportal.database.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.R;
import com.bravano.vvportal.database.contract.viewer.BookInfoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerDBHelperTest {

    @Test
    public void opensTheViewerDatabaseInTheAppsDataDirectory() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the app's own resources are loaded before the helper is used.
        assertEquals("VVPortal", context.getString(R.string.app_name));

        SQLiteDatabase db = new ViewerDBHelper(context).getWritableDatabase();
        assertEquals(22, db.getVersion());
        assertTrue(db.getPath().startsWith(context.getDataDir().getPath()));
        // The cursor is closed by try-with-resources, and a count of 1 means exactly one schema
        // object has that table's name.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?",
                new String[]{BookInfoContract.Schema.TABLE_NAME})) {
            assertEquals(1, c.getCount());
        }
        db.close();
    }
}
