/*
 * Saves and loads up to three mix configurations per item (history, intro and head) in
 * micro_lib_item_mix_config, keyed by item and library. update deletes every existing row for the
 * item and inserts one row per non-null config. query rebuilds the three fields on the item from
 * those rows. Both use a database the caller has already opened.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MixConfig;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;

import net.sqlcipher.Cursor;

public class MicroLibItemMixConfigDAO {

    private volatile static MicroLibItemMixConfigDAO instance;

    private MicroLibItemMixConfigDAO() {
    }

    public static MicroLibItemMixConfigDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibItemMixConfigDAO.class) {
                if (instance == null) {
                    instance = new MicroLibItemMixConfigDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Deleting first means a config that is null on the item ends up with no row, and repeated
     * updates do not pile up duplicate rows.
     */
    public void update(MicroLibDBMP dbmp, MicroLibItem item) {
        // 先删除
        dbmp.delete("micro_lib_item_mix_config",
                "item_id =? AND "
                        + "library_id =?",
                new String[]{String.valueOf(item.id), String.valueOf(item.libraryId)});
        insert(dbmp, item.mixConfigHistory, item);
        insert(dbmp, item.mixConfigIntro, item);
        insert(dbmp, item.mixConfigHead, item);
    }

    private void insert(MicroLibDBMP dbmp, MixConfig mix, MicroLibItem item) {
        // A null config is skipped, so an item has between zero and three rows here.
        if (mix != null) {
            ContentValues cv = new ContentValues();
            cv.put("item_id", item.id);
            cv.put("library_id", item.libraryId);
            cv.put("mix_type", mix.mixType);
            cv.put("config_value_type", mix.type);
            cv.put("config_value_style", mix.style);
            dbmp.insert("micro_lib_item_mix_config", "library_id", cv);
        }
    }

    public void query(MicroLibDBMP dbmp, MicroLibItem item) {
        Cursor c = dbmp.query("micro_lib_item_mix_config", null,
                "item_id =? AND "
                + "library_id =?",
                new String[]{String.valueOf(item.id), String.valueOf(item.libraryId)},
                null, null, null);
        MixConfig mixIntro = null;
        MixConfig mixHead = null;
        MixConfig mixHistory = null;
        if (c != null) {
            // Rows are sorted into fields by mix_type. If two rows share a type, the later one
            // read wins, and a type matching none of the three is ignored.
            while (c.moveToNext()) {
                int configValStyle = c.getInt(c.getColumnIndex("config_value_style"));
                int configValType = c.getInt(c.getColumnIndex("config_value_type"));
                int mixType = c.getInt(c.getColumnIndex("mix_type"));
                MixConfig each = new MixConfig(configValType, configValStyle, mixType);
                if (MixConfig.isIntro(mixType)) {
                    mixIntro = each;
                } else if (MixConfig.isHead(mixType)) {
                    mixHead = each;
                } else if (MixConfig.isHistory(mixType)) {
                    mixHistory = each;
                }
            }
        }
        dbmp.closeCursor(c);
        // All three fields are assigned even when no row was found, so a config missing from the
        // table becomes null on the item.
        item.mixConfigIntro = mixIntro;
        item.mixConfigHead = mixHead;
        item.mixConfigHistory = mixHistory;
    }

}
