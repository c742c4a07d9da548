/*
 * Lets the user choose which not-yet-authorized lessons of a book to buy one by one, or buy the
 * whole book, before the host activity opens its pay dialog. onCreate filters the incoming lessons
 * down to unauthorized ones and may preselect the free-trial lesson. Each lesson's partBuySelected
 * flag is the selection state shared by the list adapter, the total line and the buy buttons.
 * Every checkbox change recomputes the count and total price and enables or disables the part-buy
 * button.
 */
package com.bravano.vvportal.goods;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

/**
 * 课程购买页：选择要单独购买的课（或整本购买），再进入支付框
 */
public class GoodsPayFragment extends VVPBaseFragment implements View.OnClickListener {

    private static final String KEY_BOOK = "KEY_BOOK";
    private static final String KEY_LESSON_LIST = "KEY_LESSON_LIST";
    private static final String KEY_TRAIL_LESSON = "KEY_TRAIL_LESSON";

    // PayFragment 的整购/分购状态
    private static final int PAY_WHOLE = 1;
    private static final int PAY_PART = 2;

    private VVPTokenActivity mActivity;

    private Book book;
    // 可购买（未授权）的课
    private final ArrayList<Lesson> lessonList = new ArrayList<>();

    private TextView tvTotal;
    private View btnPart;

    public static GoodsPayFragment newInstance(Book b, ArrayList<Lesson> lessonSelectedList, Lesson freeTrailLesson) {
        GoodsPayFragment fragment = new GoodsPayFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, b);
        args.putSerializable(KEY_LESSON_LIST, lessonSelectedList);
        args.putSerializable(KEY_TRAIL_LESSON, freeTrailLesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With missing arguments or a missing book or lesson list, lessonList stays empty and book
        // may be null. The view then shows no rows and onClick does nothing.
        if (args == null) return;

        book = (Book) args.getSerializable(KEY_BOOK);
        ArrayList<Lesson> lessons = (ArrayList<Lesson>) args.getSerializable(KEY_LESSON_LIST);
        Lesson trail = (Lesson) args.getSerializable(KEY_TRAIL_LESSON);
        if (book == null || lessons == null) return;

        for (Lesson lesson : lessons) {
            // A lesson counts as owned if its own flag is set or if the book's authorizedLessons
            // contains its id as a string. For example, lessonId 12 matches the entry "12".
            boolean authorized = lesson.isAuthorized
                    || (book.authorizedLessons != null && book.authorizedLessons.contains(String.valueOf(lesson.lessonId)));
            if (!authorized) {
                // The selection is preset only on first creation, leaving exactly the trial lesson
                // checked, if it is among the unauthorized ones. On re-creation the flag is left
                // as it comes from the arguments.
                if (savedInstanceState == null) {
                    lesson.partBuySelected = trail != null && trail.lessonId == lesson.lessonId;
                }
                lessonList.add(lesson);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_pay, container, false);

        PopupFragmentTitle pft = v.findViewById(R.id.pft_goods_pay);
        ImageView ivCover = v.findViewById(R.id.iv_goods_pay_cover);
        TextView tvName = v.findViewById(R.id.tv_goods_pay_name);
        RecyclerView rv = v.findViewById(R.id.rv_goods_pay_lesson);
        tvTotal = v.findViewById(R.id.tv_goods_pay_total);
        btnPart = v.findViewById(R.id.btn_goods_pay_part);
        View btnWhole = v.findViewById(R.id.btn_goods_pay_whole);

        // The title's return action asks the host to hide this fragment.
        pft.setPTFReturnCallback(() -> mActivity.hideGoodsPayFragment());
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        // Consuming every touch on the root keeps touches from reaching views beneath this page.
        v.setOnTouchListener((v1, event) -> true);

        if (book != null) {
            TextTool.setText(tvName, book.name);
            ImageUtil.loadImageWithUrl(this, ivCover, ImageUtil.getBookCoverUrlAuto(book));
        }

        PeriodGoods pg = book != null ? book.defPG : null;
        // Each buy button is shown only if the book's default PeriodGoods allows that kind of
        // sale. Without a book or PeriodGoods, both are hidden.
        btnPart.setVisibility(pg != null && pg.isSalePart() ? View.VISIBLE : View.GONE);
        btnWhole.setVisibility(pg != null && pg.isSaleWhole() ? View.VISIBLE : View.GONE);
        btnPart.setOnClickListener(this);
        btnWhole.setOnClickListener(this);

        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(new LessonAdapter());

        setTotal();
        return v;
    }

    private ArrayList<Lesson> getSelectedLessons() {
        ArrayList<Lesson> selected = new ArrayList<>();
        for (Lesson lesson : lessonList) {
            if (lesson.partBuySelected) selected.add(lesson);
        }
        return selected;
    }

    private void setTotal() {
        int count = getSelectedLessons().size();
        // Uses the first element of TextTool.calculateDiscountPrice as the per-lesson price. For
        // example, 9.9 with 3 lessons selected shows a total of 29.7. Without a PeriodGoods the
        // price is 0.
        double partPrice = book != null && book.defPG != null ? TextTool.calculateDiscountPrice(book.defPG)[0] : 0d;
        tvTotal.setText(getString(R.string.goods_pay_total, count, partPrice * count));
        // Part-buy cannot be pressed with nothing selected. onClick also checks for an empty
        // selection.
        btnPart.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick() || book == null) return;
        switch (v.getId()) {
            case R.id.btn_goods_pay_part:
                ArrayList<Lesson> selected = getSelectedLessons();
                if (!selected.isEmpty()) {
                    // The part purchase passes only the checked lessons, while the whole purchase
                    // passes a null list.
                    mActivity.showPayFragmentWithPeriodGood(book, selected, PAY_PART);
                }
                break;
            case R.id.btn_goods_pay_whole:
                mActivity.showPayFragmentWithPeriodGood(book, null, PAY_WHOLE);
                break;
        }
    }

    private class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_pay_lesson, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Lesson lesson = lessonList.get(position);
            CheckBox cb = holder.itemView.findViewById(R.id.cb_goods_pay_lesson);
            // The old listener is removed first. Otherwise setChecked on a recycled row would fire
            // it and change the flag of the lesson that row showed before.
            cb.setOnCheckedChangeListener(null);
            cb.setText(getString(R.string.pay_fragment_lesson, lesson.lessonNo, lesson.lessonName));
            cb.setChecked(lesson.partBuySelected);
            // Writes the choice straight into the Lesson and recomputes the total, so the list,
            // the total and the part-buy button always agree.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                lesson.partBuySelected = isChecked;
                setTotal();
            });
        }

        @Override
        public int getItemCount() {
            return lessonList.size();
        }
    }
}
