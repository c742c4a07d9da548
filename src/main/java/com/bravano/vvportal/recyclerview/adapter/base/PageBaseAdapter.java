/*
 * Base RecyclerView adapter for a channel page, where each Channel in channelList becomes one row
 * and its type picks the holder. getItemViewType maps a position to a type code.
 * onCreateViewHolder turns that code into a holder wired with the listeners and dimensions the
 * adapter holds. onBindViewHolder then hands the holder its Channel and the saved inner position.
 * An empty list still shows one row, and on page 1 with a born baby a header row is put at
 * position 0, shifting every channel row down by one. Attached big-banner holders are tracked in
 * bannerList so their galleries can be started, stopped and released together.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.baby.BabyHeadHolder;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.page.ChannelSearchImgHolder;
import com.bravano.vvportal.microlib.page.ChannelSearchSearchHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerBigBigHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerBigCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerBigHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerBigWaistHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerBookPackageContentHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerBookPackageCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerCategoryHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerGridPagerHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerImgBigHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerImgSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerJournalHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerListBigHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerListSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerMicroHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerNormalHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerNormalSmallCategoryHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerRecEqualHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerRecHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerRecSeparateHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSeriesMoreButtonHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class PageBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Activity mActivity;

    protected final LayoutInflater layoutInflater;
    //dimension
    protected final ChannelDimension mDimension;
    //模块数据List
    protected final ArrayList<Channel> channelList;
    //位置记录 SparseIntArray
    protected final SparseIntArray pagePositionArray;
    //页面类型
    protected int pageId;
    //list监听
    protected final ChannelClickListener channelClickListener;
    /**
     * Cached once at construction. Together with a BookSetActivity host, it makes getItemViewType
     * give every row a package type.
     */
    private final boolean isPackageApp;
    private final boolean isMicroLib;
    /**
     * Holds only the BannerBigHolders currently attached to the window. onViewAttachedToWindow
     * adds to it and onViewDetachedFromWindow removes from it, so startGallery skips rows that are
     * off screen.
     */
    private final ArrayList<BannerBigHolder> bannerList;
    private final ChannelPageChangeListener channelPageSelectedListener;
    private BannerNewsClickListener newsClickListener;
    private CategoryClickListener categoryClickListener;
    /**
     * Passed into slider, normal, small and category holders when they are built, not when they
     * are bound.
     */
    private StoreOpenMoreListener mStoreOpenMoreListener;//推介详情
    private BannerSliderItemClickListener mBannerSliderItemClickListener;//推荐Banner详情
    private int bookId;
    private String bookIdentifier, bookCompanyIdentifier;
    /**
     * Read only when a type 1002 cover holder is built.
     */
    private BannerBookPackageCoverHolder.PackageCoverClickListener packageCoverClickListener;
    /**
     * The last holder created for type 9901. Each new 9901 holder replaces the earlier reference.
     */
    private RecyclerView.ViewHolder historyTagsHolder;
    /**
     * Passed to ChannelSearchSearchHolder on every bind; it stays 0 until setThemeColor is called.
     */
    private int themeColor = 0;

    /**
     * pagePositionArray is kept by reference, so positions the caller writes into it are seen on
     * the next bind. channelList starts empty and is filled through getChannelList or the
     * protected field.
     */
    public PageBaseAdapter(Activity activity,
                           ChannelPageChangeListener channelPageSelectedListener,
                           ChannelClickListener channelClickListener,
                           BannerNewsClickListener newsClickListener,
                           CategoryClickListener categoryClickListener,
                           SparseIntArray pagePositionArray,
                           int pageId, int bookId, String bookIdentifier, String bookCompanyIdentifier, boolean isMicroLib) {

        this.isMicroLib = isMicroLib;
        this.bookCompanyIdentifier = bookCompanyIdentifier;
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        mActivity = activity;
        layoutInflater = LayoutInflater.from(activity);
        mDimension = new ChannelDimension(mActivity.getResources());
        channelList = new ArrayList<>();//channel模块数据
        this.pagePositionArray = pagePositionArray;//位置记录 SparseArray
        this.channelClickListener = channelClickListener;
        this.pageId = pageId;//页类型
        isPackageApp = AppTypeHelper.isPackageApp();
        bannerList = new ArrayList<>();
        this.channelPageSelectedListener = channelPageSelectedListener;
        this.newsClickListener = newsClickListener;
        this.categoryClickListener = categoryClickListener;
    }

    /**
     * Returns the backing list itself, not a copy. Changes made through it reach the RecyclerView
     * only after a notify call.
     */
    public List<Channel> getChannelList() {
        return channelList;
    }

    /**
     * The null check lets the loop skip empty slots; only holders attached at the time of the call
     * are started.
     */
    public void startGallery() {
        for (BannerBigHolder h : bannerList) {
            if (h != null) {
                h.startGallery();
            }
        }
    }

    public void stopGallery() {
        for (BannerBigHolder h : bannerList) {
            if (h != null) {
                h.stopGallery();
            }
        }
    }

    /**
     * Releases each tracked holder's adapter data, then empties the list. Holders attached
     * afterwards are added again by onViewAttachedToWindow.
     */
    public void releaseBigBannerData() {
        for (BannerBigHolder h : bannerList) {
            if (h != null) {
                h.releaseAdapterData();
            }
        }
        bannerList.clear();
    }

    protected Channel getItem(int position) {
        return channelList.get(position);
    }

    /**
     * Both listeners are captured when holders of types 2, 3, 4 and 16 are created. Holders built
     * before this call keep the values they were given, which may be null.
     */
    protected void setRecommendListener(StoreOpenMoreListener openMoreListener,
                                        BannerSliderItemClickListener itemClickListener) {
        mStoreOpenMoreListener = openMoreListener;
        mBannerSliderItemClickListener = itemClickListener;
    }

    /**
     * Captured by getPackageCoverHolder, so only cover holders created after this call receive it.
     */
    protected void setBookSetListener(BannerBookPackageCoverHolder.PackageCoverClickListener l) {
        packageCoverClickListener = l;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stopping the gallery and removing the holder here keeps later startGallery calls from
        // restarting a row that is off screen.
        if (holder instanceof BannerBigHolder) {
            final BannerBigHolder h = (BannerBigHolder) holder;
            h.stopGallery();
            bannerList.remove(h);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each attach adds the holder again after a detach removed it, so a holder is in the list
        // only while it is on screen.
        if (holder instanceof BannerBigHolder) {
            final BannerBigHolder h = (BannerBigHolder) holder;
            h.startGallery();
            bannerList.add(h);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 channels and the header shown this gives 4. With 0 channels it gives 1 whether or
        // not the header is shown, and getItemViewType decides whether that single row is the
        // header or the blank row.
        int count = channelList.size();
        if (count == 0)
            return 1;
        else {
            return showBabyHeader() ? (count + 1) : count;
        }

    }

    private boolean showBabyHeader() {
        // Recomputed on every call instead of cached. getItemCount, getItemViewType and
        // onBindViewHolder all call it, so each shifts positions by one only while pageId is 1 and
        // babyInfo exists and reports born.
        return 1 == pageId && null != VVPApplication.instance.babyInfo && VVPApplication.instance.babyInfo.isBorn();
    }

    /**
     * Counts channels only, without the header row or the placeholder row that getItemCount may
     * add.
     */
    public int getRealCount() {
        return channelList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        switch (i) {
            case 1://大图模块
                holder = getBigHolder(viewGroup, false);
                break;
            case 2://小尺寸无KEY
                // Types 2 and 3 differ only in noKey: true builds BannerNormalHolder and false
                // builds BannerSmallHolder.
                holder = getNormalSmallCategoryHolder(viewGroup,true,false);
                break;
            case 3://小尺寸有KEY
                holder = getNormalSmallCategoryHolder(viewGroup,false,false);
                break;
            case 4://轮播Banner
                holder = getSliderHolder(viewGroup);
                break;
            case 5://大图模块
                holder = getBigCoverHolder(viewGroup);
                break;
            case 6:
                // Cases 6 to 9 are chosen by the pair (isList, headLine): 6 is image big, 7 image
                // small, 8 list big and 9 list small.
                holder = getImgListHolder(viewGroup, false, true);
                break;
            case 7:
                holder = getImgListHolder(viewGroup, false, false);
                break;
            case 8:
                holder = getImgListHolder(viewGroup, true, true);
                break;
            case 9:
                holder = getImgListHolder(viewGroup, true, false);
                break;
            case 1001://书套内容
                // Types 1001 and 1002 come only from the package-app branch of getItemViewType.
                holder = getPackageContentHolder(viewGroup);
                break;
            case 1002://书套封面
                holder = getPackageCoverHolder(viewGroup);
                break;
            case 11://微阅
                holder = getMicroHolder(viewGroup);
                break;
            case 12://视频直播
                // Uses the same layout as type 1, but with landscape true, which gives
                // BannerBigWaistHolder instead of BannerBigHolder's big variant.
                holder = getBigHolder(viewGroup, true);
                break;
            case 13://新闻快讯
                holder = getNewsHolder(viewGroup);
                break;
            case 15://订阅专栏
                holder = getJournalHolder(viewGroup);
                break;
            case 1401://推荐
            case 1402:
                boolean rb = 1401 == i;
                holder = getRecHolder(viewGroup, rb);
                break;
            case 16://数字教材库分类
                // getNormalSmallCategoryHolder checks isCategory before noKey, so type 16 always
                // gets BannerCategoryHolder.
                holder = getNormalSmallCategoryHolder(viewGroup,false,true);
                break;
            case 9901://数字教材库搜索
                boolean hasTagsJson = true;
                // A true flag builds ChannelSearchImgHolder with the book identifiers; this is the
                // only holder type that refreshHistoryTags can update.
                holder = getSearchHolder(viewGroup, hasTagsJson);
                // 保存实例 最初只处理一个历史搜索词的holder实例
                historyTagsHolder = holder;
                break;
            case 9902://图片搜索
                // hasTagsJson was declared in the 9901 case. All switch cases share one scope, so
                // here it is only reassigned.
                hasTagsJson = false;
                holder = getSearchHolder(viewGroup, hasTagsJson);
                break;
            case 19://3格系列
                // Cases 19, 20 and 21 pass (is1, is3) as (false, true), (false, false) and (true,
                // false).
                holder = getSeriesMoreButtonHolder(viewGroup, false, true);
                break;
            case 20://2格系列
                holder = getSeriesMoreButtonHolder(viewGroup, false, false);
                break;
            case 21://1格系列
                holder = getSeriesMoreButtonHolder(viewGroup, true, false);
                break;
            case 99999:
                // Type 99999 comes only from getItemViewType, for the header row.
                holder = getBabyHeadHolder(viewGroup);
                break;
            default://空白页面
                holder = getNoneHolder(viewGroup);
        }
        return holder;
    }

    private RecyclerView.ViewHolder getBabyHeadHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_baby_head, viewGroup, false);
        return new BabyHeadHolder(v);
    }

    /**
     * Both branches inflate a layout without attaching it; only the image variant receives bookId
     * and the two identifiers.
     */
    private RecyclerView.ViewHolder getSearchHolder(ViewGroup viewGroup, boolean hasTagsJson) {

        if (hasTagsJson) {
            final View v = layoutInflater.inflate(R.layout.holder_channel_search_img, viewGroup, false);
            return new ChannelSearchImgHolder(v, bookId, bookIdentifier, bookCompanyIdentifier);
        } else {
            final View v = layoutInflater.inflate(R.layout.holder_channel_search_search, viewGroup, false);
            return new ChannelSearchSearchHolder(v);
        }
    }

    private RecyclerView.ViewHolder getSeriesMoreButtonHolder(ViewGroup viewGroup, boolean is1, boolean is3) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_special_column, viewGroup, false);
        return new ChannelSeriesMoreButtonHolder(v, mActivity, is1, is3);
    }

    //无
    private RecyclerView.ViewHolder getNoneHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_none, viewGroup, false);
        return new ChannelNoneHolder(v);
    }

    //书套封面
    private RecyclerView.ViewHolder getPackageCoverHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_book_package_cover, viewGroup, false);
        // packageCoverClickListener is read here, so this holder keeps whatever value was set at
        // creation time.
        return new BannerBookPackageCoverHolder(v, channelClickListener, mDimension, packageCoverClickListener);
    }

    //书套内容
    private RecyclerView.ViewHolder getPackageContentHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_book_package_content, viewGroup, false);
        return new BannerBookPackageContentHolder(v, mActivity, channelPageSelectedListener, channelClickListener, mDimension);
    }

    //获取大封面的HOLDER
    private RecyclerView.ViewHolder getBigCoverHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_big_cover, viewGroup, false);
        return new BannerBigCoverHolder(v, mActivity, channelPageSelectedListener, channelClickListener, mDimension);
    }

    private RecyclerView.ViewHolder getSliderHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_slider, viewGroup, false);
        return new BannerSliderHolder(v, mDimension, mBannerSliderItemClickListener, mStoreOpenMoreListener);
    }

    private RecyclerView.ViewHolder getMicroHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_micro, viewGroup, false);
        return new BannerMicroHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener, pageId, isMicroLib);
    }

    private RecyclerView.ViewHolder getNewsHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_news, viewGroup, false);
        return new BannerNewsHolder(v, mDimension, newsClickListener);
    }

    private RecyclerView.ViewHolder getJournalHolder(ViewGroup viewGroup) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_journal, viewGroup, false);
        return new BannerJournalHolder(v, pageId, mActivity, newsClickListener, channelPageSelectedListener, channelClickListener);
    }

    //isList, headLine 分别表示 是否列表，是否为封面（占两格）
    private RecyclerView.ViewHolder getImgListHolder(ViewGroup viewGroup, boolean isList, boolean headLine) {
        final View v = layoutInflater.inflate(R.layout.holder_channel_img_list, viewGroup, false);
        if (isList) {//List
            if (headLine) {//Big
                return new BannerListBigHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener);
            } else {//Small
                return new BannerListSmallHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener);
            }
        } else {//Img
            if (headLine) {//Big
                return new BannerImgBigHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener);
            } else {//Small
                return new BannerImgSmallHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener);
            }
        }
    }

    //大尺寸,true 表示腰带
    private RecyclerView.ViewHolder getBigHolder(ViewGroup viewGroup, boolean landscape) {
        // Both variants inflate the same layout; landscape only decides which holder class is
        // built.
        final View v = layoutInflater.inflate(R.layout.holder_channel_big, viewGroup, false);
        if (landscape) {//腰带
            return new BannerBigWaistHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener, pageId, isMicroLib);
        } else {//大图
            return new BannerBigBigHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener, pageId, isMicroLib);
        }
    }

    //小尺寸,true 表示无副标题
    private RecyclerView.ViewHolder getNormalSmallCategoryHolder(ViewGroup viewGroup, boolean noKey, boolean isCategory) {
        // All three holder classes share one layout and receive mStoreOpenMoreListener as it
        // stands at creation time.
        final View v = layoutInflater.inflate(R.layout.holder_channel_normal_small, viewGroup, false);
        if(isCategory){
            // 数字教材库分类
            return new BannerCategoryHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener,categoryClickListener,mStoreOpenMoreListener, pageId);
        }else if (noKey) {
            return new BannerNormalHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener, categoryClickListener,mStoreOpenMoreListener, pageId,isMicroLib);
        } else {
            return new BannerSmallHolder(v, mActivity, mDimension, channelPageSelectedListener, channelClickListener, categoryClickListener,mStoreOpenMoreListener, pageId,isMicroLib);
        }
    }

    private RecyclerView.ViewHolder getRecHolder(ViewGroup viewGroup, boolean separate) {
        // Types 1401 and 1402 use different layouts, not just different holder classes.
        if (separate) {
            final View v = layoutInflater.inflate(R.layout.holder_channel_rec_separate, viewGroup, false);
            return new BannerRecSeparateHolder(v, mDimension, channelClickListener, pageId);
        } else {
            final View v = layoutInflater.inflate(R.layout.holder_channel_rec_equal, viewGroup, false);
            return new BannerRecEqualHolder(v, mDimension, channelClickListener, pageId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The blank and header holders are handled before any index math, so an empty channelList
        // is never indexed. Every other holder binds channelList[position - 1] while the header is
        // shown. For example, with the header shown, position 2 binds channel 1.
        if (viewHolder instanceof ChannelNoneHolder) {
            ((ChannelNoneHolder) viewHolder).bindModel();
        } else if (viewHolder instanceof BabyHeadHolder) {
            ((BabyHeadHolder) viewHolder).onBindModel();
        } else {
            int realPos = position;
            if (showBabyHeader()) {
                realPos--;
            }
            // Guards against a negative index. That can only happen at position 0 while the header
            // is shown.
            if (realPos >= 0) {
                final Channel channel = channelList.get(realPos);
                // SparseIntArray.get returns 0 for a position with no record, so targetPosition is
                // never null and defaults to 0.
                final Integer targetPosition = pagePositionArray.get(realPos);

                // The first matching instanceof wins: if a holder class extends another one listed
                // further down, its earlier branch does the binding. A holder matching no branch
                // is left unbound.
                if (viewHolder instanceof BannerBigCoverHolder) {
                    ((BannerBigCoverHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof BannerGridPagerHolder) {
                    ((BannerGridPagerHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof BannerBookPackageContentHolder) {
                    ((BannerBookPackageContentHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof BannerBookPackageCoverHolder) {
                    ((BannerBookPackageCoverHolder) viewHolder).bindModel(channel);
                } else if (viewHolder instanceof BannerSliderHolder) {
                    ((BannerSliderHolder) viewHolder).bindModel(channel);
                } else if (viewHolder instanceof BannerRecHolder) {
                    ((BannerRecHolder) viewHolder).bindModel(realPos, channel);
                } else if (viewHolder instanceof BannerNewsHolder) {
                    ((BannerNewsHolder) viewHolder).bindModel(realPos, channel);
                } else if (viewHolder instanceof BannerJournalHolder) {
                    ((BannerJournalHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof BannerBigHolder) {
                    ((BannerBigHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof BannerNormalSmallCategoryHolder) {
                    ((BannerNormalSmallCategoryHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof BannerMicroHolder) {
                    ((BannerMicroHolder) viewHolder).bindModel(realPos, channel, targetPosition);
                } else if (viewHolder instanceof ChannelSeriesMoreButtonHolder) {
                    ((ChannelSeriesMoreButtonHolder) viewHolder).bindModel(realPos, channel);
                } else if (viewHolder instanceof ChannelSearchImgHolder) {
                    ((ChannelSearchImgHolder) viewHolder).bindModel(channel);
                } else if (viewHolder instanceof ChannelSearchSearchHolder) {
                    ((ChannelSearchSearchHolder) viewHolder).bindModel(channel, themeColor);
                }
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // With no channels, the single row from getItemCount is the header if it should show, and
        // otherwise -1, which onCreateViewHolder turns into the blank holder.
        if (channelList.size() == 0) {
            if (showBabyHeader()) {
                return 99999;
            } else {
                return -1;
            }
        } else {
            // In a package app hosted by BookSetActivity, every row gets the same type whatever
            // its Channel holds: bookPackagePage 0 gives 1002 and any other value gives 1001. The
            // header check is skipped in this branch.
            if (isPackageApp && mActivity instanceof BookSetActivity) {
                if (((BookSetActivity) mActivity).bookPackagePage == 0)
                    return 1002;
                else
                    return 1001;
            } else {
                int realPos = position;
                // For example, with pageId 1, a born baby and channels of type 4 and of type 14
                // with showStyle 2: position 0 gives 99999, position 1 gives 4 and position 2
                // gives 1402.
                if (showBabyHeader()) {
                    if (position == 0) {
                        return 99999;
                    } else {
                        realPos--;
                    }
                }
                Channel channel = getItem(realPos);
                int type = channel.type;
                // Type 14 is never returned as is. It becomes 1401 or 1402 depending on showStyle,
                // and onCreateViewHolder handles those two codes.
                if (type == 14) {
                    if (isRecSeparate(channel.showStyle)) {
                        type = 1401;
                    } else {
                        type = 1402;
                    }
                }
                return type;
            }
        }
    }

    public void refreshHistoryTags(List<MicroLibKeyword> keywords) {
        // Does nothing if keywords is null, if no 9901 holder has been created yet, or if the
        // stored holder is not a ChannelSearchImgHolder. Otherwise it updates that holder
        // directly, without a rebind.
        if (null != keywords && null != historyTagsHolder && historyTagsHolder instanceof ChannelSearchImgHolder) {
            ((ChannelSearchImgHolder) historyTagsHolder).setFlowLayout(keywords);
        }
    }

    /**
     * Sends no notify call. Rows already bound keep the old color until they are bound again.
     */
    public void setThemeColor(int color) {
        this.themeColor = color;
    }

    /**
     * A showStyle of 0 or 1 counts as separate and maps to type 1401; any other value maps to
     * 1402. The method is static, so it needs no adapter instance.
     */
    public static boolean isRecSeparate(int showStyle) {
        return showStyle == 1 || showStyle == 0;
    }
}
