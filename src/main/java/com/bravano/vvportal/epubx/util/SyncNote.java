/*
 * Loads a book's reading notes into a caller's list of EPubXChapterNote objects, one per chapter,
 * and saves them back both to the server and to a local JSON file. getNoteList picks the source:
 * guests read the guest note file straight away, while members send an asynchronous request and
 * then compare the server and local update_time values to choose which copy to parse. For members
 * the filled list reaches listeners through a SyncBookNoteEvent posted on EventBus rather than
 * through a return value. doSyncBookNote turns the notes into the server's chapter-indexed array,
 * and writeNoteFile turns them into the local userNote form and writes it on a new thread.
 */
package com.bravano.vvportal.epubx.util;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.activity.entity.EPubXChapterNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXNote;
import com.bravano.vvportal.epubx.event.SyncBookNoteEvent;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncNote {
    //把timestamp变成日期
    private static String getTimestamp2Date(String timeStamp){
        String date = null;
        if(timeStamp.length() == 13){
            date = DateHelper.getDateTimeFormat().format(new Date(Long.parseLong(timeStamp)));
        }else {
            date = DateHelper.getDateTimeFormat().format(new Date(Integer.parseInt(timeStamp) * 1000l));
        }
        return date;
    }

    //解析服务器返回的笔记数据
    private static void getSyncBookNote(int bookId,String noteJsonData,List<EPubXChapterNote> syncEpubNoteArray){
        try {
            JSONObject json = new JSONObject(noteJsonData);
            JSONArray notes = json.getJSONArray("note");
            for (int i = 1; i < notes.length(); i++) {
                EPubXChapterNote epubXChapterNote = null;                           //第二维数组的下标即章节号

                // A "" slot is the placeholder that doSyncBookNote writes for a chapter without
                // notes.
                if (!notes.get(i).equals("")) {
                    JSONArray jsArray = notes.getJSONArray(i);                      //可以得到第二维的数组
                    for (int j = 0; j < jsArray.length(); j++) {
                        JSONObject jsObject = jsArray.getJSONObject(j);             //第三维取子项
                        if (jsObject == null) {
                            break;
                        }
                        //相同的章节只用创建一次笔记的entity
                        String altTag = "#epubx_note_" + j;
                        int notesStartPos = jsObject.getInt("start");
                        int notesEndPos = jsObject.getInt("end");
                        String notesAuto = jsObject.getString("txt");
                        String userMade = jsObject.getString("node");
                        String time  = jsObject.getString("time");
                        // Server times are epoch numbers, but local notes store the formatted date
                        // string, so the time is converted here.
                        time = getTimestamp2Date(time);

                        EPubXNote epubXNote = new EPubXNote(j,altTag,notesStartPos,notesEndPos,notesAuto,userMade,1,"#b9d6f6",time);

                        // The chapter entity is created on its first note, so a chapter whose
                        // array is empty adds nothing to the list.
                        if (epubXChapterNote == null){
                            epubXChapterNote = new EPubXChapterNote(bookId,i,"",epubXNote);
                            syncEpubNoteArray.add(epubXChapterNote);
                        }else {
                            epubXChapterNote.noteArray.add(epubXNote);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first malformed value, and chapters already added stay in the
            // caller's list.
            e.printStackTrace();
        }
    }

    //读取自己本地笔记实现
    private static void getNativeBookNote(int bookId,JSONObject noteJsonData,List<EPubXChapterNote> syncEpubNoteArray){
        try {
            JSONArray userNoteArray = noteJsonData.getJSONArray("userNote");                          //可以得到第二维的数组
            for (int i = 0; i < userNoteArray.length(); i++) {
                JSONObject chapterNumObject = userNoteArray.getJSONObject(i);                   //第三维取子项
                if (chapterNumObject == null) {
                    break;
                }

                int chapterNum = chapterNumObject.getInt("chapterNum");

                JSONArray chapterNoteArray = chapterNumObject.getJSONArray("chapterNote");

                EPubXChapterNote epubXChapterNote = null;

                for (int j = 0; j < chapterNoteArray.length(); j++) {
                    JSONObject chapterNoteObject = chapterNoteArray.getJSONObject(j);
                    if (chapterNoteObject == null) {
                        break;
                    }
                    int noteId = chapterNoteObject.getInt("noteId");
                    String noteAltTag = chapterNoteObject.getString("noteAltTag");
                    int noteStartPos = chapterNoteObject.getInt("noteStartPos");
                    int noteEndPos = chapterNoteObject.getInt("noteEndPos");
                    String noteAutoValue = chapterNoteObject.getString("noteAutoValue");
                    String noteValue = chapterNoteObject.getString("noteValue");
                    int noteKind = chapterNoteObject.getInt("noteKind");
                    String noteColor = chapterNoteObject.getString("noteColor");
                    String noteTime = chapterNoteObject.getString("noteTime");

                    EPubXNote epubXNote = new EPubXNote(noteId, noteAltTag, noteStartPos, noteEndPos, noteAutoValue, noteValue, noteKind, noteColor, noteTime);

                    if (epubXChapterNote == null){
                        epubXChapterNote = new EPubXChapterNote(bookId,chapterNum,"",epubXNote);
                        syncEpubNoteArray.add(epubXChapterNote);
                    }else {
                        epubXChapterNote.noteArray.add(epubXNote);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //读取游客本地笔记
    private static void getLocal2NoteData(int bookId,List<EPubXChapterNote> syncEpubNoteArray) throws IOException, JSONException {
        String noteJsonData = FileUtil.readJsonFile(FileTool.getBookNoteDir2FileByFileName(bookId, "epubx_note.json"));
        JSONObject userNoteJson = new JSONObject(noteJsonData);
        getNativeBookNote(bookId, userNoteJson, syncEpubNoteArray);
    }

    //读取本地笔记
    private static void getLocalNoteData(int bookId,List<EPubXChapterNote> syncEpubNoteArray) throws IOException, JSONException {
        String noteJsonData = FileUtil.readJsonFile(FileTool.getBookNoteDirFileByFileName(bookId, "epubx_note.json"));
        JSONObject userNoteJson = new JSONObject(noteJsonData);
        getNativeBookNote(bookId, userNoteJson, syncEpubNoteArray);
    }

    //获取服务器的笔记,失败时读取本地笔记
    private static void getRemoteNoteData(int memberId,int bookId,List<EPubXChapterNote> syncEpubNoteArray){
        try {
            RequestWorker.syncBookNote(Integer.toString(memberId), Integer.toString(bookId), "", "0", new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    VVPApplication.instance.apiService.execute(() -> {
                        try {
                            String rs = ResponseWorker.parseBookNotes(response, headers);
                            JSONObject jsObj = new JSONObject(rs);
                            JSONObject body = jsObj.optJSONObject("body");

                            // When "note" equals "[]", neither copy is parsed and nothing is added
                            // to the list. A missing body throws, which leads to the local
                            // fallback below.
                            if (!body.opt("note").equals("[]")) {
                                String getServerUpdateTime = body.optString("update_time");
                                // A missing update_time counts as 0, so any dated copy is newer
                                // than an undated one.
                                long serverUpdateTime = getServerUpdateTime.isEmpty() ? 0 : Long.parseLong(getServerUpdateTime);
                                String noteData = body.toString();
                                String localNoteData = FileUtil.readJsonFile(FileTool.getBookNoteDirFileByFileName(bookId, "epubx_note.json"));

                                if (!localNoteData.isEmpty()){
                                    JSONObject userNote1Json = new JSONObject(localNoteData);
                                    String getLocalUpdateTime1 = userNote1Json.optString("update_time");
                                    long localUpdateTime = getLocalUpdateTime1.isEmpty() ? 0 : Long.parseLong(getLocalUpdateTime1);
                                    String localUserNote1 = userNote1Json.optString("userNote");

                                    // The server copy wins only when it is strictly newer, or when
                                    // the local file has no userNote or an empty one. Equal times
                                    // keep the local notes: for example, server 1700 and local
                                    // 1700 read the local file, while server 1701 reads the server
                                    // data.
                                    if (serverUpdateTime > localUpdateTime || localUserNote1.isEmpty() || localUserNote1.equals("[]")){
                                        getSyncBookNote(bookId, noteData, syncEpubNoteArray);
                                    }else {
                                        getNativeBookNote(bookId, userNote1Json, syncEpubNoteArray);
                                    }
                                }else {
                                    // With no local file content, the server notes are the only
                                    // source.
                                    getSyncBookNote(bookId, noteData, syncEpubNoteArray);
                                }
                            }

                            // An empty result posts nothing, so listeners hear only of a non-empty
                            // list.
                            if (!syncEpubNoteArray.isEmpty()) {
                                EventBus.getDefault().post(new SyncBookNoteEvent(syncEpubNoteArray));
                            }
                        } catch (Exception e) {
                            // Any failure above, whether parsing, a null body or a number format
                            // error, reloads the list from the member's local file instead.
                            try {
                                getLocalNoteData(bookId, syncEpubNoteArray);
                                if (!syncEpubNoteArray.isEmpty()) {
                                    EventBus.getDefault().post(new SyncBookNoteEvent(syncEpubNoteArray));
                                }

                            } catch (JSONException | IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    // A network error falls back to the member's local notes in the same way.
                    try {
                        getLocalNoteData(bookId, syncEpubNoteArray);
                        if (!syncEpubNoteArray.isEmpty()) {
                            EventBus.getDefault().post(new SyncBookNoteEvent(syncEpubNoteArray));
                        }

                    } catch (JSONException | IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // If the request cannot even be built, the local notes are loaded into the caller's
            // list directly and no event is posted.
            e.printStackTrace();
            try {
                getLocalNoteData(bookId, syncEpubNoteArray);
            } catch (IOException | JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Members get their notes through an event posted later. Guests get the list filled before
     * this method returns, with no event, and any read error leaves the list as it was.
     */
    public static void getNoteList(int bookId, List<EPubXChapterNote> syncEpubNoteArray){
        if (!VVPApplication.instance.member.isGuest()) {
            //会员读取服务器笔记
            getRemoteNoteData(VVPApplication.instance.member.id, bookId, syncEpubNoteArray);
        } else{
            //游客读取本地笔记
            try {
                getLocal2NoteData(bookId, syncEpubNoteArray);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The response is parsed on apiService only to check that it is valid JSON; the result is
     * discarded, and an error response is ignored.
     */
    private static void sendSyncBookNote(String memberId,String bookId,String noteStr,String updateTime) {
        try {
            //更新服务器的阅读笔记
            RequestWorker.syncBookNote(memberId, bookId, noteStr, updateTime, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    if (response != null) {
                        VVPApplication.instance.apiService.execute(() -> {
                            try {
                                String rs = ResponseWorker.parseBookNotes(response, headers);
                                new JSONObject(rs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
                @Override
                public void onError(Throwable error) {
                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a stored formatted date back into epoch milliseconds, the 13-digit form that
     * getTimestamp2Date recognises. If the string cannot be parsed, the current time is returned,
     * because date starts as now.
     */
    private static long getStringToDate(String noteTime) {
        SimpleDateFormat simpleDateFormat  = DateHelper.getDateTimeFormat();
        //返回long类型
        Date date=new Date();
        try {
            date = simpleDateFormat.parse(noteTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    //同步笔记至服务器的逻辑
    public static void doSyncBookNote(int memberId,int bookId,List<EPubXChapterNote> syncEpubNoteData,String updateTime) {
        // Sorts the caller's list in place by EPubXChapterNote's natural ordering; the padding
        // below assumes chapters arrive in ascending order.
        Collections.sort(syncEpubNoteData);
        //构建自己服务器的提交笔记JSONArray
        JSONArray noteBook = new JSONArray();
        // alerstNote holds the last chapter number written, and the leading "" fills index 0, so
        // each chapter's array ends up at the index equal to its chapter number.
        int alerstNote = 0;
        noteBook.put("");
        for (EPubXChapterNote epubXChapterNote : syncEpubNoteData) {
            JSONArray text = new JSONArray();
            int chapterNum = epubXChapterNote.noteChapterNum;
            try {
                for (EPubXNote epubXNote : epubXChapterNote.noteArray) {
                    JSONObject jb = new JSONObject();
                    jb.put("start", epubXNote.noteStartPos);
                    jb.put("end", epubXNote.noteEndPos);
                    // The blank-stripped text is written back into the caller's note objects, not
                    // only into the JSON.
                    epubXNote.noteAutoValue = StringUtil.replaceBlank(epubXNote.noteAutoValue);
                    jb.put("txt", epubXNote.noteAutoValue);
                    epubXNote.noteValue = StringUtil.replaceBlank(epubXNote.noteValue);
                    jb.put("node", epubXNote.noteValue);
                    // Style is always "blue", and kind and colour are not sent; getSyncBookNote
                    // restores a fixed kind and colour when it reads them back.
                    jb.put("style", "blue");
                    jb.put("time", String.valueOf(getStringToDate(epubXNote.noteTime)));
                    text.put(jb);
                }
                //构建json 数组,缺少的章节用空字符串占位
                int updateNum = chapterNum - alerstNote - 1;
                for (int ii = 0; ii < updateNum; ii++) {
                    noteBook.put("");
                }
                noteBook.put(text);
                alerstNote = chapterNum;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String noteStr = noteBook.toString();

        sendSyncBookNote(Integer.toString(memberId), Integer.toString(bookId), noteStr, updateTime);
    }

    //把笔记构建成本地文件用的json,加入一个更新时间
    private static String updateLocalBookRead(List<EPubXChapterNote> syncEpubNoteData,String updateTime){
        //构建自己本地的提交笔记JSONArray
        String serverNumJson = "";
        JSONObject serverNum = new JSONObject();
        JSONArray noteBook1 = new JSONArray();
        for (EPubXChapterNote epubXChapterNote : syncEpubNoteData) {
            JSONObject text1 = new JSONObject();
            int chapterNum = epubXChapterNote.noteChapterNum;
            try {
                JSONArray text2 = new JSONArray();

                for (EPubXNote epubXNote : epubXChapterNote.noteArray) {
                    JSONObject jb1 = new JSONObject();
                    jb1.put("noteId", epubXNote.noteId);
                    jb1.put("noteAltTag", epubXNote.noteAltTag);
                    jb1.put("noteKind", epubXNote.noteKind);
                    jb1.put("noteAutoValue", epubXNote.noteAutoValue);
                    jb1.put("noteValue", epubXNote.noteValue);
                    jb1.put("noteColor", epubXNote.noteColor);
                    jb1.put("noteTime", epubXNote.noteTime);
                    jb1.put("noteStartPos", epubXNote.noteStartPos);
                    jb1.put("noteEndPos", epubXNote.noteEndPos);
                    text2.put(jb1);
                }

                text1.put("chapterNum", chapterNum);
                text1.put("chapterNote", text2);

                noteBook1.put(text1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            serverNum.put("userNote", noteBook1);
            serverNum.put("update_time", updateTime);
            serverNumJson = serverNum.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverNumJson;
    }

    //写入本地笔记文件
    public  static void writeNoteFile(int bookId,List<EPubXChapterNote> syncEpubNoteData,String updateTime){
        String serverNumJson1 = updateLocalBookRead(syncEpubNoteData, updateTime);
        if(!serverNumJson1.isEmpty()){
            SyncNote.WriteFileThread writeFileThread = new SyncNote.WriteFileThread(bookId, serverNumJson1);
            writeFileThread.start();
        }
    }

    /**
     * Carries one book id and its JSON to a single background write; the private constructor
     * leaves writeNoteFile as the way to create one.
     */
    public static class WriteFileThread extends Thread{
        String jsonStr;
        int bookId;

        private WriteFileThread(int bookId,String jsonStr) {
            this.jsonStr = jsonStr;
            this.bookId = bookId;
        }

        @Override
        public void run() {
            FileHelper.writeConfigJson(bookId,jsonStr);
        }
    }
}
