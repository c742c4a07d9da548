/*
 * Takes three integers in this order: flag, server category id and organization id. When both ids
 * differ from -1, it calls DatabaseWorker.whetherUpdateCategory with the bookshelf database on a
 * background thread. There is no result and no callback.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;

public class WhetherGetIndexAgainTask extends AsyncTask<Integer, Void, Void> {

    @Override
    protected Void doInBackground(Integer... integers) {
        int flag = integers[0];
        int serverCategoryId = integers[1];
        int organizationId = integers[2];
        // -1 marks a missing id; for example execute(1, -1, 5) opens no database and does nothing.
        if (serverCategoryId != -1 && organizationId != -1) {
            BookshelfDBMP biBookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                DatabaseWorker.whetherUpdateCategory(biBookshelfDBMP, serverCategoryId, organizationId, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }
        return null;
    }
}
