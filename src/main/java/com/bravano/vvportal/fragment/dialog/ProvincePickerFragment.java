/*
 * Shows a vertical list of province names from a string-array resource and displays the current
 * choice in a text view above it. The initial choice comes from saved state, or else from the
 * member's province number, or else the first entry. Tapping a row only changes the displayed
 * name. Only the finish button posts a ProvincePickedEvent on the default EventBus, carrying the
 * shown name and the caller's type, and then dismisses. Tapping the root view dismisses without
 * posting anything.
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
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.ProvinceItemAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

public class ProvincePickerFragment extends VVPBaseDialogFragment implements View.OnClickListener, ProvinceHolder.OnProvinceItemClickListener {
    /**
     * Argument key for the caller's type; newInstance writes it and onCreate reads it back.
     */
    private static final String KEY_TYPE = "KEY_TYPE";
    /**
     * These type values are copied unchanged into the posted event; this class never branches on
     * them.
     */
    public static final int TYPE_MEMBER_INFO = 1;
    public static final int TYPE_BABY_INFO = 2;
    private Activity mActivity;
    private TextView btnFinish;
    private TextView tvProvince;
    private RecyclerView rv;
    private String[] provinces;
    private int type;

    public ProvincePickerFragment() {}

    public static ProvincePickerFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        ProvincePickerFragment fragment = new ProvincePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The activity is held as the Context for the layout manager and adapter built in
        // setViews, and onDetach clears it.
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        Bundle b = getArguments();
        if (b != null) {
            // If the arguments are missing, type keeps its default of 0, which matches neither
            // TYPE_ constant.
            type = b.getInt(KEY_TYPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getViews must run before setViews and setListeners, because both read the view fields it
        // fills.
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.dialog_province_picker, container, false);
        getViews(v);
        setViews(savedInstanceState);
        setListeners();
        // A tap on the root view closes the dialog without posting an event, so it works as a
        // cancel.
        v.setOnClickListener((view) -> dismissAllowingStateLoss());
        return v;
    }

    private void setViews(Bundle savedInstanceState) {
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(llm);
        String selectedProvince;
        provinces = getResources().getStringArray(R.array.province);
        ProvinceItemAdapter adapter = new ProvinceItemAdapter(mActivity, provinces, this, false);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);
        if (savedInstanceState != null) {
            selectedProvince = savedInstanceState.getString("data");
        } else {
            // member.province is treated as 1-based. With three entries, province 3 picks
            // provinces[2], while 0 or 4 fails this check and falls back to provinces[0].
            if (VVPApplication.instance.member.province - 1 >= 0 && VVPApplication.instance.member.province - 1 < provinces.length) {
                selectedProvince = provinces[VVPApplication.instance.member.province - 1];
            } else {
                selectedProvince = provinces[0];
            }
        }
        // A restored name can be null or empty, and then the text view keeps whatever the layout
        // gave it.
        if (!TextUtils.isEmpty(selectedProvince)) {
            TextTool.setText(tvProvince, selectedProvince);
        }
        final String p = selectedProvince;
        // The scroll is posted so that it runs after the list has been attached and laid out.
        // Every entry equal to p triggers a scroll, and a restored name that is not in the array
        // scrolls nowhere.
        rv.post(() -> {
            for (int i = 0; i < provinces.length; i++) {
                if (provinces[i].equals(p)) {
                    rv.scrollToPosition(i + 1);
                }
            }
        });
    }

    private void setListeners() {
        btnFinish.setOnClickListener(this);
    }

    private void getViews(View v) {
        btnFinish = v.findViewById(R.id.tv_province_picker_title);
        tvProvince = v.findViewById(R.id.tv_province_picker_province);
        rv = v.findViewById(R.id.rv_province_picker);
    }

    @Override
    public void onClick(View v) {
        // When UITool.quickClick() reports true the tap is dropped, so the event is not posted
        // twice.
        if (UITool.quickClick()) {
            return;
        }
        // The name sent is whatever tvProvince shows right now: the initial choice or the last row
        // tapped.
        EventBus.getDefault().post(new ProvincePickedEvent(tvProvince.getText().toString(), type));
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "data" must match the one read in setViews, so the displayed choice survives
        // recreation.
        outState.putString("data", tvProvince.getText().toString());
    }

    @Override
    public void onProvinceItemClick(String content, String tag) {
        // The tag argument is ignored; only the row's text is used.
        TextTool.setText(tvProvince, content);
    }
}
