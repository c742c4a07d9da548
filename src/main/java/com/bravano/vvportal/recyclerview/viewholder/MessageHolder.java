/*
 * Renders one message in a message list: date, title, body, an unread marker and an optional
 * accessory row for an attached book or series with a cover and a login or buy button. bindModel
 * first derives freeType and openStatus from the attached goods, then lays out the accessory row
 * and cover by msgType, and formats the timestamp. onClick reports an unread message as read, then
 * dispatches by view id; accessory taps use openStatus and button taps use freeType, both from the
 * last bindModel.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.event.AddBookDetailFragEvent;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Message msg;
    private int position;
    private OnMsgClickListener msgClickListener;

    private View rlContainer;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivGoodsCover;
    private View icReadFlag;
    private View rlBot;
    private View btnAction;
    private View ivArrow;
    private ImageView ivAction;
    private View blInner;


    // 0: free, 1: login required, 2: purchase required
    private int freeType;
    // 0: purchase required, 1: login required, 2: can open
    private int openStatus;
    /**
     * Cover width in pixels; h is the height for other goods, while goods accepted by isCubeSize
     * get w for both sides.
     */
    private final int w;
    private final int h;

    /**
     * Views and click wiring are set up once; w and h stay fixed for the holder's life, while
     * message data comes through bindModel.
     */
    public MessageHolder(View itemView, OnMsgClickListener msgClickListener, int w, int h) {
        super(itemView);
        getViews(itemView);
        setViews();
        this.msgClickListener = msgClickListener;
        this.w = w;
        this.h = h;
    }

    private void setViews() {
        rlContainer.setOnClickListener(this);
        rlBot.setOnClickListener(this);
        btnAction.setOnClickListener(this);
    }

    private void getViews(View itemView) {
        // The item view itself is the container, so its id must be rl_msg_container for onClick to
        // match it.
        rlContainer = itemView;
        icReadFlag = itemView.findViewById(R.id.ic_msg_read_flag);
        tvTitle = itemView.findViewById(R.id.tv_msg_title);
        tvTime = itemView.findViewById(R.id.tv_msg_date);
        tvContent = itemView.findViewById(R.id.tv_msg_content);
        ivGoodsCover = itemView.findViewById(R.id.iv_msg_accessory_cover);
        rlBot = itemView.findViewById(R.id.rl_msg_accessory);
        ivArrow = itemView.findViewById(R.id.iv_msg_accessory_arrow);
        ivAction = itemView.findViewById(R.id.iv_msg_accessory_buy);
        btnAction = itemView.findViewById(R.id.btn_msg_accessory_buy);
        blInner = itemView.findViewById(R.id.bl_msg_inner);
    }

    public void bindModel(Message msg, int position) {
        this.msg = msg;
        this.position = position;

        // Must run before setBotView, which reads the freeType set here to choose the action
        // button.
        setActionTypeOpenBook();
        setBotView();
        setCoverSize();
        // msg.time is in seconds; the long literal scales it to milliseconds without int overflow,
        // and the date is printed as year/month/day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        TextTool.setText(tvTime, sdf.format(new Date(msg.time * 1000L)));
        TextTool.setText(tvTitle, msg.title);
        TextTool.setText(tvContent, msg.content);
        // 2: already read
        if (msg.readStatus == 2) {
            // Read messages make the container non-clickable, so only the accessory row and button
            // still react; unread ones stay clickable so a tap can mark them read.
            rlContainer.setClickable(false);
            icReadFlag.setVisibility(View.GONE);
        } else {
            rlContainer.setClickable(true);
            icReadFlag.setVisibility(View.VISIBLE);
        }
    }

    private void setCoverSize() {
        // Goods accepted by ItemTypeHelper.isCubeSize get a w by w cover, others w wide and h
        // tall; the existing layout params are edited in place.
        int targetHeight = ItemTypeHelper.isCubeSize(msg.goods) ? w : h;
        ViewGroup.LayoutParams params = ivGoodsCover.getLayoutParams();
        params.height = targetHeight;
        params.width = w;
    }

    private void setBotView() {
        // Stays null unless a book or series cover URL is built; the download starts only after
        // the layout is set.
        String coverUrl = null;
        // 1: book, 2: series, 5: no accessory
        if (msg.msgType == 2) {
            if (msg.goods != null) {
                // msgType 2 goods are cast to Series to get the thumb path.
                coverUrl = ImageUtil.getSeriesCoverUrl(
                        msg.goods.companyIdentifier
                        , msg.goods.identifier
                        , ((Series) msg.goods).thumb);
            }
            // A white placeholder replaces any cover left from a recycled item until the download
            // finishes.
            ivGoodsCover.setImageResource(R.color.white);
            ivGoodsCover.setVisibility(View.VISIBLE);
            setRLBotVisible();
            setBtnActionState();
        } else if (msg.msgType == 1) {
            if (msg.goods != null) {
                coverUrl = ImageUtil.getBookCoverUrlT1((Book) msg.goods);
            }
            ivGoodsCover.setImageResource(R.color.white);
            ivGoodsCover.setVisibility(View.VISIBLE);
            setRLBotVisible();
            setBtnActionState();
        } else if (msg.msgType == 5) {
            // Messages with no accessory hide the whole bottom row and its inner view.
            setRLBotGone();
        } else {
            // Other types, such as service (3) or url (4), show the row with an arrow but no cover
            // and no button.
            ivGoodsCover.setVisibility(View.GONE);
            setRLBotVisible();
            setActionBtnGone();
        }

        if (!TextUtils.isEmpty(coverUrl) && msg.goods != null) {
            // The book type picks the fallback image if the download fails; non-book goods pass
            // -1.
            final int bookType = msg.goods instanceof Book ? ((Book) msg.goods).type : -1;
            setCover(coverUrl, bookType);
        }
    }

    private void setCover(String coverUrl, final int bookType) {
        // The cache key is the MD5 of the URL plus ".mini"; fixed sizes 54 and 72 are passed, and
        // only the plain image callbacks act, with blur results ignored.
        String md5 = DigestUtil.md5(coverUrl + ".mini");
        ImageDownloadBlurUtil.doWorkFlow(coverUrl, md5, 54, 72, new ImageDownloadBlurUtil.Callback() {
            @Override
            public void findImage(Bitmap bitmap) {
                if (ivGoodsCover != null)
                    ivGoodsCover.setImageBitmap(bitmap);
            }

            @Override
            public void findBlurImage(Bitmap bitmap) {

            }

            @Override
            public void findImageError() {
                // On failure a default image chosen by bookType is shown instead.
                if (ivGoodsCover != null)
                    ImageUtil.setMessageHolderImg(bookType, ivGoodsCover);
            }

            @Override
            public void findBlurError() {

            }
        });
    }

    private void setBtnActionState() {
        // freeType 0 shows the arrow instead of a button; 1 shows the login icon and 2 the buy
        // icon.
        if (freeType == 0) {
            setActionBtnGone();
        } else {
            setActionBtnVisible();
            if (freeType == 1) {
                ivAction.setImageResource(R.mipmap.btn_book_set_login);
            } else if (freeType == 2) {
                ivAction.setImageResource(R.mipmap.btn_book_set_buy);
            }
        }
    }

    private void setActionBtnGone() {
        ivArrow.setVisibility(View.VISIBLE);
        ivAction.setVisibility(View.GONE);
        btnAction.setVisibility(View.GONE);
    }

    private void setActionBtnVisible() {
        ivArrow.setVisibility(View.GONE);
        ivAction.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.VISIBLE);
    }

    private void setRLBotVisible() {
        rlBot.setVisibility(View.VISIBLE);
        blInner.setVisibility(View.VISIBLE);
    }

    private void setRLBotGone() {
        rlBot.setVisibility(View.GONE);
        blInner.setVisibility(View.GONE);
    }

    /**
     * Books get freeType and openStatus from UIHelper. Series on sale per isSellSeriesUse need
     * purchase unless periodAuthorized; others are free. Every series gets openStatus 2, so
     * accessory taps open it and only the button leads to payment.
     */
    private void setActionTypeOpenBook() {
        if (msg.goods != null) {
            if (msg.msgType == 1) {
                Book book = ((Book) msg.goods);
                freeType = UIHelper.getFreeType(book.chargeType, book.periodAuthorized);
                openStatus = UIHelper.getOpenStatus(freeType, book);
            } else if (msg.msgType == 2) {
                if (ItemTypeHelper.isSellSeriesUse(((Series) msg.goods).sellStatus)) {
                    if (msg.goods.periodAuthorized) {
                        freeType = 0;
                        openStatus = 2;
                    } else {
                        freeType = 2;
                        openStatus = 2;
                    }
                } else {
                    freeType = 0;
                    openStatus = 2;
                }
            }
        } else {
            // Without goods freeType is 2, but the buy button handler checks for goods before
            // acting.
            freeType = 2;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps caught by UITool.quickClick are dropped before anything else, including
        // the read report.
        if (UITool.quickClick()) return;

        // 1: not read yet
        if (msg.readStatus == 1) msgClickListener.onMsgRead(position, msg);
        switch (v.getId()) {
            case R.id.rl_msg_container:
                // A container tap only marks the message read and then disables further container
                // taps; bindModel makes it clickable again if the message is rebound unread.
                v.setClickable(false);
                break;

            case R.id.rl_msg_accessory:
                handleClickAccessory();
                break;

            case R.id.btn_msg_accessory_buy:
                // freeType 0 sends nothing, matching the hidden button.
                if (msg.goods != null) {
                    if (freeType == 1) {
                        msgClickListener.onMsgLoginClick(msg);
                    } else if (freeType == 2) {
                        msgClickListener.onMsgPayClick(msg);
                    }
                }
                break;
        }
    }

    /**
     * Books and series need a logged-in member on VVPApplication.instance or the tap does nothing.
     * In the store app, books that use the open-detail action type and should show detail post
     * AddBookDetailFragEvent on the default EventBus instead of using openStatus.
     */
    private void handleClickAccessory() {
        // 1: book, 2: series, 3: service, 4: url
        switch (msg.msgType) {
            case 1:
                if (msg.goods != null) {
                    if (ItemTypeHelper.isBook(msg.goods.itemType) && VVPApplication.instance.member != null) {
                        Book book = (Book) msg.goods;
                        if (AppTypeHelper.isStoreApp() && book.isOpenDetailActionType() && book.shouldShowDetail()) {
                            EventBus.getDefault().post(new AddBookDetailFragEvent(book));
                        } else {
                            // openStatus 0 leads to payment, 1 to login, and any other value opens
                            // the book.
                            if (openStatus == 0) {
                                msgClickListener.onMsgPayClick(msg);
                            } else if (openStatus == 1) {
                                msgClickListener.onMsgLoginClick(msg);
                            } else {
                                msgClickListener.onMsgBookClick(msg);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (msg.goods != null
                        && ItemTypeHelper.isSeries(msg.goods.itemType)
                        && VVPApplication.instance.member != null) {
                    if (openStatus == 0) {
                        msgClickListener.onMsgPayClick(msg);
                    } else {
                        msgClickListener.onMsgSeriesClick(msg);
                    }
                }
                break;
            case 3:
                msgClickListener.onMsgServiceClick(msg);
                break;
            case 4:
                msgClickListener.onMsgUrlClick(msg);
                break;
        }
    }

    /**
     * onMsgRead receives the bound position along with the message, so the owner can update that
     * row.
     */
    public interface OnMsgClickListener {
        void onMsgRead(int position, Message msg);

        void onMsgLoginClick(Message msg);

        void onMsgPayClick(Message msg);

        void onMsgBookClick(Message msg);

        void onMsgSeriesClick(Message msg);

        void onMsgServiceClick(Message msg);

        void onMsgUrlClick(Message msg);
    }
}
