/*
 * Base RecyclerView adapter for a bookshelf grid that keeps one long-press state and a
 * bookId-to-position lookup for subclasses. The long-press state is a shown flag plus the adapter
 * position it belongs to. The constructor loads item and group sizes once through initSize.
 * Callers record a long press with setLongClickFlag. hideLongClick, or
 * getIsShowAndHideWhileIsShow, then has the subclass reset that item through
 * changeItemLongClickToFalse and redraws its row.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.BookshelfLongClickListener;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfBodyHolder;

public abstract class BookshelfLongClickAdapter extends RecyclerView.Adapter implements BookshelfLongClickListener {

    protected final LayoutInflater mInflater;
    //基础尺寸
    protected int originalWidth, originalHeight;
    //图书组，基础尺寸
    protected int groupW, groupH;
    //                  bookId, BookPosition
    protected SparseIntArray mBookArray;
    protected final BookshelfBodyHolder.OnBSItemClickListener mOnBSItemClickListener;
    protected final Handler mLongClickHandler;

    //全局长按功能
    //是否已经长按
    private int longClickPosition;
    private boolean longClickIsShow;

    public BookshelfLongClickAdapter(Context context, Handler handler, BookshelfBodyHolder.OnBSItemClickListener l) {
        // Runs before the other fields are set. Because it is called from the constructor, a
        // subclass override runs before that subclass's own field initializers.
        initSize();
        mInflater = LayoutInflater.from(context);
        mBookArray = new SparseIntArray();
        this.mLongClickHandler = handler;
        this.mOnBSItemClickListener = l;
    }

    protected void initSize() {

        // Only entries 0, 1, 4 and 5 of the returned array are read here.
        final int[] a = UIHelper.calculateBookshelfSize();

        //图书
        originalWidth = a[0];
        originalHeight = a[1];

        //图书组
        groupW = a[4];
        groupH = a[5];

    }

    /**
     * Guarded by the same lock as setLongClickFlag, so the flag and the position are written
     * together.
     */
    public synchronized boolean getLongClickIsShow() {
        return longClickIsShow;
    }

    public synchronized void setLongClickFlag(boolean is, int position) {
        longClickIsShow = is;
        longClickPosition = position;
    }

    /**
     * Returns true and hides the item when a long press is showing, and false otherwise. The shown
     * flag itself is not cleared here; it stays true until setLongClickFlag is called again.
     */
    public boolean getIsShowAndHideWhileIsShow() {
        if (getLongClickIsShow()) {
            hideLongClick();
            return true;
        } else {
            return false;
        }
    }

    public void hideLongClick() {
        // The recorded position is reset by the subclass before notifyItemChanged, so the rebind
        // sees the cleared state.
        if (longClickPosition != -1) {
            changeItemLongClickToFalse(longClickPosition);
            notifyItemChanged(longClickPosition);
        }
    }

    public abstract void changeItemLongClickToFalse(int position);

    protected int getBookPosition(int bookId) {
        // A bookId with no entry yields -1 rather than SparseIntArray's usual default of 0.
        return mBookArray.get(bookId, -1);
    }

    protected void putBookPosition(int bookId, int position) {
        mBookArray.put(bookId, position);
    }

    protected void clearBookPosition() {
        mBookArray.clear();
    }

    protected void deletedBookPosition(int bookId) {
        mBookArray.delete(bookId);
    }
}
