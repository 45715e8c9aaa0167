/*
 * Confirmation dialog shown before forwarding: setData, or setDataWithDefaults which zeroes or
 * nulls chosen arguments by mask bits, stores the message, recipient avatar URLs, title, count,
 * fallback avatar resources and chat type, and initView reads them all to build the preview. One
 * avatar URL fills the single-recipient row with its title; otherwise the horizontal avatar strip
 * is shown and filled. The body shows the message by content type, or a forward-count summary when
 * no message is set. Confirm shows a loading view and calls the listener without dismissing;
 * cancel only dismisses.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.widget.CustomRoundImageView;
import com.ixnelin.moment.widget.EmojiTextView;

import app.common.ui.BaseDialog;
import app.net.UrlChecker;
import app.util.ChatHelper;
import app.util2.Utils;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ForwardDialog extends BaseDialog {
    public String title;
    public MsgBean message;
    public int forwardCount;
    public String[] avatarUrls;
    public List<Integer> avatarResIds;
    public String chatType;

    public ForwardDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    public static final void onCancelClick(ForwardDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Unlike cancel, confirm does not dismiss: vLoading is made visible first and the dialog stays
     * open after the listener returns, until it is dismissed elsewhere.
     */
    public static final void onConfirmClick(ForwardDialog dialog, View view) {
        dialog.findViewById(R.id.vLoading).setVisibility(View.VISIBLE);
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    // bits 8, 0x10 and 0x20 of mask leave count, avatarResIds and chatType at their defaults
    public static ForwardDialog setDataWithDefaults(ForwardDialog dialog, MsgBean message, String[] avatarUrls,
            String title, int count, List<Integer> avatarResIds, String chatType, int mask, Object marker) {
        // Example: mask 0x18 gives setData a count of 0 and null avatarResIds while keeping
        // chatType; bit 0x20 alone nulls only chatType. Other mask bits and marker are not read.
        dialog.setData(message, avatarUrls, title, (mask & 8) != 0 ? 0 : count,
                (mask & 0x10) != 0 ? null : avatarResIds, (mask & 0x20) != 0 ? null : chatType);
        return dialog;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initView() {
        // Back press and outside touches cannot close the dialog, so it closes through cancel or
        // through a dismiss from other code.
        setCancelable(false);
        String[] urls = this.avatarUrls;
        if (urls != null) {
            // Exactly one URL selects the single-recipient row (ivAvatar plus tvName); zero or
            // several URLs, or a null array, hide llSingle and show the horizontal strip instead.
            if (urls.length == 1) {
                RequestManager requestManager = Glide.with(getContext());
                RequestBuilder<Drawable> request = requestManager.load(ChatHelper.replaceCdnHosts(this.avatarUrls[0]));
                BaseRequestOptions options = (RequestOptions) new RequestOptions().centerCrop();
                String type = chatType;
                int placeholder;
                // Error image choice: chatType equal to friend gives the default person avatar,
                // any other non-null chatType the group avatar, and only a null chatType falls
                // back to the first avatarResIds entry, with 0 when the list or entry is null.
                if (type != null) {
                    placeholder = type.equals("friend") ? R.mipmap.icon_default_avatar : R.mipmap.icon_default_group_avatar;
                } else {
                    List<Integer> resIds = this.avatarResIds;
                    if (resIds != null) {
                        Integer resId = resIds.get(0);
                        placeholder = resId != null ? resId : 0;
                    } else {
                        placeholder = 0;
                    }
                }
                request.apply(options.error(placeholder)).into((CustomRoundImageView) findViewById(R.id.ivAvatar));
                // An empty title leaves tvName with its layout text.
                if (!TextUtils.isEmpty(title)) {
                    ((TextView) findViewById(R.id.tvName)).setText(title);
                }
            } else {
                ((LinearLayout) findViewById(R.id.llSingle)).setVisibility(View.GONE);
                ((HorizontalScrollView) findViewById(R.id.hsvAvatars)).setVisibility(View.VISIBLE);
            }
        } else {
            ((LinearLayout) findViewById(R.id.llSingle)).setVisibility(View.GONE);
            ((HorizontalScrollView) findViewById(R.id.hsvAvatars)).setVisibility(View.VISIBLE);
        }
        String[] urlArray = this.avatarUrls;
        // Only the strip path gets past this check; for a null array the strip is shown but stays
        // empty, and an empty array adds no views.
        if (urlArray != null && ((HorizontalScrollView) findViewById(R.id.hsvAvatars)).getVisibility() == View.VISIBLE) {
            // 36 dp is converted once to pixels and used for both width and height of every strip
            // avatar.
            int size = (int) Utils.Companion.dpToPx(getContext(), 36.0F);
            // One LayoutParams object is shared by all added avatars; setting the 5 dp start
            // margin inside the loop rewrites that same object each time.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            for (int index = 0; index < urlArray.length; index++) {
                CustomRoundImageView avatarView = new CustomRoundImageView(getContext());
                RequestBuilder<Drawable> request = Glide.with(getContext()).load(ChatHelper.replaceCdnHosts(urlArray[index]));
                BaseRequestOptions options = (RequestOptions) new RequestOptions().centerCrop();
                String type = chatType;
                int placeholder;
                // Same fallback rule as the single avatar, except the resource list is indexed by
                // position, so entry i serves URL i.
                if (type != null) {
                    placeholder = type.equals("friend") ? R.mipmap.icon_default_avatar : R.mipmap.icon_default_group_avatar;
                } else {
                    List<Integer> resIds = this.avatarResIds;
                    if (resIds != null) {
                        Integer resId = resIds.get(index);
                        placeholder = resId != null ? resId : 0;
                    } else {
                        placeholder = 0;
                    }
                }
                request.apply(options.error(placeholder)).into(avatarView);
                params.setMarginStart((int) Utils.Companion.dpToPx(getContext(), 5.0F));
                ((LinearLayout) findViewById(R.id.llAvatars)).addView(avatarView, params);
            }
        }
        MsgBean msg = this.message;
        if (msg != null) {
            // A null content type, or any type other than the five handled below, leaves the body
            // views at their layout visibility.
            String contentType = msg.getContent_type();
            if (contentType != null) {
                switch (contentType) {
                    case "img": {
                        int imageId = R.id.ivImage;
                        ((ImageView) findViewById(imageId)).setVisibility(View.VISIBLE);
                        Glide.with(getContext()).load(ChatHelper.replaceCdnHosts(this.message.getContent()))
                                .into((ImageView) findViewById(imageId));
                        break;
                    }
                    case "txt": {
                        int contentId = R.id.tvContent;
                        ((EmojiTextView) findViewById(contentId)).setVisibility(View.VISIBLE);
                        EmojiTextView contentView = (EmojiTextView) findViewById(contentId);
                        // Text messages go through setEmojiText, while the file case below uses
                        // plain setText with a bracketed label from string_file.
                        contentView.setEmojiText(this.message.getContent(), null);
                        break;
                    }
                    case "file": {
                        int contentId = R.id.tvContent;
                        ((EmojiTextView) findViewById(contentId)).setVisibility(View.VISIBLE);
                        ((EmojiTextView) findViewById(contentId))
                                .setText("[" + getContext().getString(R.string.string_file) + "]");
                        break;
                    }
                    case "video": {
                        int imageId = R.id.ivImage;
                        ((ImageView) findViewById(imageId)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.ivPlay)).setVisibility(View.VISIBLE);
                        UrlChecker.Companion checker = UrlChecker.Companion;
                        // The thumbnail source order is local path, then content, each through
                        // ChatHelper.replaceCdnHosts only if UrlChecker accepts it. As a last resort
                        // the raw content is used.
                        if (checker.isWebUrl(this.message.getLocalAudioPath())) {
                            // Whichever source is chosen, the same snapshot query string is
                            // appended to it before loading into ivImage, with ivPlay shown on
                            // top.
                            Glide.with(getContext()).load(ChatHelper.replaceCdnHosts(this.message.getLocalAudioPath()
                                    + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"))
                                    .into((ImageView) findViewById(imageId));
                            break;
                        }
                        if (checker.isWebUrl(this.message.getContent())) {
                            Glide.with(getContext()).load(ChatHelper.replaceCdnHosts(this.message.getContent()
                                    + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"))
                                    .into((ImageView) findViewById(imageId));
                            break;
                        }
                        Glide.with(getContext())
                                .load(this.message.getContent() + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                                .into((ImageView) findViewById(imageId));
                        break;
                    }
                    case "voice": {
                        ((LinearLayout) findViewById(R.id.llVoice)).setVisibility(View.VISIBLE);
                        TextView timeView = (TextView) findViewById(R.id.tvTime);
                        CharSequence remark = this.message.getRemark();
                        String time;
                        // Voice length comes from remark: null or empty shows 00:01, a
                        // one-character remark such as 7 is zero-padded to 00:07, and a longer one
                        // such as 12 is used as is, giving 00:12.
                        if (remark == null || remark.length() == 0) {
                            time = "00:01";
                        } else {
                            String seconds;
                            if (this.message.getRemark().length() == 1) {
                                seconds = "0" + this.message.getRemark();
                            } else {
                                seconds = this.message.getRemark();
                            }
                            time = "00:" + seconds;
                        }
                        timeView.setText(time);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // With no message set, the body shows a fixed summary text with forwardCount inserted
            // into it, e.g. a count of 3 puts 3 there.
            int contentId = R.id.tvContent;
            ((EmojiTextView) findViewById(contentId)).setVisibility(View.VISIBLE);
            ((EmojiTextView) findViewById(contentId)).setText("[\u9010\u6761\u8f6c\u53d1]\u5171" + forwardCount + "\u6761\u6d88\u606f");
        }
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        ((TextView) findViewById(R.id.tvSure)).setOnClickListener(view -> onConfirmClick(this, view));
        adjustWidth();
    }

    /**
     * Only stores the values; initView reads them, and nothing here touches the views.
     */
    public final ForwardDialog setData(MsgBean message, String[] avatarUrls, String title, int count,
            List<Integer> avatarResIds, String chatType) {
        this.message = message;
        this.avatarUrls = avatarUrls;
        this.title = title;
        this.forwardCount = count;
        this.avatarResIds = avatarResIds;
        this.chatType = chatType;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_forward;
    }
}
