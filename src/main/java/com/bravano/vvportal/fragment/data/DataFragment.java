/*
 * Serves as a retained data holder and request hub for several screens. Local broadcasts arrive
 * through DataFragReceiver, and each handler reads the bookshelf and/or viewer databases on the
 * application executor, then answers with another local broadcast. Search, message, service,
 * purchase and bookshelf replies carry their results in the extra KEY_DATA_FRAG_DATA. Category,
 * page and book-set replies carry only flags, so the listener reads the cached lists through
 * getters. The getter/setter pairs keep screen state (page positions, blur bitmap, running tasks,
 * micro-library search results) across activity recreation, and the receiver lives from onCreate
 * to onDestroy.
 */
package com.bravano.vvportal.fragment.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.BookshelfDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.search.SearchTab;
import com.bravano.vvportal.task.CalculateCacheTask;
import com.bravano.vvportal.task.CheckBookOpenTask;
import com.bravano.vvportal.task.DelCacheTask;
import com.bravano.vvportal.task.GetMsgCountTask;
import com.bravano.vvportal.util.BroadcastTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFragment extends VVPBaseFragment {
    /**
     * Position array for the base page, saved and returned as the same reference with no copy.
     */
    private SparseIntArray holderPositionList;
    //普通module列表
    private SparseArray<ArrayList<Channel>> recDataArray;
    //图书module列表
    private ArrayList<Channel> bookSetData;
    //图书馆module列表
    private List<Channel> microLibData;
    /**
     * Book list set only through putCategoryData and read through getCategoryData; separate from
     * the categoryData cache below.
     */
    private ArrayList<Book> categoryDataList;
    /**
     * Category cache filled by returnCategoryData on an executor thread; when it is null or empty,
     * a database load is forced whatever the request flag says.
     */
    private List<Category> categoryData;
    /**
     * Book list stored only through putMoreData and read through getMoreData; nothing in this
     * class fills it.
     */
    private ArrayList<Book> moreData;
    /**
     * Task reference parked here so a recreated screen can find a cache calculation that is still
     * running.
     */
    private CalculateCacheTask calculateCacheTask;
    /**
     * Task reference parked here so a recreated screen can find a cache deletion that is still
     * running.
     */
    private DelCacheTask delCacheTask;
    /**
     * Blurred bookshelf image held until clearBookshelfBlurBitmap drops the reference; nothing
     * here recycles the bitmap.
     */
    private Bitmap bookshelfBlurBitmap;
    /**
     * Task reference kept for the screen that opens books; only stored and returned.
     */
    private CheckBookOpenTask checkBookOpenTask;
    /**
     * Message-count task reference kept across recreation; only stored and returned.
     */
    private GetMsgCountTask msgCountTask;
    /**
     * Last series detail handed in by a screen; only stored and returned.
     */
    private SeriesDetail seriesDetail;
    /**
     * Last book detail handed in by a screen; only stored and returned.
     */
    private BookDetail bookDetail;
    /**
     * Created in initReceiver and unregistered in onDestroy, so one receiver serves the whole life
     * of the instance.
     */
    private DataFragReceiver mReceiver;
    /**
     * Position arrays keyed by a caller-chosen tag; a tag that was never saved yields null from
     * getPagePositionArrayByTag.
     */
    private HashMap<String, SparseIntArray> seriesChannelPositionMap;
    /**
     * Starts as an empty list, but setMicroLibSearchTabList can replace it with null, so readers
     * should not assume non-null.
     */
    private List<SearchTab> microLibTabList = new ArrayList<>();
    /**
     * Favourite micro-library results, stored and returned as given; clearMicroLibMap does not
     * touch this list.
     */
    private List<MicroLibItem> microLibFavResult;

    /**
     * The outer key is the one passed to set/getMicroLibResultMap, and each inner map holds item
     * lists. No setter replaces this outer map, so it is never null.
     */
    private Map<String, Map<String, List<MicroLibItem>>> microLibResultMapMap = new HashMap<>();
    //key为SearchTab的ID，Integer为加载到的页数
    private Map<String, Integer> microLibResultPageMap = new HashMap<>();
    //key为SearchTab的ID
    private Map<String, Boolean> microLibResultLoadMoreMap = new HashMap<>();

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Because the instance is retained, this runs once per instance rather than once per rotation.
     * The receiver registered here therefore keeps answering while the activity is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the receiver is registered, because returnPageData reads and writes this
        // array as soon as a get_rec_data request arrives.
        recDataArray = new SparseArray<>();
        seriesChannelPositionMap = new HashMap<>();
        // Keeps this object, and every cached field, alive across configuration changes instead of
        // destroying and recreating it with the activity.
        setRetainInstance(true);
        initReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no new request starts handling once teardown
        // begins. Tasks already queued on the executor still run and broadcast.
        unReceiver();
        super.onDestroy();
    }

    /**
     * Stores the caller's list by reference; later changes the caller makes to that list show
     * through getMoreData.
     */
    public void putMoreData(ArrayList<Book> moreData) {
        this.moreData = moreData;
    }

    public ArrayList<Book> getMoreData() {
        return moreData;
    }

    public void putCategoryData(ArrayList<Book> categoryDataList) {
        this.categoryDataList = categoryDataList;
    }

    public ArrayList<Book> getCategoryData() {
        return categoryDataList;
    }

    /**
     * Keeps a strong reference, so the bitmap stays in memory until clearBookshelfBlurBitmap or a
     * new save replaces it.
     */
    public void saveBookshelfBlurBitmap(Bitmap bitmap) {
        bookshelfBlurBitmap = bitmap;
    }

    public Bitmap getBookshelfBlurBitmap() {
        return bookshelfBlurBitmap;
    }

    public void clearBookshelfBlurBitmap() {
        bookshelfBlurBitmap = null;
    }

    public void savePagePositionArray(SparseIntArray positionArray) {
        this.holderPositionList = positionArray;
    }

    public SparseIntArray getBasePagePositionArray() {
        return holderPositionList;
    }

    /**
     * Returns null for a tag with no saved array; callers must handle that first-visit case.
     */
    public SparseIntArray getPagePositionArrayByTag(String tag) {
        return seriesChannelPositionMap.get(tag);
    }

    public void savePagePositionArrayByTag(String tag, SparseIntArray array) {
        seriesChannelPositionMap.put(tag, array);
    }

    public void setDelCacheTask(DelCacheTask delCacheTask) {
        this.delCacheTask = delCacheTask;
    }

    public DelCacheTask getDelCacheTask() {
        return delCacheTask;
    }

    public void setCalCacheTask(CalculateCacheTask calculateCacheTask) {
        this.calculateCacheTask = calculateCacheTask;
    }

    public CalculateCacheTask getCalculateCacheTask() {
        return calculateCacheTask;
    }

    /**
     * Registers a single filter with all ten request actions, and each action matches one case in
     * DataFragReceiver.onReceive. Adding a request means adding it both here and in that switch.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        mReceiver = new DataFragReceiver();

        //书城
        filter.addAction("get_book_set_data");
        filter.addAction("get_rec_data");

        //分类
        filter.addAction("get_category_data");
        //服务号
        filter.addAction("get_service_data");

        //书架
        filter.addAction("bs_get_data");
        filter.addAction("bs_series_get_data");

        //个人中心
        filter.addAction("per_get_purchase");
        filter.addAction("per_get_msg");

        //搜索
        filter.addAction("search_get_keyword");
        filter.addAction("search_get_record");

        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    private void unReceiver() {
        BroadcastTool.unregisterLocalReceiver(mReceiver);
    }

    public void setGetMsgCountTask(GetMsgCountTask getMsgCountTask) {
        msgCountTask = getMsgCountTask;
    }

    public GetMsgCountTask getGetMsgCountTask() {
        return msgCountTask;
    }

    public void setCheckBookOpenTask(CheckBookOpenTask checkBookOpenTask) {
        this.checkBookOpenTask = checkBookOpenTask;
    }

    public CheckBookOpenTask getCheckBookOpenTask() {
        return checkBookOpenTask;
    }

    public void setMicroLibResultPageMap(Map<String, Integer> microLibResultPageMap) {
        this.microLibResultPageMap = microLibResultPageMap;
    }

    /**
     * Recreates an empty map if the setter was given null, so callers always get a usable map
     * back.
     */
    public Map<String, Integer> getMicroLibResultPageMap() {
        if (microLibResultPageMap == null) {
            microLibResultPageMap = new HashMap<>();
        }
        return microLibResultPageMap;
    }

    public void setMicroLibResultLoadMoreMap(Map<String, Boolean> microLibResultLoadMoreMap) {
        this.microLibResultLoadMoreMap = microLibResultLoadMoreMap;
    }

    /**
     * Same lazy re-creation as the page map: a null passed to the setter becomes a fresh empty map
     * on the next read.
     */
    public Map<String, Boolean> getMicroLibResultLoadMoreMap() {
        if (microLibResultLoadMoreMap == null) {
            microLibResultLoadMoreMap = new HashMap<>();
        }
        return microLibResultLoadMoreMap;
    }

    /**
     * Replaces the whole inner map stored under key, dropping whatever lists that key held before.
     */
    public void setMicroLibResultMap(Map<String, List<MicroLibItem>> microLibResultMap, String key) {
        this.microLibResultMapMap.put(key, microLibResultMap);
    }

    /**
     * Creates and stores an empty map for an unknown key, so items the caller puts into the
     * returned map stay cached. For example, the first call with key "a" returns a new empty map,
     * and a second call returns that same map.
     */
    public Map<String, List<MicroLibItem>> getMicroLibResultMap(String key) {
        Map<String, List<MicroLibItem>> list = this.microLibResultMapMap.get(key);
        if (list == null) {
            list = new HashMap<>();
            this.microLibResultMapMap.put(key, list);
        }

        return list;
    }

    public void setMicroLibSearchTabList(List<SearchTab> tabList) {
        this.microLibTabList = tabList;
    }

    public List<SearchTab> getMicroLibSearchTabList() {
        return this.microLibTabList;
    }

    public void setMicroLibFavList(List<MicroLibItem> result) {
        this.microLibFavResult = result;
    }

    public List<MicroLibItem> getMicroLibFavList() {
        return this.microLibFavResult;
    }

    /**
     * Empties the three micro-library maps but keeps the map objects. The null checks matter
     * because the page and load-more setters accept null. The tab list and favourite list are left
     * as they are.
     */
    public void clearMicroLibMap() {
        if (microLibResultMapMap != null) {
            microLibResultMapMap.clear();
        }
        if (microLibResultPageMap != null) {
            microLibResultPageMap.clear();
        }
        if (microLibResultLoadMoreMap != null) {
            microLibResultLoadMoreMap.clear();
        }
    }

    public SeriesDetail getSeriesDetail() {
        return seriesDetail;
    }

    public void setSeriesDetail(SeriesDetail seriesDetail) {
        this.seriesDetail = seriesDetail;
    }

    public BookDetail getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
    }

    /**
     * Reads the search history off the calling thread, then broadcasts it as search_return_record.
     * If the read throws, the error is logged and no reply is sent. The database is closed in
     * finally on every path.
     */
    private void handleGetSearchRecord() {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP open = BookshelfDBM.getInstance().openDatabase();
            try {
                sendSearchRecord(BookStoreAndSetDAO.getInstance().getSearchRecord(open));
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    private void sendSearchRecord(ArrayList<String> recordList) {
        Intent i = new Intent("search_return_record");
        i.putExtra("KEY_DATA_FRAG_DATA", recordList);
        BroadcastTool.sendLocalBroadcast(i);
    }

    /**
     * Same shape as the search-record handler, but it loads the keyword list and replies with
     * search_return_keyword.
     */
    private void handleGetKeyword() {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP open = BookshelfDBM.getInstance().openDatabase();
            try {
                sendKeyword(BookStoreAndSetDAO.getInstance().getKeywordList(open));
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    private void sendKeyword(ArrayList<String> keywordList) {
        Intent i = new Intent("search_return_keyword");
        i.putExtra("KEY_DATA_FRAG_DATA", keywordList);
        BroadcastTool.sendLocalBroadcast(i);
    }

    /**
     * Captures the member id and type on the calling thread before queueing, so the task uses the
     * values current at request time. With no member, nothing is queued and no reply is sent.
     */
    private void handleGetMsg(Intent intent) {
        if (VVPApplication.instance.member != null) {
            int customerId = VVPApplication.instance.member.id;
            int customerType = VVPApplication.instance.member.type;
            // The scroll flag is not used here; it is echoed in the reply so the requesting list
            // knows whether to scroll.
            boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
            VVPApplication.instance.executorService.execute(() -> {
                BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP viewerOpen = ViewerDBM.getInstance().openDatabase();
                try {
                    // Both databases stay open until the message query finishes; finally closes
                    // each one whether or not the query threw.
                    sendMsg(BookStoreAndSetDAO.getInstance().getMessage(dbmp, viewerOpen, customerId, customerType), whetherScrollRv);
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            });
        }
    }

    private void sendMsg(ArrayList<Message> messages, boolean whetherScrollRv) {
        Intent intent = new Intent("per_return_msg");
        intent.putExtra("KEY_DATA_FRAG_DATA", messages);
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Unlike handleGetMsg, this checks the member inside the task, at run time. With no member,
     * the database is opened and closed and no reply is sent.
     */
    private void returnServiceData(Intent intent) {
        boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                if (VVPApplication.instance.member != null) {
                    sendService(BookStoreAndSetDAO.getInstance().getServiceList(dbmp, VVPApplication.instance.member.id), whetherScrollRv);
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The reply holds a list of service groups, each an inner list of ServiceModel.
     */
    private void sendService(ArrayList<ArrayList<ServiceModel>> al_service_group, boolean whetherScrollRv) {
        Intent i = new Intent("return_service_data");
        i.putExtra("KEY_DATA_FRAG_DATA", al_service_group);
        i.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastTool.sendLocalBroadcast(i);
    }

    /**
     * No member check here; the purchase folders are read from both databases, and the scroll flag
     * is echoed back in per_return_purchase.
     */
    private void handleGetPurchase(Intent intent) {
        boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBM = ViewerDBM.getInstance().openDatabase();
            try {
                sendPurchase(PayDAO.getInstance().getPurchaseByMember(dbmp, viewerDBM), whetherScrollRv);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    private void sendPurchase(ArrayList<PurchaseFolder> purhcaseFolders, boolean whetherScrollRv) {
        Intent i = new Intent("per_return_purchase");
        i.putExtra("KEY_DATA_FRAG_DATA", purhcaseFolders);
        i.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastTool.sendLocalBroadcast(i);
    }

    /**
     * A missing series id reads as -1, and the request is then dropped without a reply. The pay
     * status defaults to false when absent.
     */
    private void handleGetBSSeriesData(Intent intent) {
        int bookId = intent.getIntExtra("KEY_BOOKSHELF_SERIES_ID", -1);
        boolean status = intent.getBooleanExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", false);
        if (bookId != -1) {
            getShelfSeriesFragData(bookId, status);
        }
    }

    /**
     * Loads the list of authorized series book ids first, then passes it with the series id and
     * pay status into the series query. Both steps share the same open bookshelf database.
     */
    private void getShelfSeriesFragData(int seriesId, boolean payStatus) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP open = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerOpen = ViewerDBM.getInstance().openDatabase();
            try {
                ArrayList<String> seriesBookIdList = PayDAO.getInstance().getAuthorizedSeriesBookIdList(open);
                Series series = BookStoreAndSetDAO.getInstance().getSeriesById(open,
                        viewerOpen, seriesId, true, payStatus,
                        seriesBookIdList, true, -1);
                sendShelfSeriesFragData(series);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The reply carries one Series object; if the query threw, nothing is sent.
     */
    private void sendShelfSeriesFragData(Series series) {
        Intent intent = new Intent("bs_series_return_data");
        intent.putExtra("KEY_DATA_FRAG_DATA", series);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * The update flag is not used when loading; it is only echoed back in bs_return_data.
     */
    private void handleGetBSData(Intent intent) {
        boolean updateFlag = intent.getBooleanExtra("KEY_BS_UPDATE_FLAG", false);
        getShelfData(updateFlag);
    }

    /**
     * Runs only when a member exists, and captures the member id before queueing. The DAO returns
     * raw lists under the keys "shelf" and "record".
     */
    private void getShelfData(boolean updateFlag) {
        if (VVPApplication.instance.member != null) {
            int customerId = VVPApplication.instance.member.id;
            VVPApplication.instance.executorService.execute(() -> {
                BookshelfDBMP open = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP viewerOpen = ViewerDBM.getInstance().openDatabase();
                try {
                    HashMap<String, ArrayList> result = BookshelfDAO.getInstance().getShelfData(open, viewerOpen, customerId);

                    ArrayList shelf = result.get("shelf");
                    ArrayList record = result.get("record");

                    if (shelf != null) {
                        // Sorts newest first by addTime, descending. For example, items with
                        // addTime 100 and 200 come out as 200, 100. Each element is cast to
                        // ShelfItem; any other type throws, and the catch below logs it so no
                        // reply is sent.
                        Collections.sort(shelf, (o1, o2) -> {
                            ShelfItem i1 = (ShelfItem) o1;
                            ShelfItem i2 = (ShelfItem) o2;
                            return Long.compare(i2.addTime, i1.addTime);
                        });
                    }

                    // The record list is sent unsorted as the second extra, and a null shelf list
                    // is still broadcast as is.
                    sendShelfData(updateFlag, shelf, record);

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * Shelf items go under KEY_DATA_FRAG_DATA and the second list under KEY_DATA_FRAG_DATA_2,
     * together with the echoed update flag.
     */
    private void sendShelfData(boolean updateFlag, ArrayList shelf, ArrayList series) {
        Intent i = new Intent("bs_return_data");
        i.putExtra("KEY_DATA_FRAG_DATA", shelf);
        i.putExtra("KEY_DATA_FRAG_DATA_2", series);
        i.putExtra("KEY_BS_UPDATE_FLAG", updateFlag);
        BroadcastTool.sendLocalBroadcast(i);
    }

    /**
     * WHETHER_GET_DB_DATA defaults to true, so the database is reloaded unless the caller passes
     * false and the cache has entries. For example, false with three cached categories replies at
     * once on the calling thread, while false with an empty cache still loads from the database.
     */
    private void returnCategoryData(Intent intent) {
        boolean whetherGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        if (whetherGetDbData || categoryData == null || categoryData.isEmpty()) {
            VVPApplication.instance.executorService.execute(() -> {
                BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                try {
                    // The field is assigned before the broadcast, so a listener reacting to the
                    // reply sees the new categories.
                    categoryData = BookStoreAndSetDAO.getInstance().getCategories(dbmp, -1);
                    sendNotificationCategoryData(whetherScrollRv);
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        } else {
            sendNotificationCategoryData(whetherScrollRv);
        }
    }

    /**
     * The reply carries only the scroll flag; the category list itself is not put in the intent.
     */
    private void sendNotificationCategoryData(boolean whetherScrollRv) {
        Intent intent = new Intent("return_category_data");
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * A request without PAGE_DATA_ID never gets a reply. Nothing is ever stored under -1, so that
     * request takes the reload branch, and the reload branch skips -1.
     */
    private void returnPageData(Intent intent) {
        boolean whetherGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherClearPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        // The tag is appended to the reply action, so only the listener registered for that tagged
        // action hears it. A missing tag makes Java append "null" to the action.
        String volleyTag = intent.getStringExtra("PAGE_DATA_PAGE_VOLLEY_TAG");
        final int pageId = intent.getIntExtra("PAGE_DATA_ID", -1);
        final int appId = intent.getIntExtra("CHANNEL_APP_ID", -1);

        // Cached channels for this page decide whether the database must be hit. Each page id has
        // its own entry, so pages do not invalidate each other.
        ArrayList<Channel> localList = recDataArray.get(pageId);
        if (whetherGetDbData || localList == null || localList.isEmpty()) {
            if (pageId != -1) {
                VVPApplication.instance.executorService.execute(() -> {
                    BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                    ViewerDBMP viewerOpen = ViewerDBM.getInstance().openDatabase();
                    try {
                        ArrayList<Channel> channelList = BookStoreAndSetDAO.getInstance().getChannelData(dbmp, viewerOpen, pageId, appId);
                        // Stored before notifying, so the listener can fetch the channels with
                        // getPageData(pageId) once the reply arrives.
                        recDataArray.put(pageId, channelList);

                        sendNotificationPageData(whetherClearPagerPosition, whetherScrollRv, volleyTag);
                    } catch (Exception e) {
                        LogTool.error(e);
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                        ViewerDBM.getInstance().closeDatabase();
                    }
                });
            }
        } else {
            sendNotificationPageData(whetherClearPagerPosition, whetherScrollRv, volleyTag);
        }
    }

    /**
     * The reply carries only the two flags; the channel list is read separately through
     * getPageData.
     */
    private void sendNotificationPageData(boolean whetherClearPagerPosition, boolean whetherScrollRv, String volleyTag) {
        Intent intent = new Intent("return_page_data" + volleyTag);
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClearPagerPosition);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Returns null for a page that has never been loaded or whose id was -1.
     */
    public ArrayList<Channel> getPageData(int pageId) {
        return recDataArray.get(pageId);
    }

    /**
     * Same cache-or-reload rule as the category and page handlers: WHETHER_GET_DB_DATA defaults to
     * true, and an empty or null cache forces a load.
     */
    private void returnBookSetData(Intent intent) {
        boolean whetherGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherClearPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        if (whetherGetDbData || bookSetData == null || bookSetData.isEmpty()) {
            VVPApplication.instance.executorService.execute(() -> {
                BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP viewerOpen = ViewerDBM.getInstance().openDatabase();
                try {
                    // Replaces the cached list before the notification is sent, so getBookSetData
                    // returns the fresh channels by the time the listener reacts.
                    bookSetData = BookStoreAndSetDAO.getInstance().getBookSetData(dbmp, viewerOpen, 5);
                    sendNotificationBookSet(whetherClearPagerPosition, whetherScrollRv);
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            });
        } else {
            sendNotificationBookSet(whetherClearPagerPosition, whetherScrollRv);
        }
    }

    /**
     * Like the page reply, this carries only the pager-reset and scroll flags; the data is read
     * with getBookSetData.
     */
    private void sendNotificationBookSet(boolean whetherClearPagerPosition, boolean whetherScrollRv) {
        Intent intent = new Intent("return_book_set_data");
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClearPagerPosition);
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    public ArrayList<Channel> getBookSetData() {
        return bookSetData;
    }

    /**
     * Filled only through setMicroLibData; none of the request handlers here load it.
     */
    public List<Channel> getMicroLibData() {
        return microLibData;
    }

    public void setMicroLibData(List<Channel> microLibData) {
        this.microLibData = microLibData;
    }

    /**
     * Inner class so each case can call the fragment's private handlers and reach its caches. An
     * intent with a null action is ignored, and an unknown action falls through to default and
     * does nothing. Most handlers only queue executor work; the cache-hit branches reply directly.
     */
    class DataFragReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    //书城标签
                    case "get_book_set_data":
                        returnBookSetData(intent);
                        break;
                    case "get_rec_data":
                        returnPageData(intent);
                        break;
                    //分类
                    case "get_category_data":
                        returnCategoryData(intent);
                        break;
                    //服务号
                    case "get_service_data":
                        returnServiceData(intent);
                        break;
                    //书架
                    case "bs_get_data":
                        handleGetBSData(intent);
                        break;
                    case "bs_series_get_data":
                        handleGetBSSeriesData(intent);
                        break;
                    //个人中心
                    case "per_get_purchase":
                        handleGetPurchase(intent);
                        break;
                    case "per_get_msg":
                        handleGetMsg(intent);
                        break;
                    //搜索
                    case "search_get_keyword":
                        handleGetKeyword();
                        break;
                    case "search_get_record":
                        handleGetSearchRecord();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
