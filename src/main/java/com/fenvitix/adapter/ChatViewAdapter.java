/*
 * Shows a customer-service chat as a RecyclerView list, picking one of several row layouts per
 * message from its type and sender and binding the message into it. getItemViewType maps each
 * INTLCustomerMessage to a view-type constant, createLayoutView inflates the matching layout and
 * holder, and onBindViewHolder calls that holder's render, which first runs the shared avatar and
 * time setup in BaseChatView. Failed outgoing text and image messages can be resent on a worker
 * thread; on the callback the failed entry is removed from the shared msgList on the UI thread.
 * Rating rows report the chosen star count through RatingConfirmClickListener, and AI option rows
 * report the tapped text through AiClickListener.
 */
package com.fenvitix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.ChatConfig;
import com.fenvitix.Customer;
import com.fenvitix.CustomerManager;
import com.fenvitix.KfAvatarCache;
import com.fenvitix.TimeUtil;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerLoginInfo;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.bean.AIMessage;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.AiClickListener;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.listener.RatingConfirmClickListener;
import com.fenvitix.widget.ChatImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatViewAdapter extends RecyclerView.Adapter<ChatViewAdapter.BaseChatView> {
    /**
     * View-type ids returned by getItemViewType and switched on in createLayoutView; the
     * right-side (user) variants use 22 and 33 so they differ from their left-side counterparts 2
     * and 3, and MSG_AGENT also serves as the fallback for a null list, a null entry or an unknown
     * message type.
     */
    private static final int MSG_AGENT = 1;
    private static final int MSG_TEXT_LEFT = 2;
    private static final int MSG_IMAGE_LEFT = 3;
    private static final int MSG_AI = 4;
    private static final int MSG_STATIS = 5;
    private static final int MSG_TEXT_RIGHT = 22;
    private static final int MSG_IMAGE_RIGHT = 33;

    /**
     * Called by the rating row's confirm button with the holder, the message and the 1-based star
     * count; it has to be set before a rating is confirmed, because the click handler calls it
     * without a check.
     */
    private RatingConfirmClickListener ratingConfirmClickListener;
    /**
     * Receives taps on AI option rows together with the option text; while it is null those taps
     * are ignored.
     */
    private AiClickListener listener;
    Context context;
    /**
     * Held by reference, so delMessage removes entries from the caller's own list and item
     * positions follow that list directly.
     */
    ArrayList<INTLCustomerMessage> msgList;
    Boolean showMsgTime = true;

    public ChatViewAdapter(ArrayList<INTLCustomerMessage> list, Context context, Boolean showMsgTime){
        this.msgList = list;
        this.context = context;
        this.showMsgTime = showMsgTime;
    }

    // 删除成功返回索引，否则返回负数
    public int delMessage(INTLCustomerMessage msg){
        if(msg == null){
            return -1;
        }
        // Linear scan that stops at the first entry whose MsgId equals the argument's under ==;
        // the index returned is the entry's position before removal, which is the value callers
        // pass to notifyItemRemoved.
        for(int i = 0; i < msgList.size(); i++){
            if(msg.MsgId == msgList.get(i).MsgId){
                msgList.remove(i);
                return i;
            }
        }
        return -1;
    }

    public void setRatingConfirmClickListener(RatingConfirmClickListener ratingConfirmClickListener) {
        this.ratingConfirmClickListener = ratingConfirmClickListener;
    }

    public void setAiClickListener(AiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Base holder for every row type: looks up the optional avatar and the session time view, and
     * each subclass calls super.render before filling its own views.
     */
    class BaseChatView extends RecyclerView.ViewHolder{
        ImageView ivAvatr;
        TextView tvSessionTime;

        public BaseChatView(View itemView) {
            super(itemView);
            this.ivAvatr = itemView.findViewById(R.id.ivAvatar);
            this.tvSessionTime = itemView.findViewById(R.id.tvSessionTime);

            // Runs after every layout of the row so that, when ChatConfig.chatWindowWidth is
            // positive, the row's width is forced back to it; a width of zero or less leaves the
            // row as laid out.
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    // Layout params can be null while the row is not attached to a parent, and
                    // then there is nothing to adjust.
                    if(params == null){
                        return;
                    }
                    // The inequality check matters: setLayoutParams requests another layout, and
                    // on that pass the width already matches, so the listener stops instead of
                    // looping.
                    if(ChatConfig.chatWindowWidth > 0 && params.width != ChatConfig.chatWindowWidth){
                        params.width = ChatConfig.chatWindowWidth;
                        itemView.setLayoutParams(params);
                    }
                }
            });
        }

        public void render(INTLCustomerMessage msg) {
            // Every sender except "user" is drawn on the left; the AI check accepts both "AI" and
            // "ai".
            String fromType = msg.getFromType();
            Boolean isLeft = true;
            if ("user".equals(fromType)) {
                isLeft = false;
            }
            Boolean isAI = false;
            if ("AI".equals(fromType) || "ai".equals(fromType)) {
                isAI = true;
            }

            Boolean showAvatar = false;
            if (isLeft) {
                String msgType = msg.getMsgType();
                // Only left-side message rows get an avatar; notices such as agent, transfer,
                // finish and EnterAI do not.
                if ("text".equals(msgType) || "image".equals(msgType) || "h5text".equals(msgType) || "satisfaction".equals(msgType)) {
                    showAvatar = true;
                }
            }
            // ivAvatr is null when the inflated layout has no R.id.ivAvatar, because findViewById
            // then returns null.
            if (showAvatar && this.ivAvatr != null) {
                INTLCustomerLoginInfo loginInfo = Customer.getLoginResultInfo();
                if (loginInfo != null) {
                    String iconUrl = loginInfo.app_avatar_man_;
                    // AI messages use the login info's AI avatar URL and all other left-side
                    // messages use the human agent avatar URL; with no login info the avatar is
                    // left as it was.
                    if (isAI) {
                        iconUrl = loginInfo.app_avatar_ai_;
                    }
                    KfAvatarCache.getInstance(context, iconUrl).addView(this.ivAvatr);
                }
            }

            Boolean showAgent = false;
            String msgType = msg.getMsgType();
            // Notice types set the flag passed to TimeUtil.format, so notices and ordinary
            // messages can format their time differently.
            if ("agent".equals(msgType) || "transfer".equals(msgType) || "finish".equals(msgType) || "EnterAI".equals(msgType)) {
                showAgent = true;
            }
            String msgTime = TimeUtil.format(msg.getMsgTime(), showAgent);
            // tvSessionTime is used without a null check, so every row layout must contain
            // R.id.tvSessionTime; showMsgTime only hides it, and the text is set either way.
            this.tvSessionTime.setVisibility(showMsgTime?View.VISIBLE:View.GONE);
            this.tvSessionTime.setText(msgTime);

            View self = this.itemView;
            Log.i("BaseChatViewRender", "self.width:" + self.getWidth());
            Log.i("BaseChatViewRender", "self.height:" + self.getHeight());
            Log.i("BaseChatViewRender", "invalidate before");
            // Errors thrown while invalidating are logged through INTLLog instead of escaping from
            // onBindViewHolder.
            try {
                this.itemView.invalidate();
            }catch (Throwable t){
                INTLLog.e(Log.getStackTraceString(t));
            }

            Log.i("BaseChatViewRender", "invalidate end");
        }
    }

    class ChatRightTextViewHolder extends BaseChatView {
        public TextView tvTextRight;
        public ImageView ivResend;

        public ChatRightTextViewHolder(View container) {
            super(container);
            this.tvTextRight = container.findViewById(R.id.tvTextRight);
            this.ivResend = container.findViewById(R.id.ivResend);
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);
            Object msgContent = msg.getContent();
            // HTML rendering folds plain newlines into spaces, so each one is turned into a break
            // first; for example "hi\nthere" becomes "hi<br>there" and shows on two lines.
            String s = (msgContent != null ? msgContent.toString() : "").replace("\n", "<br>");
            Spanned spanned = Html.fromHtml(s);
            this.tvTextRight.setText(spanned);

            // 处理重新发送相关的逻辑
            if(!msg.getFailed()){
                this.ivResend.setVisibility(View.GONE);
            }else{
                // The click listener is set again on every bind, so it always resends the message
                // currently bound to this holder.
                this.ivResend.setVisibility(View.VISIBLE);
                ivResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The network check runs on the UI thread before any thread starts; a
                        // network_type value of zero or less ends the click without any feedback.
                        Long networkState = DeviceInfoHolder.GetInstance().getLongDeviceInfo("network_type").value;
                        if(networkState <= 0){
                            return;
                        }

                        // The send runs on a new thread so that the call into CustomerManager does
                        // not block the UI thread.
                        new Thread(){
                            @Override
                            public void run() {
                                try {
                                    // The text is resent as typed, before its newlines became <br>.
                                    CustomerManager.getInstance().sendTextMsg(msgContent != null ? msgContent.toString() : "", new INetWorkListener() {
                                        @Override
                                        public void onNetWorkNotify(String result) {
                                            ((Activity) context).runOnUiThread(new Runnable() {//调用主线程
                                                @Override
                                                public void run() {
                                                    // The failed entry is removed from msgList, and the
                                                    // adapter is told only when it was still found, so a
                                                    // second callback for the same message changes
                                                    // nothing.
                                                    int delIndex = delMessage(msg);
                                                    if(delIndex >= 0){
                                                        notifyItemRemoved(delIndex);
                                                        ivResend.setVisibility(View.GONE);
                                                        // After a removal every later row moves up by one,
                                                        // so the rows from the removed index on are rebound.
                                                        notifyItemRangeChanged(delIndex, getItemCount());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }catch (Throwable t) {
                                    // Errors thrown while starting the send are logged, and the
                                    // failed message stays in the list with its resend icon.
                                    INTLLog.e(Log.getStackTraceString(t));
                                }
                            }
                        }.start();
                    }
                });
            }
        }
    }

    /**
     * Left-side text row; it uses the same newline-to-break conversion as the right side but has
     * no resend control.
     */
    class ChatLeftTextViewHolder extends BaseChatView {
        public TextView tvTextLeft;

        public ChatLeftTextViewHolder(View container) {
            super(container);
            this.tvTextLeft = container.findViewById(R.id.tvTextLeft);
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);
            Object msgContent = msg.getContent();
            String s = "";
            if(msgContent != null){
                s = msgContent.toString();
            }
            s = s.replace("\n", "<br>");
            Spanned spanned = Html.fromHtml(s);
            this.tvTextLeft.setText(spanned);
        }
    }

    /**
     * Left-side image row: tapping opens a preview, and the image is anchored to the top-left
     * corner.
     */
    class ChatLeftImageViewHolder extends BaseChatView {
        public ChatImageView ivImageLeft;

        public ChatLeftImageViewHolder(View container) {
            super(container);

            this.ivImageLeft = container.findViewById(R.id.ivImageLeft);
            this.ivImageLeft.setNeedPreview(true);
            this.ivImageLeft.setAlign(ChatImageView.ALIGN_LEFT_TOP); // 左对齐
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);

            // 加载图片
            String msgContent = msg.getKfPicUrl();
            // A null or empty picture URL skips loading. Otherwise the URL is percent-decoded
            // before loading, so "a%2Fb.png" becomes "a/b.png", and any decode or load error is
            // logged.
            if(msgContent != null && !msgContent.isEmpty()){
                try {
                    String decodeUrl = URLDecoder.decode(msgContent);
                    this.ivImageLeft.loadImage(decodeUrl, true);
                }catch (Throwable t){
                    INTLLog.e(Log.getStackTraceString(t));
                }
            }
        }
    }

    /**
     * Right-side (user) image row, with a resend control for failed uploads.
     */
    class ChatRightImageViewHolder extends BaseChatView {
        public ChatImageView ivImageRight;
        public ImageView ivpicResend;

        public ChatRightImageViewHolder(View container) {
            super(container);

            this.ivImageRight = container.findViewById(R.id.ivImageRight);
            this.ivImageRight.setNeedPreview(true);
            this.ivImageRight.setAlign(ChatImageView.ALIGN_RIGHT_TOP); // 右对齐
            this.ivpicResend = container.findViewById(R.id.ivpicResend);
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);

            // 加载图片
            String msgContent = msg.getKfPicUrl();
            if(msgContent != null && !msgContent.isEmpty()) {
                try {
                    // A "[local]-" prefix marks a file on the device: "[local]-/sdcard/a.png"
                    // loads "/sdcard/a.png" from disk, and any other value is treated as a remote
                    // URL and decoded first.
                    if (msgContent.startsWith("[local]-")){
                        this.ivImageRight.loadLocalImage(msgContent.substring("[local]-".length()));
                    }else {
                        msgContent = URLDecoder.decode(msgContent);
                        this.ivImageRight.loadImage(msgContent, true);
                    }
                } catch (Throwable t) {
                    INTLLog.e(Log.getStackTraceString(t));
                }
            }

            // 处理重新发送相关的逻辑
            if(!msg.getFailed()){
                this.ivpicResend.setVisibility(View.GONE);
            }else{
                this.ivpicResend.setVisibility(View.VISIBLE);
                // The resend uses the value as it stands after the load step, so a local picture
                // is resent with its "[local]-" prefix still attached, while a remote one is
                // resent in decoded form.
                final String picUrl = msgContent;
                this.ivpicResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread(){
                            @Override
                            public void run() {
                                // Unlike the text row, this network check runs on the worker
                                // thread, so a thread is started even when the network check then
                                // ends the send.
                                Long networkState = DeviceInfoHolder.GetInstance().getLongDeviceInfo("network_type").value;
                                if(networkState <= 0){
                                    return;
                                }

                                // The check and the set happen under the holder's lock, so
                                // repeated taps start at most one send until the flag is cleared.
                                synchronized (ChatRightImageViewHolder.this) {
                                    if(isResending) {
                                        return;
                                    }
                                    isResending = true;
                                }

                                try {
                                    CustomerManager.getInstance().sendPicMsg(picUrl, new INetWorkListener() {
                                        @Override
                                        public void onNetWorkNotify(String result) {
                                            ((Activity) context).runOnUiThread(new Runnable() {//调用主线程
                                                @Override
                                                public void run() {
                                                    int delIndex = delMessage(msg);
                                                    if (delIndex >= 0) {
                                                        notifyItemRemoved(delIndex);
                                                        ivpicResend.setVisibility(View.GONE);
                                                        notifyItemRangeChanged(delIndex, getItemCount());
                                                        // The flag is cleared on the UI thread, and only
                                                        // after the failed entry has been found and removed.
                                                        isResending = false;
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }catch (Throwable t) {
                                    // When sendPicMsg throws, the flag is cleared so that the user
                                    // can tap resend again.
                                    isResending = false;
                                    INTLLog.e(Log.getStackTraceString(t));
                                }
                            }
                        }.start();
                    }
                });
            }
        }
        /**
         * Per-holder resend guard; it is read and set under this holder's lock on the worker
         * thread and cleared on the UI thread.
         */
        boolean isResending = false;
    }

    /**
     * Single-line notice row for agent, transfer, finish and EnterAI messages, and for any message
     * type the adapter does not know.
     */
    class ChatAgentViewHolder extends BaseChatView {
        public TextView tvAgent;

        public ChatAgentViewHolder(View container) {
            super(container);
            this.tvAgent = container.findViewById(R.id.tvAgent);
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);
            String msgType = msg.getMsgType();
            // All four localized strings are looked up on each bind; "agent" keeps the first one,
            // and any type not listed gets an empty text.
            String tip = INTLCustomer.getLanguageWithKey("acquireHelpFromAgent");
            String agentTip = INTLCustomer.getLanguageWithKey("transferringToAgent");
            String finishTip = INTLCustomer.getLanguageWithKey("sessionEnded");
            String aiTip = INTLCustomer.getLanguageWithKey("acquireHelpFromBots");
            switch (msgType){
                case "finish":
                    tip = finishTip;
                    break;
                case "EnterAI":
                    tip = aiTip;
                    break;
                case "transfer":
                    tip = agentTip;
                    break;
                case "agent":
                    break;
                default:
                    tip = "";
                    break;
            }
            // Only the "agent" notice gets the green spot drawn before its text; every other type
            // clears the drawable and padding, so a recycled row does not keep a spot from an
            // earlier bind.
            if("agent".equals(msgType)) {
                Drawable liver_spot = context.getResources().getDrawable(R.drawable.bg_green_spot);
                this.tvAgent.setCompoundDrawablesWithIntrinsicBounds(liver_spot, null, null, null);
                this.tvAgent.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.sessionSpotWidth));
            }else{
                this.tvAgent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                this.tvAgent.setCompoundDrawablePadding(0);
            }
            this.tvAgent.setText(tip);
        }
    }

    /**
     * Row for "h5text" messages: an AI answer, an optional question heading and a list of tappable
     * options.
     */
    class ChatAIViewHolder extends BaseChatView {
        private TextView  tvAiTitle1;
        private TextView  tvAiTitle2;
        private LinearLayout layoutAiResults;

        public ChatAIViewHolder(View container) {
            super(container);
            this.tvAiTitle1 = container.findViewById(R.id.tvAiTitle1);
            this.tvAiTitle2 = container.findViewById(R.id.tvAiTitle2);
            this.layoutAiResults = container.findViewById(R.id.layoutAiResults);
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);

            Object msgContent = msg.getContent();
            // Null content returns before any view is reset.
            if(msgContent == null){
                return;
            }

            // Both titles are hidden and old options removed before parsing, because holders are
            // reused for other messages.
            this.tvAiTitle1.setVisibility(View.GONE);
            this.tvAiTitle2.setVisibility(View.GONE);
            this.layoutAiResults.removeAllViews();
            AIMessage aiMsg = null;
            try {
                // Content is cast to String and parsed by AIMessage; if the cast or the parse
                // fails, the error is swallowed, aiMsg stays null and the row stays empty.
                aiMsg = new AIMessage((String) msgContent);
            }catch (Throwable t){ }

            if(aiMsg == null){
                return;
            }
            try {
                // ai回复
                String aiTexts = aiMsg.ai_content;
                // 标题1的内容
                String title1 = aiMsg.fuzzy_question_words;
                // 标题2的内容
                String title2 = aiMsg.relevant_question_words;
                // 选项的列表
                List<String> list = aiMsg.select_list;

                if(aiTexts != null && !aiTexts.isEmpty()){
                    this.tvAiTitle1.setText(aiTexts);
                    this.tvAiTitle1.setVisibility(View.VISIBLE);
                }
                // The second title shows the fuzzy-question words when present and otherwise the
                // relevant-question words; it is never filled from both.
                if(title1 != null && !title1.isEmpty()){
                    this.tvAiTitle2.setText(title1);
                    this.tvAiTitle2.setVisibility(View.VISIBLE);
                }else if(title2 != null && !title2.isEmpty()){
                    this.tvAiTitle2.setText(title2);
                    this.tvAiTitle2.setVisibility(View.VISIBLE);
                }

                // At most 100 options are added. With 150 options, count is 150, so the 100th
                // added option is not flagged as last and still gets a bottom border.
                if(list != null && list.size() > 0){
                    int count = list.size();
                    int i = 0;
                    for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                        String text = iterator.next();
                        i++;
                        if(i > 100){
                            break;
                        }
                        layoutAiResults.addView(createText(text, context, (i==count)));
                    }
                }
            }catch (Throwable t){
                INTLLog.e(Log.getStackTraceString(t));
            }
        }

        /**
         * Builds one fixed-height, single-line option row with a trailing arrow icon; the height
         * is set both in the layout params and on the view.
         */
        private TextView createText(String text, Context context, Boolean isLast){
            TextView layoutText = new TextView(context);
            layoutText.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.sessionMessageAIItemHeight)
            ));
            layoutText.setHeight(context.getResources().getDimensionPixelSize(R.dimen.sessionMessageAIItemHeight));
            // Every option except the last gets a bottom border that separates it from the next
            // one.
            if(!isLast) {
                layoutText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_bottom));
            }
            // AI选项后面的图标定义
            Drawable yzf_ic_arow = context.getResources().getDrawable(R.drawable.yzf_ic_arow);
            // 0, 0,准确显示的原点，后面两个控制最终图片的大小
            yzf_ic_arow.setBounds(0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.arrowIconWidth),
                    context.getResources().getDimensionPixelSize(R.dimen.arrowIconHeight));
            // 参数一为drawable左边显示；3为右边、4为底部
            layoutText.setCompoundDrawables(null,null,yzf_ic_arow,null);
            layoutText.setEllipsize(TextUtils.TruncateAt.END);
            layoutText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            layoutText.setSingleLine(true);
            // getDimensionPixelSize already returns pixels, so the size is passed in PX units to
            // keep it from being scaled a second time.
            layoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.nicknameText));
            layoutText.setTextColor(context.getResources().getColor(R.color.text));
            layoutText.setText(text);
            // The handler reads the adapter's current listener at tap time, so a listener set
            // after the row was built is still used.
            layoutText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    listener.onClick(v, text);
                }
            });


            return layoutText;
        }
    }

    /**
     * Satisfaction survey row: stars the user taps, a description of the chosen level, and a
     * confirm button that is hidden once a rating exists.
     */
    public class ChatStatisViewHolder extends BaseChatView {
        /**
         * 1-based count of selected stars; -1 means nothing chosen. It is set by star taps and
         * from the message content in render.
         */
        private int resultIndex = -1;
        private String sessionid;
        private String result;
        private String msgid;

        INTLCustomerMessage curMsg;
        /**
         * Star buttons in the layout's child order, so list index i stands for rating i+1.
         */
        ArrayList<ImageButton> btnStarList = new ArrayList<>();

        // 星标
        LinearLayout layoutStatisStars;
        // 确认按钮
        Button btnStatisConfirm;
        // 满意度框标题
        TextView tvStatisTitle;
        TextView tvStatisDesc;

        public ChatStatisViewHolder(View container) {
            super(container);
            this.layoutStatisStars = container.findViewById(R.id.layoutStatisStars);
            this.btnStatisConfirm = container.findViewById(R.id.btnStatisConfirm);
            this.tvStatisTitle = container.findViewById(R.id.tvStatisTitle);
            this.tvStatisDesc = container.findViewById(R.id.tvStatisDesc);

            // These labels are set once when the holder is created, not on each bind.
            tvStatisTitle.setText(INTLCustomer.getLanguageWithKey("pleaseRateOurService"));
            btnStatisConfirm.setText(INTLCustomer.getLanguageWithKey("yes"));

            // 点击事件
            int childCount = layoutStatisStars.getChildCount();
            // Every child of layoutStatisStars must be an ImageButton or this cast throws; the
            // child at index 2 stores a rating of 3.
            for (int i = 0; i < childCount; i++) {
                ImageButton ibtnStar = (ImageButton) layoutStatisStars.getChildAt(i);
                int tmpResult = i+1;
                ibtnStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 如果以及评价了，那么直接忽略
                        if (result != null && !result.isEmpty()){
                            return;
                        }
                        // 渲染选中按钮
                        resultIndex = tmpResult;
                        rendenStar(resultIndex);
                    }
                });
                btnStarList.add(ibtnStar);
            }

            // 确认功能
            btnStatisConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm does nothing until a star has been chosen, because resultIndex stays
                    // -1 until then.
                    if (resultIndex < 1) {
                        return;
                    }
                    ratingConfirmClickListener.onClick(ChatStatisViewHolder.this, curMsg, resultIndex);
                }
            });
        }

        /**
         * Lights the first index stars and clears the rest: index 3 with five stars gives three
         * active and two plain; index -1 lights none.
         */
        private void rendenStar(int index) {
            int btnCount = this.btnStarList.size();
            for (int i = 0; i < btnCount; i++) {
                ImageButton btnStar = this.btnStarList.get(i);
                if (i < index){
                    btnStar.setImageDrawable(context.getResources().getDrawable(R.drawable.statis_active));
                }else{
                    btnStar.setImageDrawable(context.getResources().getDrawable(R.drawable.statis));
                }
            }
            // Values outside 1 to 5 leave the description untouched; render clears it first, so an
            // unrated row shows no text.
            switch (index) {
                case 1:
                    this.tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("veryUnsatisfied")); // 非常不满意
                    break;
                case 2:
                    this.tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("unsatisfied")); // 不满意
                    break;
                case 3:
                    this.tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("ordinary")); // 普通
                    break;
                case 4:
                    this.tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("satisfied")); // 满意
                    break;
                case 5:
                    this.tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("verySatisfied")); // 非常满意
                    break;
            }
        }

        @Override
        public void render(INTLCustomerMessage msg) {
            super.render(msg);
            // Per-message state is reset first because holders are reused for other messages.
            this.resultIndex = -1;
            this.sessionid = "";
            this.result = "";
            this.msgid = msg.MsgId;
            this.curMsg = msg;

            this.tvStatisDesc.setText("");
            try {
                // Content must be a JSONObject; a different type throws a ClassCastException that
                // is caught and logged. JSONObject.get also throws when a key is missing, so
                // content without "sessionid" or "result" ends in the same catch before any star
                // is drawn.
                JSONObject contentJson = (JSONObject) msg.getContent();
                if (contentJson != null) {
                    Object sessionidObj = contentJson.get("sessionid");
                    Object resultObj = contentJson.get("result");
                    if (sessionidObj != null){this.sessionid = sessionidObj.toString();}
                    if (resultObj != null){this.result = resultObj.toString();}

                    // A non-empty result means the survey was already answered: confirm is hidden,
                    // and "4" becomes four lit stars; a value that is not a number leaves
                    // resultIndex at -1, so no star lights.
                    if (this.result != null && !this.result.isEmpty()){
                        this.btnStatisConfirm.setVisibility(View.GONE);
                        try{
                            this.resultIndex = Integer.parseInt(result);
                        }catch (Throwable t){
                            INTLLog.e(Log.getStackTraceString(t));
                        }
                    }else{
                        this.btnStatisConfirm.setVisibility(View.VISIBLE);
                    }
                    rendenStar(this.resultIndex);
                }
            } catch (Throwable t) {
                INTLLog.e(Log.getStackTraceString(t));
            }
        }
    }

    // 创建Holder
    public ChatViewAdapter.BaseChatView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation is delegated so that layout choice and width setup stay in one place.
        return createLayoutView(parent, viewType);
    }


    /**
     * Chooses the layout and holder for a view type; any value not matched, MSG_AGENT included,
     * gets the agent notice layout.
     */
    private BaseChatView createLayoutView(ViewGroup parent, int viewType) {
        BaseChatView newHolder;
        if (viewType == MSG_TEXT_LEFT){
            View leftTextView = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.chat_text_left_layout, parent, false);
            newHolder = new ChatLeftTextViewHolder(leftTextView);
        }else if (viewType == MSG_TEXT_RIGHT){
            View rightTextView = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.chat_text_right_layout, parent, false);
            newHolder = new ChatRightTextViewHolder(rightTextView);
        }else if (viewType == MSG_IMAGE_LEFT){
            View leftImageView = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.chat_image_left_layout, parent, false);
            newHolder = new ChatLeftImageViewHolder(leftImageView);
        }else if (viewType == MSG_IMAGE_RIGHT){
            View rightImageview = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.chat_image_right_layout, parent, false);
            newHolder = new ChatRightImageViewHolder(rightImageview);
        }else if (viewType == MSG_AI){
            View ai = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.chat_ai_layout, parent, false);
            newHolder = new ChatAIViewHolder(ai);
        }else if (viewType == MSG_STATIS){
            View staris = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.chat_statis_layout, parent, false);
            newHolder = new ChatStatisViewHolder(staris);
        }else{
            View agent = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_agent_layout, parent, false);
            newHolder = new ChatAgentViewHolder(agent);
        }


        // 配置了聊天窗口宽度时，按该宽度设置条目宽度
        ViewGroup.LayoutParams params = newHolder.itemView.getLayoutParams();
        // Inflating with a parent and attach=false gives the view layout params from that parent,
        // so params is not null here; the width is written into them directly before the row is
        // first laid out.
        if(ChatConfig.chatWindowWidth > 0){
            params.width = ChatConfig.chatWindowWidth;
        }



        return newHolder;
    }

    // 每个ITEM的render
    public void onBindViewHolder(final ChatViewAdapter.BaseChatView holder, int position) {
        // A null list or a null entry leaves the holder unbound, still showing whatever it last
        // displayed.
        if(this.msgList == null){
            return;
        }
        final INTLCustomerMessage msg = this.msgList.get(position);
        if(msg == null){
            return;
        }

        holder.render(msg);
    }

    @Override
    public int getItemCount() {
        if(this.msgList == null){
            return 0;
        }
        return this.msgList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(this.msgList == null){
            return MSG_AGENT;
        }
        INTLCustomerMessage msg = this.msgList.get(position);
        if(msg == null){
            return MSG_AGENT;
        }
        // 判断是否是左边ITEM
        String msgType = msg.getMsgType();
        Boolean isLeftItem = true;
        // The side here comes from the FromType field, while BaseChatView.render reads
        // getFromType(); only "user" goes to the right.
        if ("user".equals(msg.FromType)) {
            isLeftItem = false;
        }
        int msgTypeRet = MSG_AGENT;
        // A switch on a String throws when msgType is null; "h5text" maps to the AI row,
        // "satisfaction" to the rating row, and every other value to the agent notice row.
        switch (msgType){
            case "agent":
                msgTypeRet = MSG_AGENT;
                break;
            case "transfer":
                msgTypeRet = MSG_AGENT;
                break;
            case "finish":
                msgTypeRet = MSG_AGENT;
                break;
            case "image": // 图片消息
                msgTypeRet = isLeftItem? MSG_IMAGE_LEFT : MSG_IMAGE_RIGHT;
                break;
            case "text":
                msgTypeRet = isLeftItem? MSG_TEXT_LEFT : MSG_TEXT_RIGHT;
                break;
            case "EnterAI":
                msgTypeRet = MSG_AGENT;
                break;
            case "h5text":
                msgTypeRet = MSG_AI;
                break;
            case "satisfaction": // 满意度调查
                msgTypeRet = MSG_STATIS;
                break;
            default:
                msgTypeRet = MSG_AGENT;
                break;
        }
        return msgTypeRet;
    }
}
