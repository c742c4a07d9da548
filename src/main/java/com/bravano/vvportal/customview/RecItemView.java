/*
 * One item of a recommendation list: inflates a layout with a cover image, a flag icon, a name and
 * an intro text. These child views are public fields, so the caller fills them in directly. The
 * view itself only manages the height of the cover's container, through setCoverGroupH.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;

/**
 * 推荐频道的单个条目：封面、类型标记、名称、简介
 */
public class RecItemView extends LinearLayout {

    /**
     * Public so callers can set the image and text directly; each is looked up once in the
     * constructor.
     */
    public final NetworkImageView iv;
    public final ImageView ivFlag;
    public final TextView tvName;
    public final TextView tvIntro;
    private final View coverGroup;

    public RecItemView(Context context) {
        this(context, null);
    }

    public RecItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.views_rec_item, this, true);
        coverGroup = findViewById(R.id.views_rec_cover_group);
        iv = findViewById(R.id.views_rec_cover);
        ivFlag = findViewById(R.id.views_rec_flag);
        tvName = findViewById(R.id.views_rec_name);
        tvIntro = findViewById(R.id.views_rec_intro);
    }

    // 封面区域高度随封面
    public void setCoverGroupH() {
        setCoverGroupH(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes a height in pixels or a LayoutParams constant such as WRAP_CONTENT or MATCH_PARENT.
     */
    public void setCoverGroupH(int height) {
        ViewGroup.LayoutParams lp = coverGroup.getLayoutParams();
        // An unchanged height is skipped so setLayoutParams does not start another layout pass
        // each time the item is bound.
        if (lp.height != height) {
            lp.height = height;
            coverGroup.setLayoutParams(lp);
        }
    }
}
