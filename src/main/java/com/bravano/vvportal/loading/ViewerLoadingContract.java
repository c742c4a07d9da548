/*
 * Pairs the View and Presenter interfaces of the viewer loading screen. The presenter checks a
 * DownloadInfo before a book is opened, or handles the case where it is not. The view shows book
 * progress, reports loading errors, finishes itself or starts the viewer activity.
 */
package com.bravano.vvportal.loading;

import android.content.Intent;
import android.view.WindowManager;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

public class ViewerLoadingContract {
    public interface View extends BaseView<Presenter> {
        void setBookProgressBar(int max, int progress);

        boolean getOpenMediaPlaylist();

        int getLessonId();

        void showLoadingErrToast();

        WindowManager windowManager();

        void finishLoadingActivity();

        void startViewerActivity(Intent intent, int from);
    }

    public interface Presenter extends BasePresenter {
        void openBookCheck(DownloadInfo downloadInfo, boolean isFromPersonal, boolean isOpenMediaPlaylist);

        void notOpenBook(DownloadInfo downloadInfo);

        /**
         * setLoadingActivity and isLoadingActivity form a set/get pair for one presenter flag.
         */
        void setLoadingActivity(boolean isDone);

        boolean isLoadingActivity();
    }
}
