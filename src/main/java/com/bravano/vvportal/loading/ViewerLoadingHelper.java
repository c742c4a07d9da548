/*
 * Posts a FinishLoadViewEvent carrying the book type to the default EventBus for its subscribers.
 */
package com.bravano.vvportal.loading;

import com.bravano.vvportal.loading.event.FinishLoadViewEvent;

import org.greenrobot.eventbus.EventBus;

public class ViewerLoadingHelper {

    public static void finishLoadingNotOpenBook(int bookType) {
        EventBus.getDefault().post(new FinishLoadViewEvent(bookType));
    }
}
