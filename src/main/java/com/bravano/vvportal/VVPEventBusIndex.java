/*
 * Maps each subscriber class to a fixed list of its event handler methods, so that EventBus can
 * find handlers through a map lookup instead of scanning each class for annotations. The static
 * initializer fills one shared map once, while the class loads, with a SimpleSubscriberInfo per
 * class, and putIndex keys each entry by that class. Once this index is added to an EventBus
 * builder, the bus calls getSubscriberInfo when an object registers and again for each superclass
 * it walks to; classes not listed here get null. Each handler is named by a string together with
 * its single event parameter type and delivery thread, so these strings must match the real method
 * signatures.
 */
package com.bravano.vvportal;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Holds no instance state, so every instance answers lookups from the same static map.
 */
public class VVPEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object, so a lookup for a subclass does not find its parent's
     * entry. EventBus asks separately for each class in the hierarchy. The map is written only
     * inside the static block below and only read after that.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The map must be assigned before the first putIndex call below. If that order were
        // reversed, putIndex would dereference a null field, class initialization would fail, and
        // any use of the class would throw.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The second argument, true, lets EventBus keep walking to superclasses after reading this
        // entry, so inherited handlers are still found. Each SubscriberMethodInfo pairs a method
        // name with its one parameter type. Delivery mode MAIN makes the handler run on the
        // Android main thread: directly if the event is posted there, otherwise queued to it. With
        // this three-argument form, priority stays 0 and sticky delivery stays off.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setBtnQuestionCheckVisibility", com.bravano.vvportal.viewer.pdf.event.SetBtnQuestionCheckVisibilityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPDFPagerScrollStateChange", com.bravano.vvportal.viewer.pdf.event.PageScrollStateChangeEvent.class, ThreadMode.MAIN),
        }));

        // PaySuccessEvent is listed for six classes in this map: here, on the next entry, and
        // under MicroLibActivity, CourseContentFragment, CourseSelectPageFragment and
        // CourseSelectFragment. One post reaches every registered instance of those classes, in
        // the order the bus keeps for that event type.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.PurchaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaySuccess", com.bravano.vvportal.alipay.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // This entry has the same name and event type as the one above it. If one of these classes
        // extends the other, EventBus keeps only the subclass's handler for that signature while
        // walking up, so the method runs once per post rather than twice.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.base.PageDataBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaySuccess", com.bravano.vvportal.alipay.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // onDetailZipDownload is listed without a thread mode, so it gets POSTING. It runs on
        // whichever thread posts CardContentDownloadOKEvent, possibly a background thread, where
        // Android does not allow direct view changes. The other four handlers here are queued to
        // the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseCardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onContentReady", com.bravano.vvportal.course.event.CardContentReadyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDetailZipDownload", com.bravano.vvportal.course.event.CardContentDownloadOKEvent.class),
            new SubscriberMethodInfo("onPageSelect", com.bravano.vvportal.course.event.CardPageSelectEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWebPageStateChange", com.bravano.vvportal.course.event.PageStateChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTurnClick", com.bravano.vvportal.course.event.CourseCardTurnEvent.class, ThreadMode.MAIN),
        }));

        // showLinkEvent has no thread mode, so it runs synchronously on the thread that posts
        // ShowLinkEvent. The poster blocks until it returns. The two question-bank handlers are
        // delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.pdf.BookActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("showLinkEvent", com.bravano.vvportal.viewer.pdf.event.ShowLinkEvent.class),
            new SubscriberMethodInfo("onQuestionClick", com.bravano.vvportal.viewer.questionbank.event.ClickQuestionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseQuestionPaper", com.bravano.vvportal.viewer.questionbank.event.CloseQuestionPaperEvent.class, ThreadMode.MAIN),
        }));

        // RemoveCtlAllEvent is also handled by BookStoreActivity, under the same method name
        // removeAllCtl. A post reaches both classes if both are registered.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.browser.BrowserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("removeAllCtl", com.bravano.vvportal.multimedia.event.RemoveCtlAllEvent.class, ThreadMode.MAIN),
        }));

        // Five handlers, each bound to a different event type, so each event reaches exactly one
        // method of this class. Renaming any of these methods without updating the string here
        // makes registration of this fragment throw, because the named method with that parameter
        // type can no longer be found.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.baby.BabyGrowthRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetLocalData", com.bravano.vvportal.baby.event.GetBabyGRDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChildHideInput", com.bravano.vvportal.baby.event.HideBabyGRInput.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseChildFrag", com.bravano.vvportal.baby.event.BabyGRChildCloseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSaveGRSuccess", com.bravano.vvportal.baby.event.BabySaveGREvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGRAddDateClick", com.bravano.vvportal.baby.event.GRAddDateClickEvent.class, ThreadMode.MAIN),
        }));

        // DatePickedEvent is listed under four classes: here, BabyInfoChangeFragment,
        // BabyGRAddFragment and EditInfoFragment. The event type alone does not choose a receiver,
        // so every registered one of them gets each date that is picked.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.baby.BabyInitFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDatePicked", com.bravano.vvportal.fragment.dialog.DatePickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("closeErrAlert", com.bravano.vvportal.baby.event.BabyErrCloseEvent.class, ThreadMode.MAIN),
        }));

        // Single handler, delivered on the main thread whatever thread posts GetServiceDataEvent.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.ServiceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetDataFromServer", com.bravano.vvportal.worker.uiworker.GetServiceDataEvent.class, ThreadMode.MAIN),
        }));

        // Six handlers with distinct event types. DatePickedEvent and GenderPickedEvent are shared
        // with EditInfoFragment, NicknameModEvent too, and BabyErrCloseEvent with
        // BabyInitFragment, so these arrive here even when another screen triggered them, as long
        // as this fragment is registered.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.baby.BabyInfoChangeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("closeErrAlert", com.bravano.vvportal.baby.event.BabyErrCloseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNickNameMod", com.bravano.vvportal.fragment.NicknameModEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGenderPicked", com.bravano.vvportal.fragment.dialog.GenderPickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDatePicked", com.bravano.vvportal.fragment.dialog.DatePickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBloodPicked", com.bravano.vvportal.fragment.dialog.BloodPickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChangeEvent", com.bravano.vvportal.baby.event.BabyInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        // Only NewsPraiseEvent is routed to this fragment, on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.WebUrlFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewsPraise", com.bravano.vvportal.event.NewsPraiseEvent.class, ThreadMode.MAIN),
        }));

        // The last four event types here are also listed, under the same method names, for
        // BookRecyclerViewHolder. A single RefreshPageEvent post reaches both kinds of object when
        // both are registered. ClearVideoEvent goes only to this fragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.viewer.pdf.turning.BookPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("clearVideoEvent", com.bravano.vvportal.viewer.pdf.turning.ClearVideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("acceptRefreshPageEvent", com.bravano.vvportal.viewer.pdf.event.RefreshPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQuestionCheckClick", com.bravano.vvportal.viewer.pdf.event.ClickQuestionCheckEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommitAnswer", com.bravano.vvportal.viewer.questionbank.event.CommitAnswerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("highlightAnswerBlank", com.bravano.vvportal.viewer.questionbank.event.HighlightAnswerBlankEvent.class, ThreadMode.MAIN),
        }));

        // SwitchFontEvent is listed for this fragment, EPubXActivity and EPubXToolBarFragment,
        // each with a method named onSwitchFontEvent, so one post updates all three when they are
        // registered.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.toolbar.FontPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSwitchFontEvent", com.bravano.vvportal.epubx.event.SwitchFontEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownloadUpdateEvent", com.bravano.vvportal.epubx.event.FontDownloadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownloadStartClick", com.bravano.vvportal.epubx.event.FontDownloadStartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownloadStopClick", com.bravano.vvportal.epubx.event.FontDownloadStartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateDownloadProgressEvent", com.bravano.vvportal.epubx.event.UpdateDownloadProgressEvent.class, ThreadMode.MAIN),
        }));

        // MAIN mode applies to this service entry too, so these handlers run on the main thread
        // and should not do long work there. LoginNotifyEvent is also indexed for four other
        // classes, and LessonDownloadOKEvent for three others, PDFVideoActivity's method being
        // spelled onLessonDownloadOk.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.multimedia.playback.MultimediaService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNotifyLogin", com.bravano.vvportal.multimedia.event.LoginNotifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyLogout", com.bravano.vvportal.multimedia.event.NotifyServiceLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyBuy", com.bravano.vvportal.multimedia.event.NotifyServiceBuyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("loginCancel", com.bravano.vvportal.login.event.LoginCancelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLessonDownloadOK", com.bravano.vvportal.download.event.LessonDownloadOKEvent.class, ThreadMode.MAIN),
        }));

        // Two names each appear twice with different event types: showPoint takes
        // PointIncreaseEvent in one overload and PointIncreaseCloseEvent in another, and
        // onSearchClick takes two search event types. EventBus resolves each entry by name plus
        // parameter type, so both overloads must exist with exactly these parameters.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.MicroLibActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("webSwitchMain", com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("webLogin", com.bravano.vvportal.personal.VVPWebLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHotWordEvent", com.bravano.vvportal.microlib.event.MicroLibHotWordEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCateItemClick", com.bravano.vvportal.microlib.cate.OpenMicroLibCateItemEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCateClick", com.bravano.vvportal.microlib.event.OpenMicroLibCateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCateLevelTopListEvent", com.bravano.vvportal.microlib.CateLevelTopListEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSearchClick", com.bravano.vvportal.microlib.event.OpenMicroLibSearchWithWordEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSearchClick", com.bravano.vvportal.microlib.event.OpenMicroLibSearchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("openItemDetail", com.bravano.vvportal.microlib.event.OpenMicroLibItemDetailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySuccess", com.bravano.vvportal.alipay.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onViewerPay", com.bravano.vvportal.event.ViewerPaySuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onViewerLogin", com.bravano.vvportal.event.ViewerLoginSuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClickDetailSearch", com.bravano.vvportal.microlib.event.MicroLibItemDetailOpenSearchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("openGroupDetail", com.bravano.vvportal.microlib.event.OpenMicroLibGroupDetailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.PointIncreaseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.PointIncreaseCloseEvent.class, ThreadMode.MAIN),
        }));

        // MicroLibFavEvent is listed for five classes in this map, so one fav change can update
        // the detail page, the favourites list and the search and category results together.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onItemFavEvent", com.bravano.vvportal.microlib.event.MicroLibFavEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onItemDetalData", com.bravano.vvportal.microlib.event.MicroLibItemDetailEvent.class, ThreadMode.MAIN),
        }));

        // GetMessageEvent is also handled by PersonalFragment, under the same method name
        // onGetMessage.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetMessage", com.bravano.vvportal.worker.uiworker.GetMessageEvent.class, ThreadMode.MAIN),
        }));

        // The method named onViewerPay here takes PaySuccessEvent, while MicroLibActivity's
        // onViewerPay takes ViewerPaySuccess. Only the name and type pairing within one class
        // matters. ParseBookInfoForCourseEvent is shared with CourseSelectFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseContentFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onViewerPay", com.bravano.vvportal.alipay.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetBookInfo", com.bravano.vvportal.event.ParseBookInfoForCourseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetExpandTemplate", com.bravano.vvportal.event.CourseContentExpandRemoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRemoteDataFinish", com.bravano.vvportal.course.event.CourseContentRemoteEvent.class, ThreadMode.MAIN),
        }));

        // Four share outcome events, each with its own handler. CourseCardFinishFragment lists the
        // first three of these types but has no entry for EventShareFail.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.dialog.ShareDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShareUrlSuccess", com.bravano.vvportal.share.EventGetShareUrlSuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareUrlFail", com.bravano.vvportal.share.EventGetShareUrlFail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareSuccess", com.bravano.vvportal.share.EventShareSuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareFail", com.bravano.vvportal.share.EventShareFail.class, ThreadMode.MAIN),
        }));

        // The largest reader entry. CancelEditNoteEvent and FinishEditNoteEvent are also listed
        // for EPubXPageFragment, so ending a note edit reaches both the activity and the page
        // fragment. The method name onShareNoteInLifeEvent appears with two parameter types, so
        // two overloads of it are needed.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.activity.EPubXActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onComputeEvent", com.bravano.vvportal.epubx.event.ComputeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPageEvent", com.bravano.vvportal.epubx.event.PageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTurnSearchPage", com.bravano.vvportal.epubx.event.TurnSearchPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTurnChapterEvent", com.bravano.vvportal.epubx.event.TurnChapterEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHideToolBarEvent", com.bravano.vvportal.epubx.event.HideToolBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchFontEvent", com.bravano.vvportal.epubx.event.SwitchFontEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowAltDataEvent", com.bravano.vvportal.epubx.event.ShowAltDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowEditNoteEvent", com.bravano.vvportal.epubx.event.ShowEditNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onJumpNoteEvent", com.bravano.vvportal.epubx.event.JumpNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCancelEditNoteEvent", com.bravano.vvportal.epubx.event.CancelEditNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSaveNoteEvent", com.bravano.vvportal.epubx.event.SaveNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFinishNoteEvent", com.bravano.vvportal.epubx.event.FinishEditNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCopyNoteEvent", com.bravano.vvportal.epubx.event.CopyNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareNoteEvent", com.bravano.vvportal.epubx.event.ShareNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCancelShareNoteEvent", com.bravano.vvportal.epubx.event.CancelShareNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareNoteInFriendEvent", com.bravano.vvportal.epubx.event.ShareNoteInFriendEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareNoteInLifeEvent", com.bravano.vvportal.epubx.event.ShareNoteInLifeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareNoteInLifeEvent", com.bravano.vvportal.epubx.event.HideNotePopupMenuEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchMenuItemEvent", com.bravano.vvportal.epubx.event.SwitchMenuItemEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowWebPageEvent", com.bravano.vvportal.epubx.event.ShowWebPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchProgressDialogEvent", com.bravano.vvportal.epubx.event.SwitchProgressDialogEvent.class, ThreadMode.MAIN),
        }));

        // SearchResultEvent goes only to this fragment, on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.search.EPubXSearchFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchComplete", com.bravano.vvportal.epubx.event.SearchResultEvent.class, ThreadMode.MAIN),
        }));

        // The three QR events and ClassroomRegSuccessEvent reach only this activity.
        // ClassroomRegEvent, used by CourseClassroomRegFragment, is a separate type and does not
        // reach onJoinSuccess here.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.activity.BookHouseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQRERREvent", com.bravano.vvportal.event.QRErrEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQRSpecEvent", com.bravano.vvportal.event.QRSpecEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQRStuffEvent", com.bravano.vvportal.event.QRStuffEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onJoinSuccess", com.bravano.vvportal.event.ClassroomRegSuccessEvent.class, ThreadMode.MAIN),
        }));

        // ExamQuitEvent is also routed to CourseSelectFragment under the same method name.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseDetailIntroFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExamExit", com.bravano.vvportal.event.ExamQuitEvent.class, ThreadMode.MAIN),
        }));

        // SwitchMenuStatusEvent is exclusive to this toolbar. SwitchFontEvent is shared with the
        // reader activity and the font page.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.toolbar.EPubXToolBarFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSwitchMenuStatusEvent", com.bravano.vvportal.epubx.event.SwitchMenuStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchFontEvent", com.bravano.vvportal.epubx.event.SwitchFontEvent.class, ThreadMode.MAIN),
        }));

        // SearchClickMoreEvent is also listed for MicroLibGroupDetailFragment and
        // MicroLibSearchFragment. All registered instances of the three classes receive each post.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.search.view.ViewerSearchFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchResultClick", com.bravano.vvportal.search.view.SearchClickResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSearchMoreClick", com.bravano.vvportal.search.view.SearchClickMoreEvent.class, ThreadMode.MAIN),
        }));

        // BabyInfoInitEvent reaches this activity and LoginFragment, whichever of them is
        // registered when it is posted.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.splash.WelcomeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBabyInit", com.bravano.vvportal.baby.event.BabyInfoInitEvent.class, ThreadMode.MAIN),
        }));

        // Category data and top-level selection are delivered here on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.cate.MicroLibCateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMicroLibCateDataEvent", com.bravano.vvportal.microlib.event.MicroLibCateDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTopLevelSelect", com.bravano.vvportal.microlib.cate.event.MicroLibCateTopClickEvent.class, ThreadMode.MAIN),
        }));

        // LessonDownloadOKEvent and BookDownloadEvent are also both listed for
        // SpecialDetailFragment, under the same method names.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.multimedia.playlist.MultimediaPlaylistFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLessonDownloadOK", com.bravano.vvportal.download.event.LessonDownloadOKEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBookDownloadEvent", com.bravano.vvportal.download.event.BookDownloadEvent.class, ThreadMode.MAIN),
        }));

        // onJoinSuccess takes ClassroomRegEvent here, whereas BookHouseActivity's onJoinSuccess
        // takes ClassroomRegSuccessEvent. LoginCancelEvent and LoginNotifyEvent are shared with
        // MultimediaService.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseClassroomRegFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClassroomInfoGet", com.bravano.vvportal.course.event.ClassroomInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyLogin", com.bravano.vvportal.multimedia.event.LoginNotifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("loginCancel", com.bravano.vvportal.login.event.LoginCancelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onJoinSuccess", com.bravano.vvportal.course.event.ClassroomRegEvent.class, ThreadMode.MAIN),
        }));

        // The three QQ login result events are listed identically for this fragment, LoginFragment
        // and ForceLoginFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.login.MainLoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQQLoginComplete", com.bravano.vvportal.login.event.QQLoginCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginError", com.bravano.vvportal.login.event.QQLoginErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginCancel", com.bravano.vvportal.login.event.QQLoginCancelEvent.class, ThreadMode.MAIN),
        }));

        // Five handlers, all on the main thread. MicroLibFavEvent is shared with the other
        // microlib list and detail fragments.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.search.MicroLibAdvResultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchPageSelected", com.bravano.vvportal.microlib.search.MicroLibSearchTabSelectEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDoReqEvent", com.bravano.vvportal.microlib.search.DoSearchRequestEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onResultReady", com.bravano.vvportal.microlib.event.MicroLibSearchDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("resetResultPageState", com.bravano.vvportal.microlib.search.ResetResultPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onItemFavEvent", com.bravano.vvportal.microlib.event.MicroLibFavEvent.class, ThreadMode.MAIN),
        }));

        // MultiMediaPlayStateEvent is listed only here, so this is the one indexed receiver of
        // play-state changes.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.SpecialDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFilterItemClick", com.bravano.vvportal.recyclerview.viewholder.SpecialFilterEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLessonDownloadOK", com.bravano.vvportal.download.event.LessonDownloadOKEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBookDownloadEvent", com.bravano.vvportal.download.event.BookDownloadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLessonPlayStart", com.bravano.vvportal.multimedia.playback.MultiMediaPlayStateEvent.class, ThreadMode.MAIN),
        }));

        // onWXAuthEvent has no thread mode and therefore runs on the posting thread. The other two
        // handlers are moved to the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.promo.PromoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDataEvent", com.bravano.vvportal.event.RebateRecordEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWXAuthEvent", com.bravano.vvportal.event.WXAuthEvent.class),
            new SubscriberMethodInfo("onCheckoutEvent", com.bravano.vvportal.event.CheckoutEvent.class, ThreadMode.MAIN),
        }));

        // Both collect events are indexed only for this activity.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDelCollectEvent", com.bravano.vvportal.course.event.OnDelCardCollectEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSaveCollectEvent", com.bravano.vvportal.course.event.OnSaveCardCollectEvent.class, ThreadMode.MAIN),
        }));

        // Service connect and disconnect notices arrive on the main thread, in the order they were
        // posted when both are posted from one thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.multimedia.video.MultimediaCtlFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBookChange", com.bravano.vvportal.multimedia.event.MediaCTLBookChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onServiceConnected", com.bravano.vvportal.multimedia.event.NotifyMediaCTLServiceConnected.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onServiceDisconnected", com.bravano.vvportal.multimedia.event.NotifyMediaCTLServiceDisconnected.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("refreshView", com.bravano.vvportal.multimedia.event.RefreshCtlViewEvent.class, ThreadMode.MAIN),
        }));

        // Same DatePickedEvent as the other three date-picking screens. Each registered one reacts
        // to every picked date.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.baby.BabyGRAddFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDatePicked", com.bravano.vvportal.fragment.dialog.DatePickedEvent.class, ThreadMode.MAIN),
        }));

        // Single handler for MicroLibFavEvent.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.favorite.FavoriteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onItemFavEvent", com.bravano.vvportal.microlib.event.MicroLibFavEvent.class, ThreadMode.MAIN),
        }));

        // Thirteen handlers with distinct event types. DeleteNoteEvent is also listed for
        // ViewerEPubXMenuNoteFragment, and the cancel and finish note events for EPubXActivity.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.activity.fragment.EPubXPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityEvent", com.bravano.vvportal.epubx.event.ActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTurnPageEvent", com.bravano.vvportal.epubx.event.TurnPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVolumeTurnPageEvent", com.bravano.vvportal.epubx.event.VolumeTurnPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowBookPageEvent", com.bravano.vvportal.epubx.event.ShowBookPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("clearSearchHighLight", com.bravano.vvportal.epubx.event.ClearSearchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchTurnPageKind", com.bravano.vvportal.epubx.event.SwitchTurnPageKindEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchWebviewAudioEvent", com.bravano.vvportal.epubx.event.SwitchWebviewAudioEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeleteNoteEvent", com.bravano.vvportal.epubx.event.DeleteNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCancelEditNoteEvent", com.bravano.vvportal.epubx.event.CancelEditNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFinishNoteEvent", com.bravano.vvportal.epubx.event.FinishEditNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSyncBookNoteEvent", com.bravano.vvportal.epubx.event.SyncBookNoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHideActionModeEvent", com.bravano.vvportal.epubx.event.HideActionModeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNoteMenuClickedEvent", com.bravano.vvportal.epubx.event.NoteMenuClickedEvent.class, ThreadMode.MAIN),
        }));

        // The event type is the nested class LogEvent of this same fragment, so posting a
        // LogFragment.LogEvent instance reaches onLogPush on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.activity.LogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogPush", com.bravano.vvportal.activity.LogFragment.LogEvent.class, ThreadMode.MAIN),
        }));

        // Group detail data, the more-results click and fav changes all arrive here. The last two
        // are shared with several other fragments.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGroupDetailData", com.bravano.vvportal.microlib.event.MicroLibGroupDetailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSearchMoreClick", com.bravano.vvportal.search.view.SearchClickMoreEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onItemFavEvent", com.bravano.vvportal.microlib.event.MicroLibFavEvent.class, ThreadMode.MAIN),
        }));

        // onCreateMultiMediaSession has no thread mode, so it runs on the posting thread, as in
        // BookStoreActivity. Here PointIncreaseEvent and PointIncreaseCloseEvent go to two
        // different methods, showPoint and closePoint, rather than to two overloads of one name.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.activity.BookSetActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCreateMultiMediaSession", com.bravano.vvportal.multimedia.event.CreateMediaSessionEvent.class),
            new SubscriberMethodInfo("onDownloadErr", com.bravano.vvportal.download.event.DownloadExceptionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.PointIncreaseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("closePoint", com.bravano.vvportal.point.PointIncreaseCloseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("webSwitchMain", com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("webLogin", com.bravano.vvportal.personal.VVPWebLoginEvent.class, ThreadMode.MAIN),
        }));

        // Single main-thread handler for ClassroomDataEvent.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.ClassroomFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClassroomDataEvent", com.bravano.vvportal.event.ClassroomDataEvent.class, ThreadMode.MAIN),
        }));

        // Indexes three of the four share events that ShareDialogFragment handles, using the same
        // method names.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseCardFinishFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShareUrlSuccess", com.bravano.vvportal.share.EventGetShareUrlSuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareUrlFail", com.bravano.vvportal.share.EventGetShareUrlFail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareSuccess", com.bravano.vvportal.share.EventShareSuccess.class, ThreadMode.MAIN),
        }));

        // Four handlers, two of them shared events: PaySuccessEvent and LoginNotifyEvent also go
        // to CourseSelectFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseSelectPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStarDataReady", com.bravano.vvportal.course.event.LessonStarDataReady.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCCAFinish", com.bravano.vvportal.course.event.OnCourseCardActFinish.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySuccess", com.bravano.vvportal.alipay.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyLogin", com.bravano.vvportal.multimedia.event.LoginNotifyEvent.class, ThreadMode.MAIN),
        }));

        // BabyInfoChangeEvent is also handled by RecommendFragment and, as onChangeEvent, by
        // BabyInfoChangeFragment. GetRechargeCoinEvent is also handled by RechargeFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.PersonalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onChildReturnClick", com.bravano.vvportal.event.PersonalChildCloseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseAgreement", com.bravano.vvportal.fragment.AgreementFragment.CloseAgreementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetBabyInfo", com.bravano.vvportal.baby.event.GetBabyInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBabyInfoChangeEvent", com.bravano.vvportal.baby.event.BabyInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetMessage", com.bravano.vvportal.worker.uiworker.GetMessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetRechargeCoin", com.bravano.vvportal.recharge.GetRechargeCoinEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers run on the main thread: one for mail and phone data, one for the
        // activation result.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.dialog.QRActivateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setMailAndTel", com.bravano.vvportal.event.SetMailTelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onActivateEvent", com.bravano.vvportal.event.QRActivateEvent.class, ThreadMode.MAIN),
        }));

        // Twenty handlers covering login, third-party login, registration and closing steps, each
        // with its own event type. BabyInfoInitEvent and the QQ events also reach other registered
        // classes, and LoginResponseEvent also reaches RegisterTwoFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.login.LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHideInput", com.bravano.vvportal.login.event.HideLoginInputEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowAgreement", com.bravano.vvportal.fragment.AgreementFragment.ShowAgreementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseAgreement", com.bravano.vvportal.fragment.AgreementFragment.CloseAgreementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginResponse", com.bravano.vvportal.login.event.LoginResponseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBabyInit", com.bravano.vvportal.baby.event.BabyInfoInitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginFail", com.bravano.vvportal.login.event.LoginFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginComplete", com.bravano.vvportal.login.event.QQLoginCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginError", com.bravano.vvportal.login.event.QQLoginErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginCancel", com.bravano.vvportal.login.event.QQLoginCancelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThirdLoginSuccess", com.bravano.vvportal.login.event.ThirdLoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThirdLoginFail", com.bravano.vvportal.login.event.ThirdLoginFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThirdLoginBindPN", com.bravano.vvportal.login.event.ThirdLoginBindPNEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThirdLoginKickMember", com.bravano.vvportal.login.event.ThirdLoginKickMemberEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThirdLoginSetBtn", com.bravano.vvportal.login.event.ThirdLoginSetBtnEnableEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRegisterOneSuccess", com.bravano.vvportal.login.event.RegisterOneSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRegisterTwoSuccess", com.bravano.vvportal.login.event.RegisterTwoSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseLogin", com.bravano.vvportal.login.event.CloseLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseRegisterOne", com.bravano.vvportal.login.event.CloseRegisterOneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseRegisterTwo", com.bravano.vvportal.login.event.CloseRegisterTwoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseRegisterResult", com.bravano.vvportal.login.event.CloseRegisterResultEvent.class, ThreadMode.MAIN),
        }));

        // The same four names and event types as the last four handlers of BookPageFragment. With
        // several holders registered at once, each of them receives every post of these types.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.viewer.pdf.turning.BookRecyclerViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("acceptRefreshPageEvent", com.bravano.vvportal.viewer.pdf.event.RefreshPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQuestionCheckClick", com.bravano.vvportal.viewer.pdf.event.ClickQuestionCheckEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommitAnswer", com.bravano.vvportal.viewer.questionbank.event.CommitAnswerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("highlightAnswerBlank", com.bravano.vvportal.viewer.questionbank.event.HighlightAnswerBlankEvent.class, ThreadMode.MAIN),
        }));

        // Twenty-six entries. showPoint appears twice with the two point event types, so two
        // overloads are needed. onCreateMultiMediaSession has no thread mode and runs on the
        // posting thread. All the others are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.activity.BookStoreActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSpecialColumnClick", com.bravano.vvportal.event.SpecialColumnClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetWebUrlEntityResponse", com.bravano.vvportal.event.GetWebUrlEntityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("finishViewOpenBook", com.bravano.vvportal.loading.event.FinishLoadViewOpenBookEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("finishViewNotOpenBook", com.bravano.vvportal.loading.event.FinishLoadViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChannelSeriesMoreClick", com.bravano.vvportal.event.ChannelSeriesMoreClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSpecialColumnDetailClick", com.bravano.vvportal.event.SpecialColumnDetailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCourseItemClick", com.bravano.vvportal.event.OnCourseItemClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddBookDetail", com.bravano.vvportal.event.AddBookDetailFragEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenClassroomBook", com.bravano.vvportal.event.OpenClassroomBookEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("addCourseContentFragment", com.bravano.vvportal.course.event.CourseContentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClassroomChoosed", com.bravano.vvportal.event.ClassroomChooseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetRemoteBookInfo", com.bravano.vvportal.worker.uiworker.ParseBookInfoForActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.PointIncreaseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.PointIncreaseCloseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("removeAllCtl", com.bravano.vvportal.multimedia.event.RemoveCtlAllEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCreateMediaCtl", com.bravano.vvportal.multimedia.event.CreateMediaCtlEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDestroyMediaCtl", com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCreateMultiMediaSession", com.bravano.vvportal.multimedia.event.CreateMediaSessionEvent.class),
            new SubscriberMethodInfo("onDestroyMediaSessionAndCTLEvent", com.bravano.vvportal.multimedia.event.DestroyMediaSessionAndCTLEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownloadErr", com.bravano.vvportal.download.event.DownloadExceptionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("webSwitchMain", com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("webLogin", com.bravano.vvportal.personal.VVPWebLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBabyGRShow", com.bravano.vvportal.baby.event.ShowBabyGRFragEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBabyAbilityShow", com.bravano.vvportal.baby.event.ShowBabyAbilibtyFragEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFavCardActivity", com.bravano.vvportal.event.CardFavEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFavSelectAction", com.bravano.vvportal.event.CardFavSelectEvent.class, ThreadMode.MAIN),
        }));

        // PayEventSuccess and PayEventFail are distinct from PaySuccessEvent, so a PaySuccessEvent
        // post does not invoke this onPaySuccess.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.recharge.RechargeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOrderInfoSuccess", com.bravano.vvportal.alipay.PayOrderInfoSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySuccess", com.bravano.vvportal.alipay.PayEventSuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayFail", com.bravano.vvportal.alipay.PayEventFail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetRechargeCoin", com.bravano.vvportal.recharge.GetRechargeCoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRechargeCoinClick", com.bravano.vvportal.recharge.OnRechargeCoinClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyLogin", com.bravano.vvportal.multimedia.event.LoginNotifyEvent.class, ThreadMode.MAIN),
        }));

        // Three registration responses: code request, phone binding and verification.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.login.RegisterOneFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetCodeResponse", com.bravano.vvportal.login.event.RegisterCodeResponseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBindPNResponse", com.bravano.vvportal.login.event.RegisterBindPNResponseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVerifyResponse", com.bravano.vvportal.login.event.RegisterVerifyResponseEvent.class, ThreadMode.MAIN),
        }));

        // ScSearchDataEvent is listed only here. MicroLibFavEvent is shared with four other
        // fragments.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetData", com.bravano.vvportal.microlib.event.ScSearchDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onItemFavEvent", com.bravano.vvportal.microlib.event.MicroLibFavEvent.class, ThreadMode.MAIN),
        }));

        // The two finish events are also handled by BookStoreActivity under the same method names.
        // PublishProgressEvent goes only to this activity.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.loading.ViewerLoadingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("finishViewOpenBook", com.bravano.vvportal.loading.event.FinishLoadViewOpenBookEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("finishViewNotOpenBook", com.bravano.vvportal.loading.event.FinishLoadViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("updateProgress", com.bravano.vvportal.loading.event.PublishProgressEvent.class, ThreadMode.MAIN),
        }));

        // ZipFileErrorEvent is indexed only for this fragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.BookshelfFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBookZipError", com.bravano.vvportal.download.event.ZipFileErrorEvent.class, ThreadMode.MAIN),
        }));

        // LoginResponseEvent is shared with LoginFragment, and ChangePWDResponseEvent with
        // ModifyPasswordFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.login.RegisterTwoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginResponse", com.bravano.vvportal.login.event.LoginResponseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChangePWDResponse", com.bravano.vvportal.login.event.ChangePWDResponseEvent.class, ThreadMode.MAIN),
        }));

        // Single handler, whose name is spelled onCavnasserRequest, exactly as the method must be
        // declared.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.promo.CanvasserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCavnasserRequest", com.bravano.vvportal.promo.event.CanvasserEvent.class, ThreadMode.MAIN),
        }));

        // ParseBookInfoForCoursePDFEvent is a different type from the ParseBookInfoForCourseEvent
        // used by the course content and select fragments, so a post of one type does not reach
        // the others' onGetBookInfo.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseDetailMenuFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHighlight", com.bravano.vvportal.course.event.CourseDetailHighlightEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetBookInfo", com.bravano.vvportal.event.ParseBookInfoForCoursePDFEvent.class, ThreadMode.MAIN),
        }));

        // Eight handlers. onGetBookInfo here takes ParseBookInfoForCourseEvent, like
        // CourseContentFragment, and ExamQuitEvent is shared with CourseDetailIntroFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseSelectFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExamExit", com.bravano.vvportal.event.ExamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySuccess", com.bravano.vvportal.alipay.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyLogin", com.bravano.vvportal.multimedia.event.LoginNotifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetBookInfo", com.bravano.vvportal.event.ParseBookInfoForCourseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCourseMenuReturnClick", com.bravano.vvportal.course.event.CourseDetailMenuReturnEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelectUnitClick", com.bravano.vvportal.course.event.CourseSelectChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenCardAct", com.bravano.vvportal.course.event.OpenCardActEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onContinueClickEvent", com.bravano.vvportal.event.CourseCardRecordEvent.class, ThreadMode.MAIN),
        }));

        // SearchClickMoreEvent is shared with two other fragments. The page-switch and history
        // events are listed only here.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.search.MicroLibSearchFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchMoreClick", com.bravano.vvportal.search.view.SearchClickMoreEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSwitchPageDoSearch", com.bravano.vvportal.microlib.search.SwitchPageDoSearchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRefreshItemHistory", com.bravano.vvportal.microlib.event.RefreshItemHistoryEvent.class, ThreadMode.MAIN),
        }));

        // Single handler for question item clicks.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.viewer.questionbank.QuestionPaperFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClickQuestionItem", com.bravano.vvportal.viewer.questionbank.event.ClickQuestionItemEvent.class, ThreadMode.MAIN),
        }));

        // Head scroll events reach only this fragment, on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.course.ui.CourseDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scrollHead", com.bravano.vvportal.course.event.CourseDetailHeadScrollEvent.class, ThreadMode.MAIN),
        }));

        // The method name ends in a lowercase k here, unlike the onLessonDownloadOK entries
        // elsewhere, and the declared method must use this exact spelling.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.pdf.PDFVideoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLessonDownloadOk", com.bravano.vvportal.download.event.LessonDownloadOKEvent.class, ThreadMode.MAIN),
        }));

        // Same three QQ login events and method names as MainLoginFragment and LoginFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.dialog.ForceLoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQQLoginComplete", com.bravano.vvportal.login.event.QQLoginCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginError", com.bravano.vvportal.login.event.QQLoginErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQQLoginCancel", com.bravano.vvportal.login.event.QQLoginCancelEvent.class, ThreadMode.MAIN),
        }));

        // Single handler for password change responses.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.ModifyPasswordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onChangePWDResponse", com.bravano.vvportal.login.event.ChangePWDResponseEvent.class, ThreadMode.MAIN),
        }));

        // DatePickedEvent, GenderPickedEvent and NicknameModEvent are shared with
        // BabyInfoChangeFragment. ProvincePickedEvent is listed only here.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.EditInfoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDatePicked", com.bravano.vvportal.fragment.dialog.DatePickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onProvincePicked", com.bravano.vvportal.fragment.dialog.ProvincePickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGenderPicked", com.bravano.vvportal.fragment.dialog.GenderPickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNickNameMod", com.bravano.vvportal.fragment.NicknameModEvent.class, ThreadMode.MAIN),
        }));

        // Four microlib page events, each indexed only for this fragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.microlib.page.MicroLibPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeywordReady", com.bravano.vvportal.microlib.event.MicroLibKeywordReadyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSearchImgViewHolderBind", com.bravano.vvportal.microlib.event.OnBindSearchImgHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPageDataEvent", com.bravano.vvportal.microlib.event.MicroLibPageDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPageInfoEvent", com.bravano.vvportal.microlib.event.MicroLibPageInfoEvent.class, ThreadMode.MAIN),
        }));

        // DeleteNoteEvent also reaches EPubXPageFragment when it is registered.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.menu.ViewerEPubXMenuNoteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeleteNoteEvent", com.bravano.vvportal.epubx.event.DeleteNoteEvent.class, ThreadMode.MAIN),
        }));

        // Both baby-info events are also handled by PersonalFragment under the same method names.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.RecommendFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBabyInfoChangeEvent", com.bravano.vvportal.baby.event.BabyInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGetBabyInfo", com.bravano.vvportal.baby.event.GetBabyInfoEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * A later call for the same class would silently replace the earlier entry, because
     * HashMap.put overwrites. Each class above is put once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns null for any class not put into the map, and EventBus then finds that class's
     * handlers by reflection. For example, PurchaseFragment.class yields one method, onPaySuccess
     * taking PaySuccessEvent on the main thread.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-key lookup: a subclass of an indexed class gets null here for itself, and its
        // parent's entry is found only when EventBus queries the parent class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return the lookup result, so a missing key and a stored null look the same
        // to the caller.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
