/*
 * Shows the empty state of a purchase list. While loading, it hides the image and the sorry text
 * and clears the message. Otherwise it picks an icon and message by location and sizes the group
 * from a height supplied through NoPurchaseHeightListener. The non-loading update is posted to a
 * Handler, so it runs after bindModel has returned.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.TextTool;

public class NoPurchaseHolder extends RecyclerView.ViewHolder {
    private View group;
    private ImageView iv;
    private TextView tv;
    private View sorry;
    private Handler mHandler;
    private NoPurchaseHeightListener noPurchaseHeightListener;

    public NoPurchaseHolder(View itemView, NoPurchaseHeightListener noPurchaseHeightListener) {
        super(itemView);
        getViews(itemView);
        // Created in the constructor with no Looper argument, so it posts to the looper of the
        // thread that builds the holder.
        mHandler = new Handler();
        this.noPurchaseHeightListener = noPurchaseHeightListener;
    }

    private void getViews(View itemView) {
        group = itemView.findViewById(R.id.group_my_purchase_no_purchase);
        tv = itemView.findViewById(R.id.tv_my_purchase_no_purchase);
        iv = itemView.findViewById(R.id.iv_my_purchase_no_purchase);
        sorry = itemView.findViewById(R.id.tv_purchase_sorry);
    }

    public void bindModel(final int location, boolean isLoading) {

        final Resources rs = VVPApplication.instance.getResources();

        if (isLoading) {
            iv.setVisibility(View.GONE);
            sorry.setVisibility(View.GONE);
            tv.setText("");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    iv.setVisibility(View.VISIBLE);

                    // Location 0 and any location other than 1 share the same icon but show
                    // different messages. Location 1 has its own icon and message. The sorry text
                    // is made visible in every case.
                    if (location == 0) {
                        iv.setImageResource(R.mipmap.ic_cry);
                        TextTool.setText(tv, rs.getString(R.string.sts_13025));
                        sorry.setVisibility(View.VISIBLE);
                    } else if (location == 1) {
                        iv.setImageResource(R.mipmap.ic_no_msg);
                        TextTool.setText(tv, rs.getString(R.string.sts_15036));
                        sorry.setVisibility(View.VISIBLE);
                    } else {
                        iv.setImageResource(R.mipmap.ic_cry);
                        TextTool.setText(tv, rs.getString(R.string.sts_15035));
                        sorry.setVisibility(View.VISIBLE);
                    }

                    // The cast requires group's layout params to be RecyclerView.LayoutParams. The
                    // height set is 200 less than the value the listener reports, so a reported
                    // 1200 gives 1000.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) group.getLayoutParams();
                    params.height = noPurchaseHeightListener.getNoPurchaseHeight() - 200;
                }
            });
        }
    }

    public interface NoPurchaseHeightListener {
        int getNoPurchaseHeight();
    }
}
