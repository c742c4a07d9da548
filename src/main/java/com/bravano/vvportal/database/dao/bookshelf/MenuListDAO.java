/*
 * Stores the menu list as a local cache in menu_list. update drops all rows and writes the given
 * list, saving each entry's list position as menu_order. query reads the rows back sorted by that
 * column, so callers get the same order they saved.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MenuListDAO {

    private volatile static MenuListDAO instance;
    private MenuListDAO() {
    }
    public static MenuListDAO getInstance() {
        if (instance == null) {
            synchronized (MenuListDAO.class) {
                if (instance == null) {
                    instance = new MenuListDAO();
                }
            }
        }
        return instance;
    }

    public void update(BookshelfDBMP dbmp,List<AppInfoBean.MenuList> data) {
        // The always-true "1=1" clause deletes every row, so the table ends up holding exactly the
        // new list, or nothing when the list is empty.
        dbmp.delete("menu_list", "1=1", null);
        ContentValues values = new ContentValues();
        for (int i = 0; i < data.size(); i++) {
            AppInfoBean.MenuList menuList = data.get(i);
            values.clear();
            values.put("menu_id",          menuList.id);
            values.put("menu_name",        menuList.name);
            values.put("menu_type",        menuList.type);
            values.put("menu_url",         menuList.url);
            // The list index, not any field of the bean, is stored as the order; for example the
            // third entry gets 2.
            values.put("menu_order",       i);

            dbmp.insert("menu_list",null,values);
        }
    }

    /**
     * Sorting by menu_order rebuilds the sequence that update saved. A null cursor gives an empty
     * list.
     */
    public List<AppInfoBean.MenuList> query(BookshelfDBMP dbmp) {
        List<AppInfoBean.MenuList> list = new ArrayList<>();
        Cursor cursor = dbmp.query(
                "menu_list",
                null,
                null,
                null,null,null,
                "menu_order");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("menu_id"));
                String name = cursor.getString(cursor.getColumnIndex("menu_name"));
                int menuType = cursor.getInt(cursor.getColumnIndex("menu_type"));
                String url = cursor.getString(cursor.getColumnIndex("menu_url"));
                AppInfoBean.MenuList menuList = new AppInfoBean.MenuList(id, name, menuType, url);
                list.add(menuList);
            }
        }
        dbmp.closeCursor(cursor);
        return list;
    }
}
