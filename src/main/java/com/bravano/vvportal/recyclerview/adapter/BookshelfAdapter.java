/*
 * Drives the main bookshelf list. Adapter position 0 is a header row that shows reading records,
 * and each later position n shows shelf item n-1. Rows record their position in the book and
 * series lookups as they are bound. The download callbacks and the purchase, removal and count
 * methods use those lookups to find and redraw a single row. Each book download event is also sent
 * to a background task that recomputes every authorized series containing that book and reports
 * changed rows through the progress handler. Replacing the shelf data compares old and new items
 * off the UI thread and stops downloads for items that left the shelf or whose charge type
 * changed.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.download.queue.DownloadBookQueueManager;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.recyclerview.adapter.base.BookshelfLongClickAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfBodyHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfHeadHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.BookshelfWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;

public class BookshelfAdapter extends BookshelfLongClickAdapter {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_BODY = 1;
    /**
     * Shelf rows in display order; list index i is shown at adapter position i+1 because of the
     * header.
     */
    private ArrayList<ShelfItem> mShelfItems;
    /**
     * Maps a series id to its adapter position and is filled during binding. SparseIntArray
     * returns 0 for an unknown id, so the position > 0 checks treat it as not found, just like the
     * header.
     */
    private SparseIntArray mSeriesArray;
    /**
     * Reading records handed to the header holder; remove returns this same list object.
     */
    private ArrayList<Book> mRecords;
    /**
     * The last bound header, kept so changeHeaderBg can reach it; it is null until the header has
     * been bound.
     */
    private BookshelfHeadHolder headHolder;

    private BookshelfHeadHolder.OnRecordClickListener mOnRecordClickListener;
    /**
     * Receives what=0 messages whose obj is a series row position; the background series update
     * sends them.
     */
    private final Handler mProgressHandler;

    public BookshelfAdapter(Context context, Handler longClickHandler, Handler progressHandler, BookshelfBodyHolder.OnBSItemClickListener listener, BookshelfHeadHolder.OnRecordClickListener onRecordClickListener) {
        super(context, longClickHandler, listener);
        this.mOnRecordClickListener = onRecordClickListener;
        this.mProgressHandler = progressHandler;
        mSeriesArray = new SparseIntArray();
        mShelfItems = new ArrayList<>();
        mRecords = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return BookshelfAdapter.TYPE_HEAD;
        } else {
            return BookshelfAdapter.TYPE_BODY;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty shelf still reports a count of 1.
        return mShelfItems.size() + 1;
    }

    private ShelfItem getItem(int pos) {
        // Converts an adapter position to a list index, and a position past the end yields null.
        // Callers pass positions above 0; for example, position 3 reads mShelfItems index 2.
        int postion = pos - 1;
        return postion < mShelfItems.size() ? mShelfItems.get(postion) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BookshelfBodyHolder holderBody;
        RecyclerView.ViewHolder holder;
        View v;
        if (viewType == TYPE_HEAD) {
            v = mInflater.inflate(R.layout.holder_book_shelf_header, parent, false);
            BookshelfHeadHolder holderHead = new BookshelfHeadHolder(v, this);
            holderHead.setOnRecordClickListener(mOnRecordClickListener);
            holder = holderHead;
        } else {
            v = mInflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
            holderBody = new BookshelfBodyHolder(v, this, mLongClickHandler, originalWidth, originalHeight, groupW, groupH);
            holderBody.setOnBSItemClickListener(mOnBSItemClickListener);
            holder = holderBody;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookshelfHeadHolder) {
            BookshelfHeadHolder head = (BookshelfHeadHolder) holder;
            head.bindModel(mRecords);
            // Stored so the header background can be changed later from outside the binding pass.
            headHolder = head;
        } else if (holder instanceof BookshelfBodyHolder) {
            ShelfItem item = mShelfItems.get(position - 1);
            // Positions are recorded only when a row is bound, so download events for items not
            // yet bound find no position and are ignored.
            if (ItemTypeHelper.isBook(item.type)) {
                putBookPosition(item.goods.id, position);
            } else {
                mSeriesArray.put(item.goods.id, position);
            }

            BookshelfBodyHolder b = (BookshelfBodyHolder) holder;
            b.bindModel(item, position, 2);
        }
    }

    /**
     * Does nothing until the header row has been bound at least once.
     */
    public void changeHeaderBg(Bitmap bitmap, boolean needSaveBitmap) {
        if (headHolder != null) headHolder.setBg(bitmap, needSaveBitmap);
    }

    public void downloadStop(int id) {
        // The series update is queued first and runs asynchronously, so containing series are
        // recomputed even when the book itself has no bound row.
        updateSeriesProgressWithStatus(id, 2);

        // position > 0 skips both the header and ids with no entry. The id check makes sure the
        // row at that position still holds this book.
        int position = getBookPosition(id);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null) {
                if (item.goods.id == id) {
                    item.goods.dStatus = 2;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void downloadFinish(int id) {
        updateSeriesProgressWithStatus(id, 3);

        int position = getBookPosition(id);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null) {
                if (item.goods.id == id) {
                    item.goods.dStatus = 3;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void downloadStart(int id) {
        updateSeriesProgressWithStatus(id, 1);

        int position = getBookPosition(id);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null) {
                if (item.goods.id == id) {
                    // A progress of 0 is raised to 3 when the start event arrives; any non-zero
                    // progress is kept.
                    if (item.goods.dProgress == 0) {
                        item.goods.dProgress = 3;
                    }
                    item.goods.dStatus = 1;
                }
            }
            notifyItemChanged(position);
        }
    }

    public void downloadWait(int id) {
        updateSeriesProgressWithStatus(id, 4);

        int position = getBookPosition(id);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null) {
                if (item.goods.id == id) {
                    // As in downloadStart, only a zero progress is replaced before the status is
                    // set.
                    if (item.goods.dProgress == 0) {
                        item.goods.dProgress = 3;
                    }
                    item.goods.dStatus = 4;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void updateProgress(int id, int process) {
        // Status 0 is passed to the series calculation for a plain progress tick.
        updateSeriesProgressWithStatus(id, 0);

        int position = getBookPosition(id);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null) {
                // BookshelfWorker.whetherChangeProgress decides whether this row takes the new
                // value. When it does, the status is forced to the value downloadStart writes.
                if (item.goods.id == id && BookshelfWorker.whetherChangeProgress(item)) {
                    item.goods.dProgress = process;
                    if (item.goods.dStatus != 1) {
                        item.goods.dStatus = 1;
                    }
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Synchronized with remove so their list changes don't interleave. A null records list leaves
     * the header data unchanged and a null shelfItems leaves the rows unchanged. An empty
     * shelfItems empties the shelf without the old-versus-new check.
     */
    public synchronized void refreshShelfData(ArrayList<ShelfItem> shelfItems, ArrayList<Book> records) {
        if (records != null) {
            mRecords.clear();
            mRecords.addAll(records);
        }

        if (shelfItems != null) {
            if (!shelfItems.isEmpty()) {
                // The snapshot is taken before the clear below, so the background comparison sees
                // the previous rows and not the new ones.
                ArrayList<ShelfItem> oldItems = new ArrayList<>(mShelfItems);
                VVPApplication.instance.executorService.execute(() -> {
                    try {
                        checkItemsWithNewItems(shelfItems, oldItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            // Positions are cleared because notifyDataSetChanged makes every row rebind and
            // register its new position.
            clearBookPosition();
            mShelfItems.clear();
            mSeriesArray.clear();
            mShelfItems.addAll(shelfItems);
        }
        notifyDataSetChanged();
    }

    public void buySuccess(int goodsId, int classify, PeriodGoods goods) {
        // Finds the row by id and classify and redraws it when it has a bound position.
        int position = getPositionByTypeAndId(goodsId, classify);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null) {
                //更新显示
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Returns the live mRecords list after a removal, or null when the item has no bound position
     * or the id doesn't match. The view is refreshed in both cases.
     */
    public synchronized ArrayList<Book> remove(int id, int classify) {
        ArrayList<Book> records = null;

        int position = getPositionByTypeAndId(id, classify);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null && item.goods.id == id) {
                handleRemoveItem(item);
                records = removeRecord(item);
            }
        }

        notifyDataSetChanged();
        return records;
    }

    /**
     * The background cleanup is queued while the item is still referenced. The row and its
     * position entry are then dropped, and a delete notice goes out for the matching book or
     * series detail.
     */
    private void handleRemoveItem(ShelfItem item) {
        deleteItemDataAndDownload(item);
        mShelfItems.remove(item);
        if (ItemTypeHelper.isBook(item.type)) {
            deletedBookPosition(item.goods.id);
            BroadcastTool.sendBookDelCollToDetail(item.goods.id);
        } else {
            mSeriesArray.delete(item.goods.id);
            BroadcastTool.sendSeriesDelCollToDetail(item.goods.id);
        }
    }

    /**
     * Runs on the shared executor; the database opened here is closed in finally even if a step
     * throws.
     */
    private void deleteItemDataAndDownload(ShelfItem item) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbHelper = ViewerDBM.getInstance().openDatabase();
            try {
                // Queue membership is read before the download is stopped and is then passed to
                // deleteFileByItem.
                boolean isInQueue = DownloadBookQueueManager.getInstance().shelfItemIsInDownloadQueue(item);
                DownloadManagerHelper.stopDownloadByItem(item);
                ViewerWorker.getInstance().stopMediaPlaybackByItem(item);
                ViewerWorker.getInstance().clearDownloadInfoByItem(dbHelper, item);
                ViewerWorker.getInstance().deleteFileByItem(item, isInQueue);
                HLSDatabase.clear();

                BroadcastTool.sendAddDelCollectionToBS();
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    private ArrayList<Book> removeRecord(ShelfItem item) {
        // Any type other than 1 is handled as a series, and the books listed in its bookIdList are
        // taken off the shelf as well.
        if (item.type != 1) {
            ArrayList<String> ids = ((Series) item.goods).bookIdList;
            if (!ids.isEmpty()) {
                checkRemoveBookWhenRemoveSeries(ids);
            }
        }
        BroadcastTool.sendBSRefresh();

        // Record cleanup is left to DatabaseWorker; mRecords itself is not changed here before it
        // is returned.
        DatabaseWorker.removeRecordByItem(item);
        return mRecords;
    }

    private void checkRemoveBookWhenRemoveSeries(ArrayList<String> ids) {
        // Matches are collected first and removed afterwards, because handleRemoveItem removes
        // from mShelfItems and cannot run while that list is being iterated. Ids are compared as
        // strings because bookIdList holds strings.
        ArrayList<ShelfItem> removeList = new ArrayList<>();
        for (ShelfItem i : mShelfItems) {
            if (ItemTypeHelper.isBook(i.type)) {
                if (ids.contains(String.valueOf(i.goods.id))) {
                    removeList.add(i);
                }
            }
        }
        DatabaseWorker.delCollBookFromList(removeList);
        for (ShelfItem r : removeList) {
            handleRemoveItem(r);
        }
    }

    /**
     * addBookCount is reset on the bound row if one is found. DatabaseWorker.setAddCountDef runs
     * regardless, so the stored count is reset even when the row isn't bound.
     */
    public void setAddCountDef(int seriesId) {
        int position = getPositionByTypeAndId(seriesId, 2);
        if (position > 0) {
            ShelfItem item = getItem(position);
            if (item != null && item.goods.id == seriesId) {
                ((Series) item.goods).addBookCount = 0;
                notifyItemChanged(position);
            }
        }
        DatabaseWorker.setAddCountDef(seriesId);
    }

    private int getPositionByTypeAndId(int id, int type) {
        // Stays -1 when the type is neither book nor series, which callers treat as not found.
        int position = -1;
        if (ItemTypeHelper.isBook(type)) {
            position = getBookPosition(id);
        } else if (ItemTypeHelper.isSeries(type)) {
            position = getSeriesPosition(id);
        }
        return position;
    }

    private int getSeriesPosition(int seriesId) {
        return mSeriesArray.get(seriesId);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller affect the rows
     * shown.
     */
    public ArrayList<ShelfItem> getItems() {
        return mShelfItems;
    }

    /**
     * Empties the rows, the records and both position lookups. The header row remains, so the
     * count drops to 1.
     */
    public void clear() {
        clearBookPosition();
        mShelfItems.clear();
        mRecords.clear();
        mSeriesArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Runs on the executor. Each old item is matched to a new one by type and goods id; a match
     * goes through the charge check and is dropped from the copy, so the copy ends up holding only
     * the items that are gone. Example: old [A, B] and new [A, C] leave B, whose download is
     * stopped, while C is not examined.
     */
    private void checkItemsWithNewItems(ArrayList<ShelfItem> newItems, ArrayList<ShelfItem> oldItems) {
        if (newItems != null) {
            if (!newItems.isEmpty()) {
                ArrayList<ShelfItem> oldItemsCopy = new ArrayList<>(oldItems);
                for (int i = 0; i < oldItems.size(); i++) {
                    ShelfItem oldItem = oldItems.get(i);
                    for (ShelfItem newItem : newItems) {
                        if (newItem.type == oldItem.type && newItem.goods.id == oldItem.goods.id) {
                            whetherStopDownloadWhenChargeChange(oldItem, newItem);
                            oldItemsCopy.remove(oldItem);
                            break;
                        }
                    }
                }

                // items no longer on the shelf stop downloading
                for (ShelfItem item : oldItemsCopy) {
                    DownloadManagerHelper.stopDownloadByItem(item);
                }
            }
        }
    }

    /**
     * Series are given charge type 3, so they follow the same rule as books of that type. A stop
     * happens only when the charge type changes: to 3 without periodAuthorized, or to 2 while the
     * current member has type 2.
     */
    private void whetherStopDownloadWhenChargeChange(ShelfItem oldItem, ShelfItem newItem) {
        int oldChargeType =
                ItemTypeHelper.isBook(oldItem.type) ? ((Book) oldItem.goods).chargeType : 3;
        int newChargeType =
                ItemTypeHelper.isBook(newItem.type) ? ((Book) newItem.goods).chargeType : 3;

        if (oldChargeType != newChargeType) {
            if (newChargeType == 3) {
                if (!newItem.goods.periodAuthorized) {
                    changeItemDownloadStatusAndStop(newItem);
                }
            } else if (newChargeType == 2) {
                if (VVPApplication.instance.member != null && VVPApplication.instance.member.type == 2) {
                    changeItemDownloadStatusAndStop(newItem);
                }
            }
        }
    }

    /**
     * An item with status 3, the value downloadFinish writes, keeps its status and is not stopped.
     * Any other item gets status 2, as in downloadStop.
     */
    private void changeItemDownloadStatusAndStop(ShelfItem item) {
        if (item.goods.dStatus != 3) {
            item.goods.dStatus = 2;
            DownloadManagerHelper.stopDownloadByItem(item);
        }
    }

    @Override
    public void changeItemLongClickToFalse(int position) {
        // position is an adapter position, so getItem applies the header offset.
        ShelfItem item = getItem(position);
        if (item != null) {
            item.longClick = false;
        }
    }

    private void updateSeriesProgressWithStatus(int bookId, int status) {
        // Runs on the executor and reads mShelfItems there, then hands changed rows to
        // mProgressHandler instead of calling notifyItemChanged itself. An exception is logged and
        // ends the scan.
        VVPApplication.instance.executorService.execute(() -> {
            try {
                for (int key = 0; key < mShelfItems.size(); key++) {
                    ShelfItem item = mShelfItems.get(key);
                    if (ItemTypeHelper.isSeries(item.type)) {
                        // Only series with periodAuthorized set are recalculated.
                        if (item.goods.periodAuthorized) {
                            Series series = (Series) item.goods;
                            if (series.bookIdList.contains(String.valueOf(bookId))) {
                                // UIHelper returns {status, progress} for the series given this
                                // book's event, or null to leave the series unchanged.
                                int[] res = UIHelper.getSeriesDownloadStatus(series, bookId, status, item.goods.dStatus);
                                if (res != null) {
                                    int oldStatus = item.goods.dStatus;
                                    int oldProgress = item.goods.dProgress;

                                    item.goods.dStatus = res[0];
                                    item.goods.dProgress = res[1];

                                    int position = getSeriesPosition(item.goods.id);
                                    if (position > 0) {
                                        // A message is sent only when the status or progress
                                        // actually changed and the series row has been bound.
                                        if (oldStatus != res[0] || oldProgress != res[1]) {
                                            if (mProgressHandler != null) {
                                                Message msg = mProgressHandler.obtainMessage(0, position);
                                                mProgressHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }
}
