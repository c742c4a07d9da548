/*
 * Stores and reloads a library item's three mixed-content lists in table
 * micro_lib_item_mix_content, one row per string, keyed by item id, library id and mix type.
 * update clears the item's rows and then writes the intro, head and history lists. query rebuilds
 * the three lists by reading type codes 1, 2 and 3. Both methods work on a MicroLibDBMP that the
 * caller has already opened and that the caller still owns.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MixContent;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibItemMixContentDAO {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance see a
     * fully built object.
     */
    private volatile static MicroLibItemMixContentDAO instance;

    private MicroLibItemMixContentDAO() {

    }

    public static MicroLibItemMixContentDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibItemMixContentDAO.class) {
                if (instance == null) {
                    instance = new MicroLibItemMixContentDAO();
                }
            }
        }
        return instance;
    }

    /**
     * The delete runs before transactionBegin, so it is not part of the transaction that wraps the
     * three inserts.
     */
    public void update(MicroLibDBMP mp, MicroLibItem microLibItem) {
        mp.delete("micro_lib_item_mix_content", "item_id =? AND library_id =?", new String[]{String.valueOf(microLibItem.id), String.valueOf(microLibItem.libraryId)});
        mp.transactionBegin();
        try {
            insertMixContent(mp, microLibItem, microLibItem.mixContentIntro);
            insertMixContent(mp, microLibItem, microLibItem.mixContentHead);
            insertMixContent(mp, microLibItem, microLibItem.mixContentHistory);
            mp.transactionSuccessful();
        } finally {
            mp.transactionEnd();
        }
    }

    /**
     * Writes one row per string in the list; a null holder, null list or empty list writes
     * nothing. One ContentValues is reused and cleared on each pass, so no column carries over
     * between rows.
     */
    private void insertMixContent(MicroLibDBMP mp, MicroLibItem microLibItem, MixContent m) {
        if (m == null || m.contentList == null || m.contentList.isEmpty()) {
            return;
        }
        ContentValues cv = new ContentValues();
        for (String content : m.contentList) {
            cv.clear();
            cv.put("item_id", microLibItem.id);
            cv.put("library_id", microLibItem.libraryId);
            cv.put("mix_type", m.mixType);
            cv.put("mix_content", content);
            mp.insert("micro_lib_item_mix_content", null, cv);
        }
    }

    /**
     * Assumes intro, head and history rows were stored with mix types 1, 2 and 3. Those are the
     * values insertMixContent takes from each MixContent's mixType.
     */
    public void query(MicroLibDBMP mp, MicroLibItem microLibItem) {
        microLibItem.mixContentIntro = queryMixContent(mp, microLibItem, 1);
        microLibItem.mixContentHead = queryMixContent(mp, microLibItem, 2);
        microLibItem.mixContentHistory = queryMixContent(mp, microLibItem, 3);
    }

    /**
     * Always returns a MixContent. When no rows match the type, its list is empty rather than
     * null, so an item saved with a null intro reads back with an empty one.
     */
    private MixContent queryMixContent(MicroLibDBMP mp, MicroLibItem microLibItem, int type) {
        String[] args = new String[]{String.valueOf(microLibItem.id), String.valueOf(microLibItem.libraryId), String.valueOf(type)};
        List<String> contentList = new ArrayList<>();
        Cursor c = mp.query("micro_lib_item_mix_content", null, "item_id =? AND library_id =? AND mix_type =?", args, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String content = c.getString(c.getColumnIndex("mix_content"));
                contentList.add(content);
            }
        }
        mp.closeCursor(c);
        return new MixContent(type, contentList);
    }
}
