/*
 * Fills the baby header row of a RecyclerView from the application-wide BabyInfo and turns its two
 * buttons into EventBus triggers. The constructor only looks the views up. onBindModel must be
 * called afterwards to show the avatar, name and month text and to attach the click listeners, and
 * it does nothing while no BabyInfo is loaded.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.event.ShowBabyAbilibtyFragEvent;
import com.bravano.vvportal.baby.event.ShowBabyGRFragEvent;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.UITool;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class BabyHeadHolder extends RecyclerView.ViewHolder {
    private ImageView ivAbility;
    private View btnAbility;
    private ImageView ivBabyGrowth;
    private View btnBabyGrowth;
    private TextView tvBabyMonth;
    private TextView tvBabyName;
    private CircleImageView ivBaby;

    public BabyHeadHolder(View view) {
        super(view);
        getViews(view);
    }

    private void getViews(View view) {
        ivAbility = view.findViewById(R.id.iv_baby_ability);
        btnAbility = view.findViewById(R.id.btn_baby_ability);

        ivBabyGrowth = view.findViewById(R.id.iv_baby_growth);
        btnBabyGrowth = view.findViewById(R.id.btn_baby_growth);

        tvBabyMonth = view.findViewById(R.id.tv_rec_baby_month);
        tvBabyName = view.findViewById(R.id.tv_rec_baby_name);

        ivBaby = view.findViewById(R.id.iv_rec_baby);
    }

    public void onBindModel() {
        // With no BabyInfo loaded, the views keep whatever an earlier bind left in them and no
        // listeners are attached.
        if (VVPApplication.instance.babyInfo == null)
            return;

        BabyInfo babyInfo = VVPApplication.instance.babyInfo;

        // Any sex value other than BOY, including an unset one, gets the girl icon.
        int icon = babyInfo.isBoy() ? R.mipmap.ic_baby_boy : R.mipmap.ic_baby_girl;
        String url = ImageUtil.getUserHeadUrl();
        ImageUtil.loadImageWithUrl(icon, ivBaby, ivBaby, url);
        tvBabyName.setText(babyInfo.nickName);

        // Full-month babies (37 or more gestation weeks) and all others use different format
        // strings, and both are filled with realMonth.
        if (babyInfo.isFullMonth()) {
            tvBabyMonth.setText(VVPApplication.instance.getString(R.string.baby_month_normal, babyInfo.realMonth));
        } else {
            tvBabyMonth.setText(VVPApplication.instance.getString(R.string.baby_month, babyInfo.realMonth));
        }

        ViewHelper.setViewElevationBaby(btnBabyGrowth);

        ViewHelper.setViewElevationBaby(btnAbility);
        // Listeners are replaced on every bind. When UITool.quickClick() returns true the tap is
        // dropped, so a rapid repeat posts no second event.
        btnBabyGrowth.setOnClickListener(v -> {
            if (UITool.quickClick()) return;

            EventBus.getDefault().post(new ShowBabyGRFragEvent());
        });

        btnAbility.setOnClickListener(v -> {
            if (UITool.quickClick()) return;

            EventBus.getDefault().post(new ShowBabyAbilibtyFragEvent());
        });
    }
}
