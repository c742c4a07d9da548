/*
 * Fetches the subtitle entry for position pos off the main thread. doInBackground calls
 * SubtitleWorker.getSubtitleByPosForce with the stored subtitle and position, and AsyncTask then
 * passes the result to onPostExecute on the main thread, which forwards it to the listener.
 */
package com.bravano.vvportal.viewer.video;

import android.os.AsyncTask;

import com.bravano.vvportal.multimedia.subtitle.SubtitleWorker;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitle;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;

public class GetSubtitleTask extends AsyncTask<Void, Void, VVPSubtitleModel> {

    private OnGetSubtitleListener listener;
    private final VVPSubtitle subtitle;
    private final int pos;

    public GetSubtitleTask(VVPSubtitle subtitle, int pos, OnGetSubtitleListener listener) {
        this.subtitle = subtitle;
        this.pos = pos;
        this.listener = listener;
    }

    @Override
    protected VVPSubtitleModel doInBackground(Void... params) {
        return SubtitleWorker.getSubtitleByPosForce(subtitle, pos);
    }

    @Override
    protected void onPostExecute(VVPSubtitleModel vvpSubtitleModel) {
        // With no listener the result is simply discarded.
        if (listener != null) {
            listener.onGetSubtitle(vvpSubtitleModel);
        }
    }

    public interface OnGetSubtitleListener {
        void onGetSubtitle(VVPSubtitleModel vvpSubtitleModel);
    }
}
