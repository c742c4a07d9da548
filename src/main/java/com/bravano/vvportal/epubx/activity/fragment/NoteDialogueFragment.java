/*
 * Shows a three-button dialog for one note and turns the choice into an EventBus event. Jump posts
 * JumpNoteEvent with the chapter and tag, delete posts DeleteNoteEvent with the list position as
 * well, and cancel posts nothing. The values travel through the fragment arguments set by
 * newInstance and are read back in onCreate, and every button closes the dialog after at most one
 * post.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.epubx.event.DeleteNoteEvent;
import com.bravano.vvportal.epubx.event.JumpNoteEvent;
import com.bravano.vvportal.util.DialogTool;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记列表中点击笔记后的选择框：跳到笔记所在处 / 删除笔记
 */
public class NoteDialogueFragment extends VVPBaseDialogFragment implements View.OnClickListener {

    private int mChapterNum;
    private String mNoteTag;
    private int mPosition;

    /**
     * The only path that supplies chapter, tag and position; the keys written here must match the
     * ones onCreate reads back.
     */
    public static NoteDialogueFragment newInstance(int chapterNum, String tag, int pos) {
        NoteDialogueFragment fragment = new NoteDialogueFragment();
        Bundle args = new Bundle();
        args.putInt("chapterNum", chapterNum);
        args.putString("tag", tag);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, or the style does not take effect.
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle args = getArguments();
        mChapterNum = args.getInt("chapterNum");
        mNoteTag = args.getString("tag");
        mPosition = args.getInt("pos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_note_dialogue, container, false);
        view.findViewById(R.id.btn_epubx_note_jump).setOnClickListener(this);
        view.findViewById(R.id.btn_epubx_note_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_epubx_note_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_epubx_note_jump) {
            EventBus.getDefault().post(new JumpNoteEvent(mChapterNum, mNoteTag));
        } else if (id == R.id.btn_epubx_note_delete) {
            EventBus.getDefault().post(new DeleteNoteEvent(mChapterNum, mNoteTag, mPosition));
        }
        // Reached by all three buttons; the state-loss variant lets the dialog close even when the
        // host's state has already been saved.
        dismissAllowingStateLoss();
    }
}
