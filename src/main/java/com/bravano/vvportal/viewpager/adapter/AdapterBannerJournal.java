/*
 * Shows one news card per WebUrlEntity: a cover image when a URL exists, title, optional source,
 * time and read count, and a summary cut with an ellipsis once its real size is known after
 * layout. Each page view is itself clickable and tagged with its entity, which onClick hands to
 * BannerNewsClickListener. setPrimaryItem records the currently shown page in primaryItemView, and
 * refreshData replaces the data in place and reports the new count.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

public class AdapterBannerJournal extends PagerAdapter implements View.OnClickListener {

    private final LayoutInflater layoutInflater;
    private final BannerNewsClickListener newsListener;
    /**
     * Holds the caller's list object when one is given, so refreshData's clear and addAll act on
     * that same list.
     */
    private ArrayList<WebUrlEntity> dataList;

    public AdapterBannerJournal(Activity activity, BannerNewsClickListener newsListener, ArrayList<WebUrlEntity> dataList) {
        layoutInflater = LayoutInflater.from(activity);

        this.newsListener = newsListener;

        if (dataList == null) {
            this.dataList = new ArrayList<>();
        } else {
            this.dataList = dataList;
        }
    }


    /**
     * Null until ViewPager first calls setPrimaryItem, afterwards the view of the current page.
     */
    public View primaryItemView;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.primaryItemView = (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebUrlEntity webUrlEntity = dataList.get(position);
        View view = layoutInflater.inflate(R.layout.layout_journal_item, container, false);
        getAndSetViews(view, webUrlEntity);
        // The whole card is the click target, and the tag carries the entity to onClick.
        view.setOnClickListener(this);
        view.setTag(webUrlEntity);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Returns the size after copying, which is 0 for a null or empty argument.
     */
    public int refreshData(ArrayList<WebUrlEntity> dataList) {
        this.dataList.clear();
        if (dataList != null && !dataList.isEmpty()) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
        return this.dataList.size();
    }

    private void getAndSetViews(View view, WebUrlEntity webUrlEntity) {
        ImageView cover = view.findViewById(R.id.iv_journal_item);
        TextView title = view.findViewById(R.id.tv_journal_title);
        TextView author = view.findViewById(R.id.tv_journal_author);
        TextView time = view.findViewById(R.id.tv_journal_time);
        TextView count = view.findViewById(R.id.tv_journal_count);
        TextView desc = view.findViewById(R.id.tv_journal_desc);
        ViewHelper.setViewElevation(view.findViewById(R.id.group_journal_item));
        setCover(cover, webUrlEntity);
        TextTool.setText(title, webUrlEntity.title);
        // Only a value of exactly 1 shows the source; any other value hides it with GONE so it
        // takes no space.
        if (webUrlEntity.showSource == 1) {
            TextTool.setText(author, getFromStr(webUrlEntity));
            author.setVisibility(View.VISIBLE);
        } else {
            author.setVisibility(View.GONE);
        }
        if (webUrlEntity.showTime == 1) {
            TextTool.setText(time, DateHelper.getNewsFormat().format(webUrlEntity.createTime));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }

        // The read count shows only for service-type news whose showRead is 1.
        if (webUrlEntity.isNewsTypeService() && webUrlEntity.showRead == 1) {
            TextTool.setText(count, UIHelper.getNewsReadCountStr(webUrlEntity.readCount));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }

        TextTool.setText(desc, webUrlEntity.summary);

        // The TextView's width and height are only known after layout, so trimming waits for a
        // global layout pass, and the listener removes itself at the end so it runs once.
        ViewTreeObserver vto = desc.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int fontSize = (int) desc.getTextSize();
                int viewWidth = desc.getWidth();
                int viewHeight = desc.getHeight();
                // result[0] is compared with the view height and divided by result[1]; e.g. with
                // result = {300, 30} and viewHeight 200, l = 200 / (300 / 30) = 20 and the cut
                // point is the end of line index 19.
                int[] result = UITool.measureTextViewHeight(desc.getContext(), webUrlEntity.summary, fontSize, 0, viewWidth, false);
                int textlength = result[0];
                int h = result[1];
                if (textlength > viewHeight) {
                    int l = viewHeight / (textlength / h);
                    int end = desc.getLayout().getLineEnd(l - 1);
                    // end > 1 keeps the substring non-empty; the character just before end is
                    // dropped for the "...", so end 40 keeps summary characters 0 to 38.
                    if (end > 1) {
                        String str = webUrlEntity.summary.subSequence(0, end - 1) + "...";
                        desc.setText(str);
                    }
                }
                desc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * from must be non-null; sources over 12 characters are cut to 12 plus "...", so a
     * 15-character source shows its first 12, while 12 or fewer stay as they are.
     */
    private String getFromStr(WebUrlEntity webUrlEntity) {
        String from = webUrlEntity.from;

        String result;
        if (from.length() > 12) {
            result = from.substring(0, 12) + "...";
        } else {
            result = from;
        }
        return result;
    }

    private void setCover(ImageView cover, WebUrlEntity webUrlEntity) {
        // A null or empty URL hides the cover instead of starting a load.
        if (TextUtils.isEmpty(webUrlEntity.imgUrl)) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
            ImageUtil.loadImageWithUrl(cover, cover, webUrlEntity.imgUrl);
        }
    }

    @Override
    public void onClick(View v) {
        //连击
        if (UITool.quickClick()) {
            return;
        }

        //获取tag
        WebUrlEntity webUrlEntity = (WebUrlEntity) v.getTag();

        if (webUrlEntity == null)//tag实体对象
            return;

        //点击了条目
        newsListener.onNewsContentClick(webUrlEntity);
    }
}
