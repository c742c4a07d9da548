/*
 * Supplies the pages of an EPUB pager from a shared ViewerEPubState: one fragment per chapter,
 * plus one trailing page when shidu is set. Apart from getItem and getCount, every override only
 * delegates to the parent adapter.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;

public class EPubXPagerAdapter extends VVPBaseStatePagerAdapter {
    private ViewerEPubState mEpubState;
    private final boolean mSwitchDraw;
    private int mChapterSum = 0;

    public EPubXPagerAdapter(FragmentManager fm, ViewerEPubState state, int count, boolean switchDraw) {
        super(fm);

        mSwitchDraw = switchDraw;
        mEpubState = state;

        // The page count is fixed here. For example, count 5 with shidu true gives 6 pages, at
        // positions 0 to 5.
        mChapterSum = mEpubState.shidu ? count + 1 : count;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are zero-based and chapters one-based. With mChapterSum 6 and shidu true,
        // positions 0 to 4 give chapters 1 to 5, and position 5 gives chapterNum 6, which returns
        // TrailPageFragment. shidu is read live here but was fixed into the count at construction,
        // so the two agree only while shidu keeps that value.
        int chapterNum = position + 1;

        return (mEpubState.shidu && chapterNum == mChapterSum) ?
                TrailPageFragment.newInstance(mEpubState) :
                EPubXPageFragment.newInstance(mEpubState, mSwitchDraw, chapterNum);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public int getCount() {
        return mChapterSum;
    }
}
