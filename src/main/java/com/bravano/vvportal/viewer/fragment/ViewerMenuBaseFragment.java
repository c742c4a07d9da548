/*
 * Base for viewer menu dialogs that page through content in a ViewPager: setPager configures page
 * caching, spacing and a slower scroller, then attaches the adapter and jumps to a start page. Two
 * static flags are shared by every instance and track whether the dialog was really closed.
 * onCreate clears isDismiss, onSaveInstanceState sets isSaveState, and onResume clears it again.
 * onDismiss sets isDismiss only when no state save came first, so a dismissal caused by rotation
 * or backgrounding is not counted as a close.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.VVPBasePagerAdapter;
import com.bravano.vvportal.viewpager.VVPPagerScroller;

import java.lang.reflect.Field;

public abstract class ViewerMenuBaseFragment extends VVPBaseDialogFragment {
    protected ViewPager pager;

    protected VVPPagerScroller mScroller;
    // 是否手动dismiss
    public static boolean isDismiss = true;
// 是否保存状态
    public static boolean isSaveState = false;

    protected void setPager(VVPBasePagerAdapter adapter, int startPageIndex){
        // ViewPager设置缓存页去的个数,默认是1,缓存大小是屏幕左右各一页
        pager.setOffscreenPageLimit(2);
        // ViewPager设置页与页之间的间隔
        int pagerMargin = (int) getResources().getDimension(R.dimen.viewer_menu_pager_margin);
        pager.setPageMargin(pagerMargin);
        // 加速度动画
        initViewPagerScroll();
        // The custom scroller is installed before the adapter and current item are set, so later
        // page changes use it.
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPageIndex);
    }

    protected void initViewPagerScroll() {
        try {
            // Swaps ViewPager's private mScroller field by reflection; if the field is missing or
            // inaccessible, the exception is only printed and the pager keeps its default
            // scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            mScroller = new VVPPagerScroller(pager.getContext());
            mField.set(pager, mScroller);
            // This is the same object the pager now holds, so setting the duration after
            // installation still takes effect; the value is 400 ms.
            mScroller.mScrollDuration = 400;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDismiss = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isSaveState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isSaveState = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // 横竖屏转换时/app切到后台时 isSaveState = true
        if(!isSaveState){
            isDismiss = true;
        }
        isSaveState = false;
    }
}
