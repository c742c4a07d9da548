/*
 * Reads subtitle files for a book's lesson and turns them into models: LRC files into a VVPLrc of
 * timed lines, and SRT files into a VVPSubtitle of start/end cues. It also looks up the line or
 * cue for a playback position. Both file readers find the stored file via FileTool and get a
 * decoded cached copy from FileUtil using a key built from KEY_SOURCE. They then parse that copy
 * line by line with a BufferedReader that is closed in finally. Errors are printed and swallowed:
 * the LRC reader then returns null, and the SRT reader returns whatever cues it has collected.
 */
package com.bravano.vvportal.multimedia.subtitle;

import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字幕帮助类，解析一个字幕文件；返回一个存储字幕条目的对象
 */
public class SubtitleWorker {
    // 解密字幕文件所用密钥的来源
    private static final int[] KEY_SOURCE = {0};

    /**
     * Linear scan returning the first cue whose inclusive start-to-end range holds pos, in the
     * same milliseconds parseSRT produces; it returns null for a null subtitle or list, or when
     * pos falls between cues.
     */
    public static VVPSubtitleModel getSubtitleByPosForce(VVPSubtitle subtitle, int pos) {
        if (null != subtitle && null != subtitle.mVVPSubtitleModelList) {
            for (VVPSubtitleModel m : subtitle.mVVPSubtitleModelList) {
                if (pos >= m.start && pos <= m.end) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Expects lrcList sorted by time and defaults to 0. Example with times 1000, 3000 and 5000:
     * progress 500 hits the first-line rule (0), 2000 lies between 1000 and 3000 (0), 4000 gives
     * 1, and 6000 passes the last time (2). A progress exactly equal to a line's time matches no
     * rule and gives 0, as does any progress with a one-line list.
     */
    public static int getIndex(int progress, VVPLrc mVVPLrc) {
        int index = 0;
        if (null != mVVPLrc) {
            List<VVPLrcModel> lrcList = mVVPLrc.lrcList;
            int size = lrcList.size();
            for (int i = 0; i < size; i++) {
                // 歌词对应的播放的进度
                VVPLrcModel p = lrcList.get(i);
                if (progress > p.time && i == size - 1) {
                    index = i;
                    break;
                }
                if (i < size - 1) {
                    if (progress < p.time && i == 0) {
                        index = i;
                        break;
                    }
                    if (progress > p.time && progress < lrcList.get(i + 1).time) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Returns null when the file is missing, the decoded path is null, or reading throws.
     * Otherwise the lines are sorted by time, which getIndex relies on; Collections.sort is
     * stable, so static lines, all timed -1, keep file order.
     */
    public static VVPLrc parseLrcFile(int bookId, int lessonId, String url) {
        BufferedReader br = null;
        VVPLrc vvpLrc = null;
        try {
            final File file = FileTool.getSubtitleFile(bookId, url);
            if (null == file || !file.exists()) {
                return null;
            }
            String path = file.getAbsolutePath();
            String key = DemoTool.socialEIrelia(KEY_SOURCE);
            path = FileUtil.getCacheFilePathAndDecode(bookId, path, key);
            if (null == path) {
                return null;
            }
            br = new BufferedReader(new FileReader(path));
            vvpLrc = parseLrc(bookId, lessonId, br, url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (null != vvpLrc) {
            Collections.sort(vvpLrc.lrcList);
        }
        return vvpLrc;
    }

    /**
     * isStatic starts true, and parseLine clears it at the first time tag, so one tagged line
     * makes the whole file timed. In that case the untimed lines added before it with time -1 are
     * removed, leaving only timed lines.
     */
    private static VVPLrc parseLrc(int bookId, int lessonId, BufferedReader br, String url) throws IOException {
        VVPLrc vvpLrc = new VVPLrc(bookId, lessonId, url);
        String line;
        while ((line = br.readLine()) != null) {
            parseLine(vvpLrc, line);
        }
        if (vvpLrc.isStatic) {
            return vvpLrc;
        } else {
            // Removing through the iterator is what allows deletion while walking the list.
            for (ListIterator<VVPLrcModel> itr = vvpLrc.lrcList.listIterator(); itr.hasNext(); ) {
                VVPLrcModel m = itr.next();
                if (m.time < 0) {
                    itr.remove();
                }
            }
        }
        return vvpLrc;
    }

    /**
     * 解析每一行歌词
     */
    private static void parseLine(VVPLrc mVVPLrc, String line) {
        // Header tags take the text between the 4-character prefix and the last ']', e.g.
        // "[ti:Lesson 1]" gives "Lesson 1". Without a ']', lastIndexOf returns -1 and substring
        // throws, which ends the whole read in parseLrcFile.
        if (line.startsWith("[ti:")) {// 标题
            String title = line.substring(4, line.lastIndexOf("]"));
            mVVPLrc.title = title;
        } else if (line.startsWith("[ar:")) {// 歌手
            String artist = line.substring(4, line.lastIndexOf("]"));
            mVVPLrc.artist = artist;
        } else if (line.startsWith("[al:")) {// 唱片集
            String album = line.substring(4, line.lastIndexOf("]"));
            mVVPLrc.album = album;
        } else if (line.startsWith("[by:")) {// 歌词编辑者
            String author = line.substring(4, line.lastIndexOf("]"));
            mVVPLrc.bySomeBody = author;
        } else {
            // Matches [m:ss.xx] or [m:ss] tags; splitting on the same pattern leaves the words,
            // and the last piece is taken. "[00:01.00][00:05.00]Hi" adds two entries, both "Hi",
            // while a tag-only line gets empty text.
            Pattern pattern = Pattern.compile("\\[(\\d{1,3}:\\d{1,2}\\.\\d{1,3})\\]|\\[(\\d{1,3}:\\d{1,2})\\]");
            Matcher matcher = pattern.matcher(line);
            String[] split = pattern.split(line);
            if (split.length < 0) {
                return;
            }
            String lrc = "";
            if (split.length > 0) {
                lrc = split[split.length - 1].trim();
            }
            while (matcher.find()) {
                mVVPLrc.isStatic = false;

                /**
                 * 获得匹配时间点
                 */
                String group = matcher.group();
                // group() is the whole match under either alternative, so dropping the first and
                // last characters removes the brackets.
                int time = str2Int(group.substring(1, group.length() - 1));
                // 当前歌词对应的播放的进度
                mVVPLrc.lrcList.add(new VVPLrcModel(lrc, time));
            }
            // 没有时间标签的静态歌词
            if (mVVPLrc.isStatic) {
                // Reached only while no time tag has been seen, so each such line, including blank
                // ones, is kept as static text with time -1.
                mVVPLrc.lrcList.add(new VVPLrcModel(lrc, -1));
            }
        }
    }

    /**
     * Treats the part after the dot as hundredths: "01:02.50" gives 1*60000 + 2*1000 + 50*10 =
     * 62500 ms.
     */
    private static int str2Int(String str) {
        String[] array = str.split(":");
        //[05:05]
        int m = Integer.parseInt(array[0]);
        int s = 0;
        int ss = 0;
        if (array[1].contains(".")) {
            //[01:01.111]
            String[] arr2 = array[1].split("\\.");
            s = Integer.parseInt(arr2[0]);
            ss = Integer.parseInt(arr2[1]);
        } else {
            //[01:01]
            s = Integer.parseInt(array[1]);
            ss = 0;
        }
        return m * 60 * 1000 + s * 1000 + ss * 10;//转化为毫秒
    }

    /**
     * Unlike parseLrcFile this never returns null: a missing file or null decoded path gives an
     * empty VVPSubtitle, and a read error keeps the cues parsed before it.
     */
    public static VVPSubtitle parseSrtFile(int bookId, int lessonId, String url) {
        VVPSubtitle result = new VVPSubtitle(bookId, lessonId, url);
        BufferedReader br = null;
        try {
            final File file = FileTool.getSubtitleFile(bookId, url);
            if (null == file || !file.exists()) {
                return result;
            }
            String path = file.getAbsolutePath();
            String key = DemoTool.socialEIrelia(KEY_SOURCE);
            path = FileUtil.getCacheFilePathAndDecode(bookId, path, key);
            if (null == path) {
                return result;
            }
            br = new BufferedReader(new FileReader(path));
            parseSRT(result, br);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Works as a small state machine. A time line sets startMs and endMs, bare numbers are skipped
     * as cue indexes, other non-empty lines are collected as text, and an empty line closes the
     * cue. Cue ids equal their position in the list, starting at 0.
     */
    private static void parseSRT(VVPSubtitle result, BufferedReader br) throws IOException {
        String line;
        Pattern p = Pattern.compile("^(\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3}) --> (\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3})$");//时间
        Pattern pNumber = Pattern.compile("^\\d+$");//序列
        StringBuilder text = new StringBuilder();
        int startMs = -1, endMs = -1;

        while ((line = br.readLine()) != null) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                if (m.groupCount() == 8) {
                    int ms = Integer.parseInt(m.group(4));
                    int s = Integer.parseInt(m.group(3));
                    int min = Integer.parseInt(m.group(2));
                    int hour = Integer.parseInt(m.group(1));

                    // Example: 00:01:02,345 gives 345 + 2*1000 + 1*60000 + 0 = 62345 ms.
                    startMs = ms + s * 1000 + min * 60000 + hour * 3600000;

                    ms = Integer.parseInt(m.group(8));
                    s = Integer.parseInt(m.group(7));
                    min = Integer.parseInt(m.group(6));
                    hour = Integer.parseInt(m.group(5));

                    endMs = ms + s * 1000 + min * 60000 + hour * 3600000;
                }
            } else {
                // A text line made only of digits is skipped too, since it cannot be told apart
                // from a cue number.
                if (pNumber.matcher(line).matches()) {
                    continue;
                }
                if (TextUtils.isEmpty(line)) {//上面的数字截断
                    // A block missing its time line or its text adds nothing, and the buffer and
                    // times are reset either way so the next block starts fresh.
                    if (startMs != -1 && endMs != -1) {
                        if (text.length() > 0) {
                            //去除最后的换行符
                            text.deleteCharAt(text.length() - 1);
                            int id = result.mVVPSubtitleModelList.size();
                            result.mVVPSubtitleModelList.add(new VVPSubtitleModel(id, startMs, endMs, text.toString()));
                        }
                    }
                    if (text.length() > 0) {
                        text.delete(0, text.length());
                    }
                    startMs = -1;
                    endMs = -1;
                } else {
                    text.append(line).append("\n");
                }
            }
        }
        // 文件末尾没有空行时保存最后一条字幕
        if (startMs != -1 && endMs != -1 && text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            int id = result.mVVPSubtitleModelList.size();
            result.mVVPSubtitleModelList.add(new VVPSubtitleModel(id, startMs, endMs, text.toString()));
        }
    }
}
