/*
 * Loads a book's subtitle file and parses it as SRT into a VVPSubtitle on a background thread,
 * then reports it to a callback on the main thread. doInBackground locates the file, gets a
 * decoded copy through FileUtil and feeds it line by line to parseSRT, which appends one
 * VVPSubtitleModel per cue. The result and a completion flag are kept so a callback set after the
 * task finished still receives it through setCallback.
 */
package com.bravano.vvportal.viewer.video;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitle;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseSubtitleTask extends AsyncTask<Void, Void, VVPSubtitle> {

    public interface ParseSubtitleCallback {
        void onSubtitleParseFinish(int bookId, String url, VVPSubtitle subtitle);
    }

    private final int bookId;
    private final String url;
    private boolean isComplete;
    private VVPSubtitle subtitles;
    private ParseSubtitleCallback callback;

    public ParseSubtitleTask(int bookId, String url, ParseSubtitleCallback callback) {
        this.callback = callback;
        this.bookId = bookId;
        this.url = url;
    }

    @Override
    protected VVPSubtitle doInBackground(Void... params) {
        return getVvpSubtitles();
    }

    private VVPSubtitle getVvpSubtitles() {
        // Created before the try so a subtitle is always returned: empty if the file is missing or
        // no decoded path comes back, and holding the cues parsed so far if an exception is caught
        // and logged.
        VVPSubtitle subtitle = new VVPSubtitle(bookId, 0, url);
        BufferedReader br = null;
        try {
            File file = FileTool.getSubtitleFile(bookId, url);

            if (file != null && file.exists()) {
                // 字幕解密密钥编码（占位）
                int[] code = new int[]{
                        0
                };
                String pwd = DemoTool.socialEIrelia(code);
                String path = FileUtil.getCacheFilePathAndDecode(bookId, file.getAbsolutePath(), pwd);
                if (path != null) {
                    br = new BufferedReader(new FileReader(path));
                    parseSRT(subtitle, br);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return subtitle;
    }

    @Override
    protected void onPostExecute(VVPSubtitle subtitles) {
        // Stored so setCallback can deliver the result later; AsyncTask calls onCancelled instead
        // of this method for a cancelled task, so a cancelled task never notifies.
        this.subtitles = subtitles;
        isComplete = true;
        notifyTaskComplete();
    }

    public void setCallback(ParseSubtitleCallback callback) {
        this.callback = callback;

        // If parsing already finished, the new callback is notified at once; otherwise it waits
        // for onPostExecute.
        if (isComplete) {
            notifyTaskComplete();
        }
    }

    private void notifyTaskComplete() {
        if (callback == null) return;
        if (subtitles == null) return;

        callback.onSubtitleParseFinish(bookId, url, subtitles);
    }

    private void parseSRT(VVPSubtitle vvpSubtitle, BufferedReader br) throws IOException {
        // Matches a cue timing line such as 00:01:02,500 --> 00:01:05,000; groups 1-4 hold the
        // start time and groups 5-8 the end time.
        Pattern timeMatcher = Pattern.compile("^(\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3}) --> (\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3})$");
        Matcher m;

        // -1 marks that no timing line has been seen for the current cue, so text without a timing
        // line is never saved.
        int sliceStartMillis = -1;
        int sliceEndMillis = -1;
        StringBuilder sliceText = new StringBuilder();

        int hours = 0, minutes = 0, seconds = 0, milliSeconds = 0;
        String line;

        while ((line = br.readLine()) != null && !isCancelled()) {
            m = timeMatcher.matcher(line);
            if (m.find()) {
                if (m.groupCount() == 8) {
                    hours = Integer.parseInt(m.group(1));
                    minutes = Integer.parseInt(m.group(2));
                    seconds = Integer.parseInt(m.group(3));
                    milliSeconds = Integer.parseInt(m.group(4));
                    // Example: 00:01:02,500 gives 500 + 2*1000 + 1*60000 + 0*3600000 = 62500 ms.
                    sliceStartMillis = milliSeconds + seconds * 1000 + minutes * 60000 + hours * 3600000;

                    hours = Integer.parseInt(m.group(5));
                    minutes = Integer.parseInt(m.group(6));
                    seconds = Integer.parseInt(m.group(7));
                    milliSeconds = Integer.parseInt(m.group(8));
                    sliceEndMillis = milliSeconds + seconds * 1000 + minutes * 60000 + hours * 3600000;
                }
            } else if (Pattern.matches("^\\d+$", line)) {
                // Cue sequence numbers are skipped; any line made only of digits is skipped the
                // same way.
                continue;
            } else if (TextUtils.isEmpty(line)) {
                // A blank line ends a cue; it is saved only with both times set and some text, so
                // extra blank lines add nothing.
                if (sliceStartMillis != -1 && sliceEndMillis != -1 && sliceText.length() > 0) {
                    // Removes the newline appended after the last text line, so lines Hello and
                    // World become Hello\nWorld.
                    sliceText.deleteCharAt(sliceText.length() - 1);
                    // The current list size becomes the new cue's index, numbering cues 0, 1, 2 in
                    // file order.
                    int total = vvpSubtitle.mVVPSubtitleModelList.size();
                    vvpSubtitle.mVVPSubtitleModelList.add(new VVPSubtitleModel(total, sliceStartMillis, sliceEndMillis, sliceText.toString()));
                }

                if (sliceText.length() > 0) {
                    sliceText.delete(0, sliceText.length());
                }

                sliceStartMillis = -1;
                sliceEndMillis = -1;
            } else {
                // Any other line, including one of only spaces, is cue text; the appended newline
                // keeps multi-line cues apart.
                sliceText.append(line);
                sliceText.append("\n");
            }

            if (isCancelled()) {
                // Returning here drops the cue still being collected, so a cancelled parse keeps
                // only cues already completed.
                return;
            }
        }

        // 文件末尾没有空行时，保存最后一条字幕
        if (!isCancelled() && sliceStartMillis != -1 && sliceEndMillis != -1 && sliceText.length() > 0) {
            sliceText.deleteCharAt(sliceText.length() - 1);
            int total = vvpSubtitle.mVVPSubtitleModelList.size();
            vvpSubtitle.mVVPSubtitleModelList.add(new VVPSubtitleModel(total, sliceStartMillis, sliceEndMillis, sliceText.toString()));
        }
    }
}
