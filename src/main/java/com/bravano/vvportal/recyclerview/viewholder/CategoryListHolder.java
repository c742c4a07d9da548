/*
 * Shows a category title and count above a grid of child category tags, and turns clicks into
 * open-more requests. bindModel stores the category and channel, sets the title and count, and
 * rebuilds the grid with three tags per row on phones or six on pads. Title, count and each child
 * tag all route through one onClick. It tells them apart by view id and, for tags, by the child
 * stored in the view tag.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

public class CategoryListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final StoreOpenMoreListener mStoreOpenMoreListener;
    private final LayoutInflater inflater;

    private Category category;
    private Channel channel;

    private TextView tvTitle, tvCount;
    private LinearLayout llCategoryChild;

    /**
     * Copies of the bound category's id and name used in the open-more requests.
     */
    private int categoryId;
    private String categoryName;

    public CategoryListHolder(View itemView, LayoutInflater inflater, StoreOpenMoreListener storeOpenMoreListener) {
        super(itemView);
        this.inflater = inflater;
        llCategoryChild = itemView.findViewById(R.id.ll_discover_category_child);

        getView(itemView);

        tvCount.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        mStoreOpenMoreListener = storeOpenMoreListener;
    }

    private void getView(View itemView) {
        tvTitle = itemView.findViewById(R.id.tv_discover_category_title);
        tvCount = itemView.findViewById(R.id.tv_discover_category_count);
    }

    /**
     * setCategoryNameCount reads categoryName, so the fields must be set before it is called.
     */
    public void bindModel(Category category, Channel channel) {
        this.channel = channel;
        this.category = category;
        categoryId = category.id;
        categoryName = category.name;
        setCategoryNameCount(category);
        generateChild(category);
    }

    /**
     * Builds rows of tags for the child list. For example, 7 children with 3 per row give 7 % 3 =
     * 1, so 7 / 3 + 1 = 3 rows and 9 cells. The last two cells get no child and stay as empty
     * placeholders, so the last row keeps the same cell widths.
     */
    private void generateChild(Category category) {
        //生成子分类
        LinearLayout ll;
        int childSize = category.childList.size();
        //每行标签数量
        int tagSize = 3;
        if (DimensionTool.isPad()) tagSize = 6;
        //标签行数量
        int rowSize = (childSize % tagSize == 0) ? (childSize / tagSize) : (childSize / tagSize + 1);

        // Old rows are removed first because the holder is recycled; without this, rows from
        // earlier categories would pile up.
        llCategoryChild.removeAllViews();
        if (childSize == 0) {
            return;
        }
        for (int i = 0; i < rowSize; i++) {
            //添加一行LinearLayout
            ll = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);

            for (int j = 0; j < tagSize; j++) {
                //获得子标签
                int targetIndex = i * tagSize + j;
                CategoryChild child = null;
                if (targetIndex < childSize) {
                    child = category.childList.get(targetIndex);
                }

                View childView = inflater.inflate(R.layout.item_discover_category_child, null);
                // Weight 1 gives every cell an equal share of the row, empty cells included.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) VVPApplication.instance.getResources().getDimension(R.dimen.category_item_height), 1);
                ll.addView(childView, lp);

                // 更新子标签
                setChildView(childView, child);
            }
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llCategoryChild.addView(ll, lp);
        }
    }

    private void setCategoryNameCount(Category category) {
        TextTool.setText(tvTitle, categoryName);

        // A count of zero hides the count view, which also removes it as a click target.
        if (category.openCount == 0) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.valueOf(category.openCount));
        }
    }

    /**
     * A null child leaves the inflated cell empty and unclickable, so onClick never sees a cell
     * without a tag.
     */
    private void setChildView(View childView, CategoryChild child) {
        if (child != null) {
            childView.setOnClickListener(this);
            // The child is kept on the view so onClick can read it back without an index.
            childView.setTag(R.id.child_category_id, child);
            TextTool.setText((TextView) childView.findViewById(R.id.tv_discover_category_child_name), child.name);
            TextTool.setText((TextView) childView.findViewById(R.id.tv_discover_category_child_count), String.valueOf(child.openCount));
        }
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) {
            return;
        }

        if (v.getId() == R.id.tv_discover_category_count) {
            // Count and title send the same request except for the mode: 1 for the count and 2 for
            // the title.
            mStoreOpenMoreListener.storeOpenMore(categoryId, "", category.companyId, category.companyIdentifier, 1, categoryName, channel);
        } else if (v.getId() == R.id.tv_discover_category_title) {
            mStoreOpenMoreListener.storeOpenMore(categoryId, "", category.companyId, category.companyIdentifier, 2, categoryName, channel);
        } else {
            // Any other clicked view is a child tag; its request uses the child's own id, company
            // and name with mode 1.
            CategoryChild tag = (CategoryChild) v.getTag(R.id.child_category_id);
            mStoreOpenMoreListener.storeOpenMore(tag.id, "", tag.companyId, tag.companyIdentifier, 1, tag.name, channel);
        }
    }
}
