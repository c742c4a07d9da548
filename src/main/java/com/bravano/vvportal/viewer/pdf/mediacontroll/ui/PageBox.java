/*
 * Abstract RelativeLayout base for a view that presents one media entity on a book page. It holds
 * the entity and declares the operations callers use on every such view: binding to the entity,
 * activity, book state and detach flag, link placement, highlighting and blinking, hit testing,
 * clearing, and video pause, resume and stop. Subclasses supply all behaviour; the class itself
 * only passes the context to RelativeLayout.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

public abstract class PageBox extends RelativeLayout {
    /**
     * Public and never assigned here; subclasses or callers set it.
     */
    public MediaBaseEntity mMediaEntity;

    public PageBox(Context context) {
        super(context);
    }

    abstract public void setField(MediaBaseEntity mediaEntity, BookActivity mActivity, ViewerBookState bookState, boolean isViewDetach);

    abstract public void initLink(MediaBaseEntity mediaEntity, BookActivity mActivity, ViewerBookState bookState, boolean isViewDetach, ViewGroup parent);

    abstract public void setQuestionLink();

    abstract public void setLinkPosition();

    abstract public void refreshLinkImage(int h, int viewHeight);

    abstract public void highlightQuestionLink(boolean isTouch);

    abstract public void resetEmbedVideo(int w, int h, boolean isViewUnfold);

    abstract public void startBlink();

    abstract public void stopBlink();

    abstract public boolean checkInLinkRect(float x, float y);

    abstract public void clearLink();

    abstract public void clearViewDetachFlag();

    abstract public void setDraggingStatus(boolean dragging);

    abstract public void suspendVideoAndRecordPosition();

    abstract public void stopOnlineVideo();

    abstract public void resetLinkStyle();

    abstract public void resumeVideo();

    abstract public void pauseVideoMedia();
}
