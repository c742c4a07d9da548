/*
 * A WebView subclass that turns text selection and note taps on a book page into reading actions.
 * When the page's own selection starts an action mode, the stock menu is swapped for a note menu.
 * That menu's items run page scripts to copy, underline or add a note in a fixed blue, and then
 * close the menu. When the page reports a tapped note, switchMenuItem stores its chapter, tag and
 * text and opens a second menu whose items post copy, delete or edit events on the default
 * EventBus. Page scripts call back through the interface registered by linkJSInterface, which
 * forwards to the listener set by setActionSelectListener.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.epubx.event.CopyNoteEvent;
import com.bravano.vvportal.epubx.event.DeleteNoteEvent;
import com.bravano.vvportal.epubx.event.ShowEditNoteEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomWebView extends WebView {
    /**
     * The action mode now on screen, kept so releaseAction can finish it; null when no menu is
     * open.
     */
    ActionMode mActionMode = null;
    ActionSelectListener mActionSelectListener;
    public Context mContext;
    /**
     * True from the moment a menu is started until it is released; dismissActionMode acts only
     * while this is set.
     */
    public boolean mIsShowActionMode = false;
    /**
     * Set by dismissActionMode to record whether the last close was only meant to hide the menu;
     * starting any new menu clears it.
     */
    public boolean mIsHideActionMode = false;
    /**
     * Chapter and note tag of the last tapped note, set by switchMenuItem and sent with the delete
     * and edit events; an empty tag means there is no saved note.
     */
    int mChapterNum = 1;
    String mNoteAltTag = "";
    String mNoteSelectText = "";//复制需要 故存下备用

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context) {
        this(context, null);
        mContext = context;
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        //使用ApplicationContext创建webview
        super(context.getApplicationContext(), attrs, defStyle);
    }

    /**
     * Takes the mode the system started for a page selection, replaces its menu with note_menu and
     * gives every item its own click listener. Each listener returns true, which consumes the
     * click, so the callback the system passed in does not handle these items. A null mode is
     * returned as is and nothing is changed.
     */
    private ActionMode proxyActionMode(final ActionMode actionMode) {
        if (actionMode != null) {
            mActionMode = actionMode;
            MenuInflater menuInflater = mActionMode.getMenuInflater();
            Menu menu = mActionMode.getMenu();
            menu.clear();
            menuInflater.inflate(R.menu.note_menu, menu);
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    // Copy, underline and note all use this one blue; for menu_line the script run
                    // is rangeChangeColorAndroid('#b9d6f6').
                    String color = "#b9d6f6";
                    if (id == R.id.menu_copy) {
                        String str = "javascript:copySelectedText('1')";
                        // evaluateJavascript exists from API 19; older versions run the same
                        // script by loading it as a javascript: URL.
                        if (Build.VERSION.SDK_INT >= 19) {
                            evaluateJavascript(str, null);
                        } else {
                            loadUrl(str);
                        }
                    } else if (id == R.id.menu_line) {
                        String str = "javascript:rangeChangeColorAndroid('" + color + "')";
                        if (Build.VERSION.SDK_INT >= 19) {
                            evaluateJavascript(str, null);
                        } else {
                            loadUrl(str);
                        }
                    } else if (id == R.id.menu_note) {
                        String str = "javascript:rangeAddNoteAndroid('" + color + "')";
                        if (Build.VERSION.SDK_INT >= 19) {
                            evaluateJavascript(str, null);
                        } else {
                            loadUrl(str);
                        }
                    }
                    // Runs after any item, matched or not, so the menu closes and both flags are
                    // reset.
                    releaseAction();
                    return true;
                });
            }
        }
        return actionMode;
    }

    /**
     * Runs the same page script as the note_menu listener for the given item id, but leaves the
     * menu open; an id that matches none of the three items does nothing.
     */
    public void actionItemClicked(int id) {
        String color = "#b9d6f6";
        if (id == R.id.menu_copy) {
            String str = "javascript:copySelectedText('1')";
            if (Build.VERSION.SDK_INT >= 19) {
                evaluateJavascript(str, null);
            } else {
                loadUrl(str);
            }
        } else if (id == R.id.menu_line) {
            String str = "javascript:rangeChangeColorAndroid('" + color + "')";
            if (Build.VERSION.SDK_INT >= 19) {
                evaluateJavascript(str, null);
            } else {
                loadUrl(str);
            }
        } else if (id == R.id.menu_note) {
            String str = "javascript:rangeAddNoteAndroid('" + color + "')";
            if (Build.VERSION.SDK_INT >= 19) {
                evaluateJavascript(str, null);
            } else {
                loadUrl(str);
            }
        }
    }


    /**
     * Marks a menu as shown and not hidden, then hands the system's mode to proxyActionMode so
     * page selections get the note menu.
     */
    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, final int type) {
        mIsShowActionMode = true;
        mIsHideActionMode = false;
        return proxyActionMode(super.startActionMode(callback, type));
    }


    /**
     * Does nothing when no mode is held, so a second call has no effect and the flags keep their
     * values in that case.
     */
    private void releaseAction() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
            mIsShowActionMode = false;
            mIsHideActionMode = false;
        }
    }

    /**
     * Maps a menu label to one action and runs it, and only one flag can be set. The yellow, green
     * and red labels change the color: the yellow label runs rangeChangeColorAndroid('yellow'),
     * while the line label keeps the default blue. Text that matches no label falls to the last
     * branch and copies with copySelectedText('1'). The text must not be null, since equals is
     * called on it.
     */
    private void getSelectedData(String text) {
        boolean isCopy = false;
        boolean isChangeColor = false;
        boolean isHighlight = false;
        boolean isLine = false;
        boolean isNote = false;
        boolean isShare = false;
        boolean isDelete = false;
        String color = "#b9d6f6";
        if (text.equals("复制")) {
            isCopy = true;
        } else if (text.equals("划线")) {
            isLine = true;
        } else if (text.equals("黄色")) {
            isHighlight = true;
            color = "yellow";
        } else if (text.equals("绿色")) {
            isHighlight = true;
            color = "green";
        } else if (text.equals("红色")) {
            isHighlight = true;
            color = "red";
        } else if (text.equals("下划线")) {
            isChangeColor = true;
        } else if (text.equals("删除")) {
            isDelete = true;
        } else if (text.equals("笔记")) {
            isNote = true;
        } else if (text.equals("分享")) {
            isShare = true;
        }

        //高亮走javascript方法
        if (Build.VERSION.SDK_INT >= 19) {
            if (isCopy) {
                String str = "javascript:copySelectedText('1')";
                evaluateJavascript(str, null);
            } else if (isLine) {//划线
                evaluateJavascript("javascript:rangeChangeColorAndroid('" + color + "')", null);
            } else if (isHighlight) {
                evaluateJavascript("javascript:rangeChangeColorAndroid('" + color + "')", null);
            } else if (isChangeColor) {
                // The underline label goes to rangeAddLineAndroid, which takes no color.
                evaluateJavascript("javascript:rangeAddLineAndroid()", null);
            } else if (isNote) {
                //如果有已保存的笔记mNoteAltTag不为空，直接显示修改笔记界面
                if (!TextUtils.isEmpty(mNoteAltTag)) {
                    // The tag is cleared after posting, so a second note action with no new tap
                    // adds a new note instead of reopening this one.
                    EventBus.getDefault().post(new ShowEditNoteEvent(mChapterNum, -1, mNoteAltTag, 0, 0, "", ""));
                    mNoteAltTag = "";
                } else {
                    evaluateJavascript("javascript:rangeAddNoteAndroid('" + color + "')", null);
                }
            } else if (isShare) {
                // Share differs from copy only in passing '2' instead of '1' to the same script.
                String str = "javascript:copySelectedText('2')";
                evaluateJavascript(str, null);
            } else if (isDelete) {//删除
                // Delete sends the stored tag as it is, which is empty if no note was tapped or if
                // an edit already used it up; the tag is not cleared here.
                EventBus.getDefault().post(new DeleteNoteEvent(mChapterNum, mNoteAltTag, -1));
            } else {
                String str = "javascript:copySelectedText('1')";
                evaluateJavascript(str, null);
            }
        } else {
            if (isCopy) {
                String str = "javascript:copySelectedText('1')";
                loadUrl(str);
            } else if (isLine) {
                String str = "javascript:rangeChangeColorAndroid('" + color + "')";
                loadUrl(str);
            } else if (isHighlight) {
                String str = "javascript:rangeChangeColorAndroid('" + color + "')";
                loadUrl(str);
            } else if (isChangeColor) {
                String str = "javascript:rangeAddLineAndroid()";
                loadUrl(str);
            } else if (isNote) {
                //如果有已保存的笔记mNoteAltTag不为空，直接显示修改笔记界面
                if (!TextUtils.isEmpty(mNoteAltTag)) {
                    EventBus.getDefault().post(new ShowEditNoteEvent(mChapterNum, -1, mNoteAltTag, 0, 0, "", ""));
                    mNoteAltTag = "";
                } else {
                    String str = "javascript:rangeAddNoteAndroid('" + color + "')";
                    loadUrl(str);
                }

            } else if (isShare) {
                String str = "javascript:copySelectedText('2')";
                loadUrl(str);
            } else if (isDelete) {
                EventBus.getDefault().post(new DeleteNoteEvent(mChapterNum, mNoteAltTag, -1));
            } else {
                String str = "javascript:copySelectedText('1')";
                loadUrl(str);
            }
        }
    }

    /**
     * Exposes ActionSelectInterface to page scripts under the name JSInterface. Objects added this
     * way reach the page only from its next load, so this should run before the book page is
     * loaded.
     */
    public void linkJSInterface() {
        addJavascriptInterface(new ActionSelectInterface(), "JSInterface");
    }

    /**
     * This listener receives every callback from page scripts; while it is null those callbacks
     * are dropped.
     */
    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        mActionSelectListener = actionSelectListener;
    }


    //关闭ActionMode
    //isHideActionMode是否只是隐藏菜单标识
    public void dismissActionMode(boolean isHideActionMode) {
        // Only an open menu is closed. The hide flag is set after releaseAction because that call
        // resets it to false.
        if (mIsShowActionMode) {
            releaseAction();
            mIsShowActionMode = false;
            mIsHideActionMode = isHideActionMode;
        }
    }

    //前端显示笔记，获取前端返回的笔记信息后，修改actionmode中的菜单按钮
    public void switchMenuItem(int chapterNum, String altTag, String noteSelectText, final int top, final int left) {
        // The menu's click handlers read these values later, so they are stored before the menu
        // opens.
        mChapterNum = chapterNum;
        mNoteAltTag = altTag;
        mNoteSelectText = noteSelectText;

        if (Build.VERSION.SDK_INT >= 23) {
            // Calling the superclass version directly skips this class's startActionMode override,
            // so note_menu2 is not swapped for note_menu.
            mActionMode = super.startActionMode(new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater menuInflater = mode.getMenuInflater();
                    Menu menu2 = mode.getMenu();
                    menu2.clear();
                    menuInflater.inflate(R.menu.note_menu2, menu2);
                    return true;
                }

                @Override//ActionModeCallback2中可以设置内容区域坐标
                public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                    // Shifts the anchor rectangle by the note's page position. For a note at left
                    // 40 and top 120, the floating toolbar's anchor moves 40 pixels right and 120
                    // down.
                    outRect.offset(left, top);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed while
                    // preparing.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.menu_copy2) {
                        EventBus.getDefault().post(new CopyNoteEvent(mNoteSelectText));
                    } else if (id == R.id.menu_line_del) {
                        EventBus.getDefault().post(new DeleteNoteEvent(mChapterNum, mNoteAltTag, -1));
                    } else if (id == R.id.menu_note2) {
                        // Edit is posted only for a saved note; with an empty tag the item just
                        // closes the menu.
                        if (!TextUtils.isEmpty(mNoteAltTag)) {
                            EventBus.getDefault().post(new ShowEditNoteEvent(mChapterNum, -1, mNoteAltTag, 0, 0, "", ""));
                            mNoteAltTag = "";
                        }
                    }
                    releaseAction();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            }, ActionMode.TYPE_FLOATING);
        } else {
            // Before API 23 there is no floating type or content rectangle, so the menu opens
            // without the note's position.
            mActionMode = super.startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater menuInflater = mode.getMenuInflater();
                    menuInflater.inflate(R.menu.note_menu2, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.menu_copy2) {
                        EventBus.getDefault().post(new CopyNoteEvent(mNoteSelectText));
                    } else if (id == R.id.menu_line_del) {
                        EventBus.getDefault().post(new DeleteNoteEvent(mChapterNum, mNoteAltTag, -1));
                    } else if (id == R.id.menu_note2) {
                        if (!TextUtils.isEmpty(mNoteAltTag)) {
                            EventBus.getDefault().post(new ShowEditNoteEvent(mChapterNum, -1, mNoteAltTag, 0, 0, "", ""));
                            mNoteAltTag = "";
                        }
                    }
                    releaseAction();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }
        // Marks the note menu as open so that dismissActionMode can close it.
        mIsShowActionMode = true;
        mIsHideActionMode = false;
    }


    /**
     * js interface to android
     */
    private class ActionSelectInterface {
        /**
         * Page scripts call these methods on a WebView background thread, not the UI thread. Each
         * method passes its strings unchanged to the listener, so a listener that touches views
         * must switch threads itself.
         */
        @JavascriptInterface
        public void onLineOrNote(String chapterNum, String noteText, String altTag, String startAltTag, String endAltTag, String startPos, String endPos, String actionMode, String noteColor) {
            if (mActionSelectListener != null) {
                mActionSelectListener.onLineOrNote(chapterNum, noteText, altTag, startAltTag, endAltTag, startPos, endPos, actionMode, noteColor);
            }
        }

        @JavascriptInterface
        public void onCopyOrShare(String text, String action) {
            if (mActionSelectListener != null) {
                mActionSelectListener.onCopyOrShare(text, action);
            }
        }

        @JavascriptInterface
        public void onClickNote(final String altTag, final String text, final String noteOrLinkStartTop, final String noteOrLinkStartLeft, final String clickNoteTop, final String clickNoteLeft, final String menuWidth, final String menuHeight) {
            if (mActionSelectListener != null) {
                mActionSelectListener.onClickNote(altTag, text, noteOrLinkStartTop, noteOrLinkStartLeft, clickNoteTop, clickNoteLeft, menuWidth, menuHeight);
            }
        }

    }

}
