/*
 * Renders one lesson row in a course menu list and sends taps on the row or its action icon to a
 * playlist listener. bindModel stores the book and lesson, indents the row by menu level, and
 * shows the name and duration. setViewStatus then picks one display state: a locked state when the
 * lesson lies past the trial range of a login-gated or paid book, or otherwise a state taken from
 * the lesson's download state. Each state method sets the shared actionType (and buyPart for
 * locks), which onClick later reads to choose a callback, so bindModel must run before any click.
 * isDetailPage switches taps from play, pause and download handling to opening a viewer.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.MultimediaPlaylistClickListener;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

public class CourseMenuNodeLessonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Start margins for the three menu depths, passed to UIHelper.setLevelMarginStart together
     * with the menu node to indent the row.
     */
    private final int marginLv0;
    private final int marginLv1;
    private final int marginLv2;
    private final MultimediaPlaylistClickListener listener;
    /**
     * When true, taps on an unlocked row or its action icon open the viewer for the book instead
     * of playing, pausing or downloading.
     */
    private final boolean isDetailPage;

    private View rootView;
    private ImageView icType;
    private ImageView icAction;
    private TextView tvAction;
    private TextView tvName;
    private TextView tvDuration;
    private View blLesson;

    private Lesson lesson;
    private Book book;

    /**
     * Charge category from UIHelper.getFreeType, forced to 0 for authorized lessons; 1 and 2 both
     * lock lessons past the trial range, and 1 leads to the login action.
     */
    private int freeType;
    /**
     * Set only while locking; true when the lock offers a part purchase, and handed to
     * onPlaylistPayClick.
     */
    private boolean buyPart;
    // 1: none, 2: pause, 3: download, 5: pay, 6: login
    private int actionType;
    /**
     * Name color for unlocked rows, while disableColorResId greys locked ones; both give way to
     * blue while the lesson is playing.
     */
    private final int enableColorResId = R.color.text_news_title;
    private final int disableColorResId = R.color.text_ori_price;

    /**
     * Looks up the child views and wires click handling once per holder; per-item data arrives
     * later through bindModel.
     */
    public CourseMenuNodeLessonHolder(View itemView, boolean isDetailPage, MultimediaPlaylistClickListener listener, int marginLv0, int marginLv1, int marginLv2) {
        super(itemView);
        this.isDetailPage = isDetailPage;
        this.marginLv0 = marginLv0;
        this.marginLv1 = marginLv1;
        this.marginLv2 = marginLv2;
        this.listener = listener;
        getViews(itemView);
        setViews();
    }

    private void getViews(View itemView) {
        rootView = itemView.findViewById(R.id.root_course_menu_lesson);
        icType = itemView.findViewById(R.id.ic_course_menu_lesson_type);
        icAction = itemView.findViewById(R.id.ic_course_menu_lesson_action);
        tvAction = itemView.findViewById(R.id.tv_course_menu_lesson_action);
        tvName = itemView.findViewById(R.id.tv_course_menu_lesson_name);
        tvDuration = itemView.findViewById(R.id.tv_course_menu_lesson_duration);
        blLesson = itemView.findViewById(R.id.bl_course_menu_lesson);
    }

    private void setViews() {
        // The whole row and the action icon both route to onClick, which tells them apart by view
        // id.
        rootView.setOnClickListener(this);
        icAction.setOnClickListener(this);
    }

    /**
     * Both branches set visibility explicitly, because a reused holder may still carry the other
     * state from its last item.
     */
    public void bindModel(CourseMenu courseMenu, Book book, Course course, boolean hideBl) {
        this.book = book;
        if (hideBl) {
            blLesson.setVisibility(View.GONE);
        } else {
            blLesson.setVisibility(View.VISIBLE);
        }

        // courseMenu.lesson must be non-null, since its fields are read right away and by every
        // state method afterwards.
        this.lesson = courseMenu.lesson;
        UIHelper.setLevelMarginStart(courseMenu, marginLv0, marginLv1, marginLv2, rootView);
        TextTool.setText(tvName, lesson.lessonName);
        VideoAudioWorker.setDurTimeMilli(tvDuration, lesson.lessonDuration);

        // Runs after this.lesson is set, because the checks read the lesson's id, numbers and
        // download state.
        setViewStatus(book, course);
    }

    private void setViewStatus(Book book, Course course) {
        freeType = UIHelper.getFreeType(book.chargeType, book.periodAuthorized);
        // Media and special-column books list their authorized lesson ids as strings; a match sets
        // freeType to 0, so the lesson is never locked whatever the trial limit.
        boolean isAuthorizedLesson = (book.isMedia() || book.isSpecialColumn())
                && book.authorizedLessons.contains(String.valueOf(lesson.lessonId));
        if (isAuthorizedLesson) {
            freeType = 0;
        }

        // Locked only if the book needs login (1) or purchase (2) and the lesson lies past
        // book.trialPage; courses compare trialLessonNo, other books lessonNo. Example: freeType
        // 2, trialPage 3, lessonNo 4 gives needPay true, while lessonNo 3 gives false.
        boolean needPay = (freeType == 2 ||
                freeType == 1) &&
                (ItemTypeHelper.isCourse(book) ? lesson.trialLessonNo > book.trialPage : lesson.lessonNo > book.trialPage);

        if (needPay) {
            setDisableState();
        } else {
            // Any download state other than 1 to 5 falls through to setNoState.
            Resources res = VVPApplication.instance.getResources();
            // 1: downloading, 4: waiting, 2: stopped, 3: finished, 5: error
            if (lesson.lessonDownloadState == 1) {
                setDownloadingState(res);
            } else if (lesson.lessonDownloadState == 4) {
                setWaitState(res);
            } else if (lesson.lessonDownloadState == 2) {
                setStopState(res);
            } else if (lesson.lessonDownloadState == 3) {
                setOKState();
            } else if (lesson.lessonDownloadState == 5) {
                setErrorState(res);
            } else {
                setNoState();
            }
        }
    }

    /**
     * Login-gated books (freeType 1) map to the login action 6; any other locked case maps to the
     * pay action 5.
     */
    private void setDisableState() {
        if (freeType == 1) {
            actionType = 6;
        } else {
            actionType = 5;
        }

        // A part purchase is offered only for pay locks whose book.defPG exists and reports
        // isSalePart; login locks always show the plain lock icon.
        if (actionType == 5 && book.defPG != null && book.defPG.isSalePart()) {
            buyPart = true;
            icAction.setImageResource(R.mipmap.ic_part_buy);
        } else {
            buyPart = false;
            icAction.setImageResource(R.mipmap.btn_multimedia_list_lock);
        }

        icAction.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the text's space, so the row layout does not shift
        // between states.
        tvAction.setVisibility(View.INVISIBLE);

        setIconTypeAndTvNameColor(disableColorResId);
    }

    /**
     * A playing lesson overrides colorId with blue and the selected type icon, so even a locked
     * lesson shows as playing.
     */
    private void setIconTypeAndTvNameColor(int colorId) {
        if (lesson.isPlayingState()) {
            setTVColor(tvName, R.color.blue);
            setIconTypePlaying();
        } else {
            setTVColor(tvName, colorId);
            setIconTypeNotPlaying();
        }
    }

    private void setIconTypeNotPlaying() {
        if (lesson.isAudioLesson()) {
            icType.setImageResource(R.mipmap.ic_course_menu_audio);
        } else {
            icType.setImageResource(R.mipmap.ic_course_menu_video);
        }
    }

    private void setIconTypePlaying() {
        if (lesson.isAudioLesson()) {
            icType.setImageResource(R.mipmap.ic_course_menu_audio_selected);
        } else {
            icType.setImageResource(R.mipmap.ic_course_menu_video_selected);
        }
    }

    /**
     * Audio lessons get actionType 1, so tapping the pause icon does nothing; video lessons get 2,
     * which onClick turns into onPlaylistPauseClick. The text is lessonDownloadProgress formatted
     * into the sts_20000 string.
     */
    private void setDownloadingState(Resources res) {
        if (lesson.isAudioLesson()) {
            actionType = 1;
        } else {
            actionType = 2;
        }
        icAction.setVisibility(View.VISIBLE);
        tvAction.setVisibility(View.VISIBLE);
        icAction.setImageResource(R.mipmap.btn_multimedia_list_pause);
        TextTool.setText(tvAction, String.format(res.getString(R.string.sts_20000), lesson.lessonDownloadProgress));

        setIconTypeAndTvNameColor(enableColorResId);
    }

    /**
     * Waiting video lessons keep the pause action (2) and show a status text; audio lessons hide
     * both action views.
     */
    private void setWaitState(Resources res) {
        if (lesson.isAudioLesson()) {
            actionType = 1;
            icAction.setVisibility(View.INVISIBLE);
            tvAction.setVisibility(View.INVISIBLE);
        } else {
            actionType = 2;
            icAction.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.VISIBLE);
            TextTool.setText(tvAction, res.getString(R.string.sts_18001));
        }

        icAction.setImageResource(R.mipmap.btn_multimedia_list_download);
        setIconTypeAndTvNameColor(enableColorResId);
    }

    /**
     * Stopped video lessons get actionType 3, so tapping the download icon calls
     * onPlaylistDownloadClick; audio lessons hide the action views.
     */
    private void setStopState(Resources res) {
        if (lesson.isAudioLesson()) {
            actionType = 1;
            icAction.setVisibility(View.INVISIBLE);
            tvAction.setVisibility(View.INVISIBLE);
        } else {
            actionType = 3;
            icAction.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.VISIBLE);
            TextTool.setText(tvAction, res.getString(R.string.sts_14010));
        }

        icAction.setImageResource(R.mipmap.btn_multimedia_list_download);
        setIconTypeAndTvNameColor(enableColorResId);
    }

    /**
     * Finished downloads hide both action views for audio and video alike, and actionType 1 leaves
     * the icon with no action.
     */
    private void setOKState() {
        actionType = 1;
        icAction.setVisibility(View.INVISIBLE);
        tvAction.setVisibility(View.INVISIBLE);
        icAction.setImageResource(R.mipmap.btn_multimedia_list_download);

        setIconTypeAndTvNameColor(enableColorResId);
    }

    /**
     * Same layout as the stopped state: video lessons keep the download action (3) and show an
     * error text instead.
     */
    private void setErrorState(Resources res) {
        if (lesson.isAudioLesson()) {
            actionType = 1;
            icAction.setVisibility(View.INVISIBLE);
            tvAction.setVisibility(View.INVISIBLE);
        } else {
            actionType = 3;
            icAction.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.VISIBLE);
            TextTool.setText(tvAction, res.getString(R.string.sts_18007));
        }

        icAction.setImageResource(R.mipmap.btn_multimedia_list_download);
        setIconTypeAndTvNameColor(enableColorResId);
    }

    /**
     * Video lessons with no download record show the download icon without text, while audio
     * lessons show neither.
     */
    private void setNoState() {
        if (lesson.isAudioLesson()) {
            actionType = 1;
            icAction.setVisibility(View.INVISIBLE);
            tvAction.setVisibility(View.INVISIBLE);
        } else {
            actionType = 3;
            icAction.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.INVISIBLE);
        }

        icAction.setImageResource(R.mipmap.btn_multimedia_list_download);
        setIconTypeAndTvNameColor(enableColorResId);
    }

    /**
     * Colors are resolved from the application's resources with the theme-less getColor(int).
     */
    private void setTVColor(TextView tv, int colorId) {
        Resources res = VVPApplication.instance.getResources();
        tv.setTextColor(res.getColor(colorId));
    }

    @Override
    public void onClick(View v) {
        // With no listener the row only displays.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.root_course_menu_lesson:
                // Row taps: locked lessons go to pay or login; otherwise the detail page opens the
                // viewer, while the playlist plays the lesson unless it is already playing and
                // then always closes the playlist.
                if (actionType == 5) {
                    listener.onPlaylistPayClick(buyPart, lesson);
                } else if (actionType == 6) {
                    // 未登录
                    listener.onPlaylistLoginClick();
                } else {
                    if (isDetailPage) {
                        listener.onPlaylistOpenViewer(book, lesson);
                    } else {
                        if (!lesson.isPlayingState()) {
                            listener.onPlaylistPlayClick(lesson);
                        }
                        listener.onMultimediaPlaylistCloseClick();
                    }
                }

                break;

            case R.id.ic_course_menu_lesson_action:
                // Icon taps differ from row taps only outside the detail page: actionType 2
                // pauses, 3 downloads, and 1 does nothing.
                if (actionType == 5) {
                    listener.onPlaylistPayClick(buyPart, lesson);
                } else if (actionType == 6) {
                    // 未登录
                    listener.onPlaylistLoginClick();
                } else {
                    if (isDetailPage) {
                        listener.onPlaylistOpenViewer(book, lesson);
                    } else {
                        if (actionType == 2) {
                            listener.onPlaylistPauseClick(lesson);
                        } else if (actionType == 3) {
                            listener.onPlaylistDownloadClick(lesson);
                        }
                    }
                }
                break;
        }
    }
}
