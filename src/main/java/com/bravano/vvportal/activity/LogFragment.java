/*
 * Shows the application log in a scrolling text view. When the view is created, LogTool's log file
 * is read on a background executor and the whole text is posted back to the UI thread. After that,
 * the fragment listens on the default EventBus for LogEvent posts, which append one line or, with
 * a null message, clear both the view and the file. Registration happens in onCreateView and is
 * undone in onDestroyView, so events arrive only while the view exists.
 */
package com.bravano.vvportal.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.logs.LogTool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 测试页面：显示应用日志（LogTool 的日志文件），LogEvent 追加一条日志，内容为 null 时清空
 */
public class LogFragment extends VVPBaseFragment {

    private TextView tvLog;
    private ScrollView svLog;

    public static LogFragment newInstance() {
        return new LogFragment();
    }

    /**
     * Posted on the default EventBus: a null msg means clear, an empty string is ignored, and any
     * other text is appended as one line.
     */
    public static class LogEvent {
        public final String msg;

        public LogEvent(String msg) {
            this.msg = msg;
        }
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_log, container, false);
        tvLog = v.findViewById(R.id.tv_log);
        svLog = v.findViewById(R.id.sv_log);
        readLogFile();
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void readLogFile() {
        // Runs off the UI thread and rebuilds each line with a trailing newline. A missing file
        // gives empty text, and a read error is logged and keeps what was read so far.
        VVPApplication.instance.executorService.execute(() -> {
            StringBuilder sb = new StringBuilder();
            if (LogTool.file != null && LogTool.file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(LogTool.file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                } catch (IOException e) {
                    LogTool.error(e);
                }
            }
            if (tvLog != null) {
                // Views may only be changed on the UI thread, so the finished text is handed over
                // through the text view's post.
                tvLog.post(() -> {
                    if (tvLog != null) {
                        tvLog.setText(sb.toString());
                        scrollToBottom();
                    }
                });
            }
        });
    }

    private void scrollToBottom() {
        // Posted so the scroll runs after the new text has been laid out; scrolling at once could
        // stop at the old content height.
        svLog.post(() -> svLog.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the view can be changed directly even when the
     * event is posted from a worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogPush(LogEvent event) {
        if (tvLog == null) return;
        if (event.msg == null) {
            // 清空日志
            tvLog.setText("");
            LogTool.clearLogFile();
        } else if (!TextUtils.isEmpty(event.msg)) {
            tvLog.append(event.msg + "\n");
            scrollToBottom();
        }
    }
}
