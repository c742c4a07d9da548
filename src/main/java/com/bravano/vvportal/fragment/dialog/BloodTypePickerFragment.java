/*
 * Dialog that lets the user pick one of four blood types and publishes the choice on the default
 * EventBus. newInstance stores the initial value and a type code in the arguments. onCreate
 * restores the value, from saved state after recreation and otherwise from the arguments.
 * onCreateView fills a list and a label. Tapping a list row only updates the label and its tag.
 * Tapping the finish view posts a BloodPickedEvent with the label text, the tag and the type, then
 * dismisses.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.ProvinceItemAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

public class BloodTypePickerFragment extends VVPBaseDialogFragment
        implements View.OnClickListener, ProvinceHolder.OnProvinceItemClickListener {
    public static final int TYPE_MEMBER_INFO = 1;
    public static final int TYPE_BABY_INFO = 2;

    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_DATA = "KEY_DATA";

    /**
     * Caller-supplied code copied into every BloodPickedEvent so receivers can tell which screen
     * asked; TYPE_MEMBER_INFO and TYPE_BABY_INFO are the defined values.
     */
    private int type;
    /**
     * Raw blood type value such as "A". It is never empty after onCreate.
     */
    private String bloodType;
    /**
     * Row values shown by the adapter. A row click reports its display text and tag back through
     * onProvinceItemClick.
     */
    private String[] dataSource = {"A", "B", "AB", "O"};

    private TextView btnFinish;
    private TextView tvLabel;
    private RecyclerView rv;

    private Activity mActivity;

    public static BloodTypePickerFragment newInstance(String data, int type) {
        Bundle data1 = new Bundle();
        data1.putInt(KEY_TYPE, type);
        data1.putString(KEY_DATA, data);

        BloodTypePickerFragment b = new BloodTypePickerFragment();
        b.setArguments(data1);
        return b;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tag, not the label text, because onCreate reads KEY_DATA back as the raw blood
        // type. After a row click the tag holds whatever the row supplied.
        outState.putString(KEY_DATA, (String) tvLabel.getTag());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        Bundle b = getArguments();

        if (b != null) {
            type = b.getInt(KEY_TYPE);

            // A saved state takes priority over the arguments, so a selection made before rotation
            // survives recreation.
            if (savedInstanceState == null) {
                bloodType = b.getString(KEY_DATA);
            } else {
                bloodType = savedInstanceState.getString(KEY_DATA);
            }
        }

        // A missing or empty value falls back to "A", so the label and tag always get a value in
        // setViews.
        if (TextUtils.isEmpty(bloodType)) {
            bloodType = "A";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View view = inflater.inflate(R.layout.dialog_province_picker, container, false);
        getViews(view);
        setViews(savedInstanceState);
        setListeners();
        // Taps on the root view, outside the inner controls, close the dialog without posting
        // anything.
        view.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    private void setViews(Bundle savedInstanceState) {
        rv.setHasFixedSize(true);
        int height = getResources().getDimensionPixelSize(R.dimen.blood_picker_height);
        // Fixes the list height from a dimension resource, so the reused picker layout fits four
        // rows.
        rv.getLayoutParams().height = height;

        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        ProvinceItemAdapter mAdapter = new ProvinceItemAdapter(mActivity, dataSource, this, true);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(mAdapter);

        String text = getBloodText();

        // The label's tag starts as the raw value and the label shows the formatted text; onClick
        // posts both.
        if (!TextUtils.isEmpty(bloodType)) {
            TextTool.setText(tvLabel, text);
            tvLabel.setTag(bloodType);
        }

        // Posted so the scroll runs after the RecyclerView has been laid out. It scrolls to
        // position i + 1 for any entry equal to the formatted label text.
        rv.post(() -> {
            for (int i = 0; i < dataSource.length; i++) {
                if (dataSource[i].equals(text)) {
                    rv.scrollToPosition(i + 1);
                }
            }
        });
    }

    private String getBloodText() {
        // Formats the raw value through a string resource. For example "AB" becomes the resource's
        // pattern filled with "AB".
        return getString(R.string.baby_info_blood, bloodType);
    }

    private void setListeners() {
        btnFinish.setOnClickListener(this);
    }

    private void getViews(View view) {
        btnFinish = (TextView) view.findViewById(R.id.tv_province_picker_title);
        tvLabel = (TextView) view.findViewById(R.id.tv_province_picker_province);
        rv = (RecyclerView) view.findViewById(R.id.rv_province_picker);
    }

    @Override
    public void onClick(View v) {
        // Debounces rapid taps so at most one event is posted per quick burst.
        if (UITool.quickClick()) {
            return;
        }
        String tag = (String) tvLabel.getTag();
        EventBus.getDefault().post(new BloodPickedEvent(tvLabel.getText().toString(), tag, type));
        dismissAllowingStateLoss();
    }

    @Override
    public void onProvinceItemClick(String text, String tag) {
        TextTool.setText(tvLabel, text);
        tvLabel.setTag(tag);
    }
}
