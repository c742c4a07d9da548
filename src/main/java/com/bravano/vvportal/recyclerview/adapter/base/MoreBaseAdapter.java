/*
 * Base adapter that reads the series-detail book width and height, in pixels, from the
 * application's resources once at construction, for subclasses to size their items.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;

public abstract class MoreBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //系列更多尺寸
    protected final int w, h;

    public MoreBaseAdapter() {
        final Resources r = VVPApplication.instance.getResources();
        w = r.getDimensionPixelSize(R.dimen.series_detail_book_width);
        h = r.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }
}
