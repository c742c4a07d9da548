/*
 * Shows one page of book cover cards, with three slots on phones and five on pads, and passes a
 * tapped book to a listener. newInstance stores the book list in the arguments, and onCreate reads
 * it back and loads sizes. onCreateView then finds the card views, fills them and wires up clicks.
 * Slots with no book are hidden, and if every book is cube-sized the card backgrounds are made
 * square. setOnOpenBookDetailListener must be called before any tap, because onClick calls the
 * listener without a null check.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

public class BookDetailPagerFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate. size is its count and stays 0 when the arguments or the
     * list are missing.
     */
    private ArrayList<Book> mBooks;

    /**
     * These arrays run in parallel by slot index 0..4. On phones slots 3 and 4 stay null, so every
     * loop checks for null before use.
     */
    private View[] vArr;
    private TextView[] tvArr;
    private NetworkImageView[] ivArr;
    private ImageView[] ivFlagArr;
    private View[] rlCardArr;

    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;
    private int width, height;

    private static final int PAGE_SIZE = 5;
    private int size;
    private boolean allIsCubeSize;
    private int rlWidth, rlHeight;

    public static BookDetailPagerFragment newInstance(ArrayList<Book> books) {

        BookDetailPagerFragment fragment = new BookDetailPagerFragment();
        Bundle args = new Bundle();
        // Stored under the key "data", which onCreate uses to read the list back.
        args.putSerializable("data", books);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mBooks = (ArrayList<Book>) args.getSerializable("data");

            if (mBooks != null) {
                size = mBooks.size();
            }
        }

        // Covers are always width wide; height is used only for books that are not cube-sized.
        width = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width);
        height = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height);

        // rlWidth sets both sides of square card backgrounds in setViews; rlHeight is loaded but
        // not read afterwards.
        rlWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width_shadow);
        rlHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height_shadow);

        vArr = new View[PAGE_SIZE];
        tvArr = new TextView[PAGE_SIZE];
        ivArr = new NetworkImageView[PAGE_SIZE];
        ivFlagArr = new ImageView[PAGE_SIZE];
        rlCardArr = new View[PAGE_SIZE];

        allIsCubeSize = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_book_detail_pager, container, false);

        getViews(v);

        setViews();

        setListeners();

        // Returning true consumes touches that reach the root and are not handled by a card, so
        // they do not fall through to views behind this page.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return v;
    }

    private void getViews(View v) {

        vArr[0] = v.findViewById(R.id.book_detail_pager_book1);//第1本书
        vArr[1] = v.findViewById(R.id.book_detail_pager_book2);//第2本书
        vArr[2] = v.findViewById(R.id.book_detail_pager_book3);//第3本书

        // Only pad layouts look up the fourth and fifth slots; on phones those array entries
        // remain null.
        if (DimensionTool.isPad()) {
            vArr[3] = v.findViewById(R.id.book_detail_pager_book4);//第4本书
            vArr[4] = v.findViewById(R.id.book_detail_pager_book5);//第5本书
        }

        for (int i = 0, len = vArr.length; i < len; ++i) {
            View vBook = vArr[i];
            if (vBook != null) {
                ivArr[i] = (NetworkImageView) vBook.findViewById(R.id.iv_book_detail_pager);
                tvArr[i] = (TextView) vBook.findViewById(R.id.tv_book_detail_pager);
                ivFlagArr[i] = (ImageView) vBook.findViewById(R.id.iv_book_type_flag);
                rlCardArr[i] = vBook.findViewById(R.id.rl_book_detail_pager_card);
            }
        }
    }

    private void setViews() {
        // Walks down from the last slot to the book count. For example, with size 2 it hides slots
        // 4, 3 and 2. INVISIBLE keeps their space, so the remaining cards do not shift.
        for (int i = PAGE_SIZE - 1; i >= size; --i) {
            View vBook = vArr[i];
            if (vBook != null) {
                vBook.setVisibility(View.INVISIBLE);
            }
        }

        // Reset on each call, and cleared by any book that is not cube-sized. With no books it
        // stays true.
        allIsCubeSize = true;
        for (int i = 0; i < size; ++i) {
            if (!ItemTypeHelper.isCubeSize(mBooks.get(i).type)) {
                allIsCubeSize = false;
            }
        }

        for (int i = 0; i < size; ++i) {
            NetworkImageView iv = ivArr[i];
            TextView tv = tvArr[i];
            ImageView flag = ivFlagArr[i];

            // Only the cover and title are checked; the flag view is passed to UIHelper as found.
            if (iv != null && tv != null) {
                Book book = mBooks.get(i);
                ImageUtil.setImageUrl(iv, ImageUtil.getBookCoverUrlAuto(book), book.type);
                //显示短书名
                TextTool.setBookNameWithShortName(tv, book);
                setCoverSize(book, iv);
                UIHelper.setBookTypeFlag(flag, book.bookViewType);
            }
        }

        // Both sides are set to rlWidth for every found card, hidden ones included. This runs
        // before the first layout pass, so the changed params take effect.
        if (allIsCubeSize) {
            for (View rl : rlCardArr) {
                if (rl != null) {
                    ViewGroup.LayoutParams params = rl.getLayoutParams();
                    params.width = params.height = rlWidth;
                }
            }
        }
    }

    private void setCoverSize(Book book, NetworkImageView v) {
        // A cube-sized book gets a width×width cover; any other book gets width×height.
        int h = ItemTypeHelper.isCubeSize(book.type) ? width : height;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        params.height = h;
    }

    private void setListeners() {
        for(View view : vArr) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void setOnOpenBookDetailListener(StoreOpenBookDetailListener storeOpenBookDetailListener) {
        mStoreOpenBookDetailListener = storeOpenBookDetailListener;
    }

    @Override
    public void onClick(View v) {
        // When UITool.quickClick() reports true, the tap is dropped without opening a book.
        if (UITool.quickClick()) return;
        // The first card's id falls to default, so it keeps index 0. Each other card id maps to
        // its slot index.
        int tag = 0;
        int id = v.getId();
        switch (id) {
            case R.id.book_detail_pager_book2://第2本书
                tag = 1;
                break;
            case R.id.book_detail_pager_book3://第3本书
                tag = 2;
                break;
            case R.id.book_detail_pager_book4://第4本书
                tag = 3;
                break;
            case R.id.book_detail_pager_book5://第5本书
                tag = 4;
                break;
            default:
                break;
        }

        // Invisible slots get no touches, so tag points at an existing book.
        Book book = mBooks.get(tag);
        mStoreOpenBookDetailListener.storeChildPageBookClick(book);
    }
}
