/*
 * Shows a group's name, description and two intro texts. The group comes from the arguments at
 * creation and can later be replaced through refreshGroup, which redraws only while the view
 * exists. showGroup writes the fields and hides any of the three optional text views whose value
 * is empty.
 */
package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;

/**
 * 组合详情的简介页：名称、描述和介绍
 */
public class GroupDetailInfoFragment extends VVPBaseFragment {

    private static final String KEY_GROUP = "KEY_GROUP";

    private MicroLibGroup group;
    private TextView tvName, tvDesc, tvIntr1, tvIntr2;

    public static GroupDetailInfoFragment newInstance(MicroLibGroup group) {
        GroupDetailInfoFragment fragment = new GroupDetailInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing from the host is needed, so the attach hook does nothing.
     */
    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) group = (MicroLibGroup) getArguments().getSerializable(KEY_GROUP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_detail_info, container, false);
        tvName = v.findViewById(R.id.tv_group_detail_info_name);
        tvDesc = v.findViewById(R.id.tv_group_detail_info_desc);
        tvIntr1 = v.findViewById(R.id.tv_group_detail_info_intr1);
        tvIntr2 = v.findViewById(R.id.tv_group_detail_info_intr2);
        showGroup();
        return v;
    }

    /**
     * 取得组合详情后更新
     */
    public void refreshGroup(MicroLibGroup group) {
        this.group = group;
        // Before the view exists the TextView fields are still null, so only the group is stored;
        // onCreateView shows it later.
        if (getView() != null) showGroup();
    }

    private void showGroup() {
        // With no group, the views keep their inflated contents.
        if (group == null) return;
        // The name is set even when empty, while the other three fields hide when empty.
        tvName.setText(group.groupName);
        setText(tvDesc, group.groupDescription);
        setText(tvIntr1, group.intr1);
        setText(tvIntr2, group.intr2);
    }

    private void setText(TextView tv, String text) {
        // Null and empty strings both hide the view, so no blank block takes up space.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tv.setText(text);
    }
}
