/*
 * Shows a non-cancelable confirmation before sending a collected message, with an avatar, an
 * optional title and a preview picked by the message's content type. setData must run before the
 * view is built because initView reads the three fields. For each value the nested MsgBean is
 * preferred and the CollectionMsgBean's own value is the fallback. Only the confirm button
 * notifies the click listener; cancel just closes.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.db.CollectionMsgBean;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.widget.CustomRoundImageView;
import com.ixnelin.moment.widget.EmojiTextView;

import app.common.ui.BaseDialog;
import app.net.UrlChecker;
import app.util.ChatHelper;
import com.bumptech.glide.Glide;

public final class SendCollectionDialog extends BaseDialog {

    public SendCollectionDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_send_collection;
    }

    public CollectionMsgBean message;
    public String avatarUrl;
    public String title;

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {

        setCancelable(false);

        // The avatar address passes through ChatHelper.replaceCdnHosts before Glide loads it into
        // the round image view.
        Glide.with(getContext())
                .load(ChatHelper.replaceCdnHosts(avatarUrl))
                .into((CustomRoundImageView) findViewById(R.id.ivHead));

        // An empty or null title leaves the layout's default title text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(title);
        }

        if(message!=null){
            MsgBean bean = message.getBean();
            // The type comes from the nested bean when it has one, otherwise from the outer
            // message; with neither, no preview is shown.
            String msgType = bean != null ? bean.getContent_type() : null;
            if (msgType == null) {
                msgType = message.getContent_type();
            }
            if(msgType!=null){
                switch (msgType){
                    case "img":{
                        ImageView v = (ImageView) findViewById(R.id.ivContent);
                        v.setVisibility(View.VISIBLE);

                        String content = bean != null ? bean.getContent() : null;
                        if (content == null) {
                            content = message.getContent();
                        }
                        Glide.with(getContext())
                                .load(ChatHelper.replaceCdnHosts(content))
                                .into(v);
                        break;
                    }

                    case "txt":{
                        EmojiTextView v = (EmojiTextView) findViewById(R.id.tvContent);
                        v.setVisibility(View.VISIBLE);
                        // Unlike the image case, a content missing from both sources becomes an
                        // empty string, so setEmojiText always gets text.
                        String content = bean != null ? bean.getContent() : null;
                        if (content == null) {
                            content = message.getContent();
                            if (content == null) {
                                content = "";
                            }
                        }
                        v.setEmojiText(content, null);
                        break;
                    }

                    case "file":{
                        EmojiTextView v = (EmojiTextView) findViewById(R.id.tvContent);
                        v.setVisibility(View.VISIBLE);
                        // Files show only the string_file resource in square brackets, not the
                        // file's name or content.
                        v.setText("[" + getContext().getString(R.string.string_file) + "]");
                        break;
                    }

                    case "video":{
                        ((ImageView) findViewById(R.id.ivContent)).setVisibility(View.VISIBLE);

                        ((ImageView) findViewById(R.id.ivVideoPlay)).setVisibility(View.VISIBLE);

                        // Without a bean the outer content is loaded as is. With a bean, a web-URL
                        // localAudioPath is preferred, otherwise the bean content is used, and in
                        // both bean cases the fixed video snapshot query is appended so Glide
                        // loads a still frame.
                        String url = bean==null? message.getContent(): UrlChecker.Companion.isWebUrl(bean.getLocalAudioPath())
                                ? bean.getLocalAudioPath()+"?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                                : UrlChecker.Companion.isWebUrl(bean.getContent())
                                ? bean.getContent()+"?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                                :bean.getContent() +"?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto";
                        Glide.with(getContext())
                                .load(url)
                                .into((ImageView) findViewById(R.id.ivContent));
                        break;
                    }

                    case "voice":{
                        ((LinearLayout) findViewById(R.id.llVoice)).setVisibility(View.VISIBLE);

                        TextView tv = (TextView) findViewById(R.id.tvVoiceTime);
                        // The remark is read as a seconds count and shown with minutes fixed at
                        // 00: "5" becomes "00:05", "12" stays "00:12", and an empty or null remark
                        // shows "00:01".
                        String remark = bean == null ? message.getRemark() : bean.getRemark();
                        String textTime = TextUtils.isEmpty(remark)
                                ? "00:01"
                                : "00:" + (remark.length()==1 ? "0"+remark : remark);
                        tv.setText(textTime);
                        break;
                    }

                    // Other types leave every preview view hidden as laid out.
                    default:
                        break;
                }

            }
        }

        // 关闭
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener((View v) -> dismiss());

        // 确定
        ((TextView) findViewById(R.id.tvReadState)).setOnClickListener((View v) -> {
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });


        adjustWidth();
    }

    public final SendCollectionDialog setData(CollectionMsgBean message, String avatarUrl, String title) {
        this.message = message;
        this.avatarUrl = avatarUrl;
        this.title = title;
        return this;
    }
}
