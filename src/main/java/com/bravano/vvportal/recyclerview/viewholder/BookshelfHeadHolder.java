/*
 * Shows the bookshelf header: a row of recently read book covers over a background, with a default
 * placeholder group when the list is empty. The constructor reads base cover sizes from dimension
 * resources and rescales them for the screen width. It then finds up to six cover slots in the
 * layout, where phones have four, and sizes them. bindModel stores the list, sizes each cover as
 * square or tall from the book type, hides unused slots and loads covers. A cover click uses the
 * slot index kept in the view tag to look up the book and either posts a detail event or calls the
 * record listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.event.AddBookDetailFragEvent;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.BookshelfLongClickListener;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BookshelfHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Number of cover slots the arrays hold; on phones slots 4 and 5 stay null, and every loop
     * skips null entries.
     */
    private static final int SIZE = 6;

    private View bgView;
    private View bgMask;
    private View defGroup;

    /**
     * Parallel arrays indexed by slot: the slot container, its cover image and its book type
     * corner flag.
     */
    private View[] groupArr;
    private NetworkImageView[] ivArr;
    private ImageView[] ivBookTypeflagArr;

    /**
     * Base sizes for the default slots, slot 1 and slot 3; they start as resource values and are
     * replaced by the scaled sizes from setWidthHeight.
     */
    private int originalWidth, originalHeight;
    private int original2Width, original2Height;
    private int original4Width, original4Height;

    /**
     * Ratio passed to the size calculation; initWidthRatio sets it and must run before
     * setWidthHeight.
     */
    private double ratio;

    /**
     * Books from the last bindModel call; onClick looks books up here by slot index.
     */
    private ArrayList<Book> records;

    private final BookshelfLongClickListener mLongClickListener;

    private OnRecordClickListener mOnRecordClickListener;

    public BookshelfHeadHolder(View itemView, BookshelfLongClickListener longClickListener) {
        super(itemView);

        mLongClickListener = longClickListener;

        ivArr = new NetworkImageView[SIZE];
        groupArr = new View[SIZE];
        ivBookTypeflagArr = new ImageView[SIZE];

        // Order matters: the ratio feeds the size calculation, and getViews fills the arrays that
        // setViews and setGroupSize then walk.
        initWidthRatio();
        setWidthHeight();
        getViews(itemView);
        setViews();
        setGroupSize();
    }

    /**
     * Uses 1.34 by default and 1.33 on pads.
     */
    private void initWidthRatio() {
        ratio = 1.34;
        if (DimensionTool.isPad()) {
            ratio = 1.33;
        }
    }

    /**
     * Loads the resource sizes and the top margins of slots 1 and 3, then replaces all six size
     * fields with the values computed for the current display width.
     */
    private void setWidthHeight() {
        originalWidth = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record_odd_width);
        originalHeight = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record_odd_height);
        original2Width = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record2_odd_width);
        original2Height = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record2_odd_height);
        original4Width = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record4_odd_width);
        original4Height = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record4_odd_height);

        int mt2 = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record2_margin_t);
        int mt4 = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_read_record4_margin_t);

        DisplayMetrics dm = DimensionTool.getDisplayMetrics();

        int[] size = UIHelper.calculateRecordSize(originalWidth, originalHeight, original2Width, original2Height,
                original4Width, original4Height, mt2, mt4, dm.widthPixels, ratio);
        // The result array is read in the same order as the arguments: default width and height,
        // then slot 1, then slot 3.
        originalWidth = size[0];
        originalHeight = size[1];
        original2Width = size[2];
        original2Height = size[3];
        original4Width = size[4];
        original4Height = size[5];
    }

    private void getViews(View itemView) {
        bgView = itemView;
        bgMask = itemView.findViewById(R.id.bs_bg_mask);

        defGroup = itemView.findViewById(R.id.bs_header_group);

        groupArr[0] = itemView.findViewById(R.id.rl_read_record1);
        groupArr[1] = itemView.findViewById(R.id.rl_read_record2);
        groupArr[2] = itemView.findViewById(R.id.rl_read_record3);
        groupArr[3] = itemView.findViewById(R.id.rl_read_record4);

        // Slots 4 and 5 are looked up only on pads; on phones they stay null.
        if (DimensionTool.isPad()) {
            groupArr[4] = itemView.findViewById(R.id.rl_read_record5);
            groupArr[5] = itemView.findViewById(R.id.rl_read_record6);
        }

        for (int i = 0; i < groupArr.length; i++) {
            if (groupArr[i] != null) {
                ivArr[i] = groupArr[i].findViewById(R.id.iv_read_record);
                // The slot index is stored as the tag so onClick can map the clicked cover back to
                // records.
                ivArr[i].setTag(i);

                ivBookTypeflagArr[i] = groupArr[i].findViewById(R.id.iv_book_type_flag);
            }
        }
    }

    private void setViews() {
        for (NetworkImageView iv : ivArr) {
            if (iv != null) {
                iv.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets only the height of each slot container from its slot's size; passing -1 as the width
     * leaves the layout width as it is.
     */
    private void setGroupSize() {
        for (int i = 0; i < groupArr.length; i++) {
            if (groupArr[i] != null) {
                int height = i == 1 ? original2Height : i == 3 ? original4Height : originalHeight;
                setIVHeight(groupArr[i], height, -1);
            }
        }
    }

    /**
     * A width of -1 means keep the current width; the params object is changed in place.
     */
    private void setIVHeight(View v, int height, int width) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (width != -1) {
            lp.width = width;
        }
        lp.height = height;
    }


    /**
     * Must be given a non-null list, since its size drives sizing, hiding and cover loading.
     */
    public void bindModel(ArrayList<Book> recentlyList) {
        this.records = recentlyList;

        //判断屏幕方向
        boolean isLandscape = DimensionTool.isLandscape();

        int recentlySize = recentlyList.size();

        // 设置书籍封面大小
        setIVSize(recentlySize);

        // 头部背景
        if (recentlySize == 0) {
            // With no books the header falls back to the plain colour and shows the default group.
            setBg(null, true);
        } else {
            defGroup.setVisibility(View.GONE);
        }

        hideIV(recentlySize);

        setCover(recentlyList, isLandscape, recentlySize);
    }

    /**
     * First marks which of the first six books have a cube type, then sizes every cover: a cube
     * cover is square at the slot width, any other uses the slot height. For example, a cube book
     * in slot 1 gets original2Width as both width and height.
     */
    private void setIVSize(int recentlySize) {
        boolean[] isCube = new boolean[SIZE];
        for (int i = 0; i < recentlySize; i++) {
            if (i < SIZE) {
                isCube[i] = ItemTypeHelper.isCubeSize(records.get(i).type);
            }
        }

        for (int i = 0; i < SIZE; i++) {
            int targetSpy = i == 1 ? original2Width : (i == 3 ? original4Width : originalWidth);
            int currentSpy = isCube[i] ? targetSpy : (i == 1 ? original2Height : i == 3 ? original4Height : originalHeight);
            NetworkImageView iv = ivArr[i];
            if (iv != null) {
                setIVHeight(iv, currentSpy, targetSpy);
            }
        }
    }

    /**
     * A bitmap becomes the background with the mask shown and the default group hidden; without
     * one the header uses the solid colour, and isDefaultBg alone decides whether the default
     * group shows.
     */
    public void setBg(Bitmap backgroundBitmap, boolean isDefaultBg) {
        if (backgroundBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(VVPApplication.instance.getResources(), backgroundBitmap);
            bgView.setBackground(drawable);
            bgMask.setVisibility(View.VISIBLE);
            defGroup.setVisibility(View.GONE);
        } else {
            bgView.setBackgroundColor(VVPApplication.instance.getResources().getColor(R.color.bg_bs_header));
            bgMask.setVisibility(View.GONE);
            if (isDefaultBg) {
                defGroup.setVisibility(View.VISIBLE);
            } else {
                defGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks down from the last slot to the list size, so with 3 books slots 5, 4 and 3 are hidden.
     */
    private void hideIV(int recentlySize) {
        for (int i = SIZE - 1; i >= recentlySize; i--) {
            View groupView = groupArr[i];
            if (groupView != null) {
                groupArr[i].setVisibility(View.GONE);
            }
        }
    }

    private void setCover(ArrayList<Book> list, boolean isLandscape, int size) {
        for (int i = 0; i < size; i++) {
            View groupView = groupArr[i];
            if (groupView != null) {
                boolean isLoadCover = true;
                Book book = list.get(i);
                //如果是6张 在竖屏下隐藏第六张书
                if (i == 5) {
                    // In portrait the sixth slot is hidden and its cover is not loaded; in
                    // landscape it shows like the others.
                    if (!isLandscape) {
                        isLoadCover = false;
                        groupView.setVisibility(View.GONE);
                    } else {
                        groupView.setVisibility(View.VISIBLE);

                        //设置书籍类型角标
                        UIHelper.setBookTypeFlag(ivBookTypeflagArr[i], book.bookViewType);
                    }
                } else {
                    groupView.setVisibility(View.VISIBLE);

                    //设置书籍类型角标
                    UIHelper.setBookTypeFlag(ivBookTypeflagArr[i], book.bookViewType);
                }

                if (isLoadCover) {
                    String url = ImageUtil.getBookCoverUrlAuto(book);
                    ImageUtil.setImageUrl(ivArr[i], url, book.type);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the long-click listener reports its mode is showing, and for
        // clicks that come too quickly after the last one.
        if (mLongClickListener.getIsShowAndHideWhileIsShow()) return;
        if (UITool.quickClick()) return;

        int position = -1;
        Object tag = v.getTag();
        // The tag is the slot index set in getViews; without a tag the click does nothing.
        if (tag != null) position = (int) tag;
        if (position != -1) {
            Book book = records.get(position);
            if (book != null) {
                recordClick(book);
            }
        }
    }

    /**
     * Books that open a detail action and should show a detail post an event to open the detail
     * page; any other book goes to the record click listener.
     */
    private void recordClick(Book book) {
        if (book.isOpenDetailActionType() && book.shouldShowDetail()) {
            EventBus.getDefault().post(new AddBookDetailFragEvent(book));
        } else {
            mOnRecordClickListener.onRecordClick(book);
        }
    }

    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener) {
        mOnRecordClickListener = onRecordClickListener;
    }

    public interface OnRecordClickListener {
        void onRecordClick(Book book);
    }
}
