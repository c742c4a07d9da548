/*
 * Gives a ViewPager a page-turn look. The page at [-1,0] keeps its scroll movement and slides
 * away, the page at (0,1] is shifted back by its own scroll so it stays still beneath, and pages
 * further out are hidden. One registered listener hears the moving page's offset.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BookPageTransformer implements ViewPager.PageTransformer {
    private static final boolean TURN_PAGE_MOVE = true;
    private PageMoveListener observer;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) {//[-1,0]
            page.setAlpha(1);
            page.setTranslationX(0);

            if (TURN_PAGE_MOVE && observer != null) {
                if (position == -1 || position == 0) {
                    observer.onPageEndMove();
                } else {
                    // Width 1000 at position -0.3 reports -300.
                    observer.onPageMoving(page, pageWidth * position);
                }
            }
        } else if (position <= 1) {//(0,1]
            page.setAlpha(1);
            page.setTranslationX(pageWidth * -position);
        } else {
            page.setAlpha(0);
        }
    }

    public interface PageMoveListener{
        void onPageMoving(View currentPageView, float offset);
        void onPageEndMove();
    }

    public void registerPageMoveObserver(PageMoveListener o) {
        observer = o;
    }
}
