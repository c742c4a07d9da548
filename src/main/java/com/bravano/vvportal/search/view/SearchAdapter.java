/*
 * ListView adapter that renders each SearchListItem as its styled text, the outline title for its
 * page and a "page/total" label. ArrayAdapter is backed by the same list kept in mTexts, and count
 * and lookup read mTexts directly. The total comes from setSearchEndPage, and titles come from
 * scanning the BookMenu list on every bind.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.search.model.SearchListItem;
import com.bravano.vvportal.viewer.pdf.entity.BookMenu;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<SearchListItem> {

    private ArrayList<BookMenu> mOutlines;
    private ArrayList<SearchListItem> mTexts;
    private Context mContext;// 上下文引用
    private LayoutInflater mInflater;// 作用是将xml定义的布局实例化为view
    private int mPageCount;

    private static class ViewHolder {
        TextView result;
        TextView outline;
        TextView pageNo;
    }

    public SearchAdapter(Context context, int resId, ArrayList<SearchListItem> texts, ArrayList<BookMenu> outlines) {
        super(context, resId, texts);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTexts = texts;
        mOutlines = outlines;
    }

    /**
     * Until this is called mPageCount is 0, so page 5 shows as "5/0".
     */
    public void setSearchEndPage(int count) {
        mPageCount = count;
    }

    @Override
    public int getCount() {
        return mTexts.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public SearchListItem getItem(int position) {
        if (mTexts != null) {
            return mTexts.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Holder pattern: a new row is inflated and its three TextViews are looked up once; a
        // recycled row gets them back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the layout params of the XML root are not applied.
            convertView = mInflater.inflate(R.layout.viewer_item_search_result, null);
            holder.result = (TextView) convertView.findViewById(R.id.result);
            holder.outline = (TextView) convertView.findViewById(R.id.outline);
            holder.pageNo = (TextView) convertView.findViewById(R.id.pageNo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchListItem item = getItem(position);
        holder.result.setText(item.getItem());
        holder.outline.setText(getOutline(item.getPageNo()));
        holder.pageNo.setText(item.getPageNo() + "/" + mPageCount);

        return convertView;
    }

    /**
     * Returns the title of the first BookMenu whose menuPage equals pageNo exactly; a missing list
     * or no exact match gives "". Example: outlines on pages 1 and 8 give page 8 its title and
     * page 9 an empty one.
     */
    private String getOutline(int pageNo) {
        if (mOutlines == null)
            return "";
        int outlineCount = mOutlines.size();
        String strOutline = "";
        for (int i = 0; i < outlineCount; i++) {
            BookMenu o = mOutlines.get(i);
            if (o.menuPage == pageNo) {
                strOutline = o.menuValue;
                break;
            }
        }
        return strOutline;
    }
}
