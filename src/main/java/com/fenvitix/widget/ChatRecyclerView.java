/*
 * Shows chat messages in a vertical list and keeps that list free of repeats and of unsupported
 * message types. Callers set the listeners, call init to build the ChatViewAdapter, and then add
 * messages. Each incoming message passes filterMessage and is then de-duplicated by msgId through
 * msgMap before it is appended to msgList. The adapter is then told about the new rows, and the
 * view can scroll to the last one. dispose clears both collections and detaches the adapter, so
 * later add calls do nothing until init runs again.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.ChatConfig;
import com.fenvitix.adapter.ChatViewAdapter;
import com.fenvitix.adapter.WrapContentLinearLayoutManager;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.customer.R;
import com.fenvitix.listener.AiClickListener;
import com.fenvitix.listener.ChatViewScrollListener;
import com.fenvitix.listener.RatingConfirmClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRecyclerView extends RecyclerView {
    public static final String TAG = "ChatRecyclerView";
    private static final int MIN_MSG_COUNT = 10;
    private static final int LOOP_STEP = 3;
    private static final int MAX_LAYOUT_COUNT = 30;

    private ChatViewAdapter chatAdapter;

    private AiClickListener listener;
    private ChatViewScrollListener scrollListener;
    private RatingConfirmClickListener ratingConfirmClickListener;

    /**
     * Holds the accepted messages in arrival order and is passed to the adapter in init; the
     * adapter positions notified below are indexes into this list.
     */
    private ArrayList<INTLCustomerMessage> msgList = new ArrayList<>();
    /**
     * Keyed by msgId to remember which messages were already accepted; only its keys are checked,
     * and it must be cleared together with msgList.
     */
    private HashMap<String, Integer> msgMap = new HashMap<>();
    private Boolean showMsgTime;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int curLayoutCount;
    private int maxLayoutCount;

    public ChatRecyclerView(Context context) {
        super(context);
    }

    /**
     * Unlike the other two constructors, this one installs the wrap-content layout manager and the
     * scroll callback that reports each return to the idle state through scrollListener.
     */
    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
            }
        });
    }

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAiClickListener(AiClickListener listener) {
        this.listener = listener;
    }

    public void setRatingConfirmClickListener(RatingConfirmClickListener ratingConfirmClickListener) {
        this.ratingConfirmClickListener = ratingConfirmClickListener;
    }

    public void setScrollEndListener(ChatViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * The three listener setters only store fields, so they must be called before init; the AI and
     * rating listeners are copied into the adapter here, and later changes do not reach it.
     */
    public void init(Boolean showMsgTime) {
        this.showMsgTime = showMsgTime;
        chatAdapter = new ChatViewAdapter(this.msgList, this.getContext(), this.showMsgTime);
        chatAdapter.setAiClickListener(this.listener);
        chatAdapter.setRatingConfirmClickListener(ratingConfirmClickListener);
        setAdapter(chatAdapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width is only updated for a positive size, so a zero-width pass keeps the previous
        // value; for example, w = 1080 with a left padding of 24 px gives a chat window width of
        // 1032.
        if (w > 0) {
            ChatConfig.chatWindowWidth = w - getResources().getDimensionPixelSize(R.dimen.sessionInputPaddingLeft) * 2;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // After the size changes, the layout is refreshed and the list jumps to the last message
        // so that it stays in view.
        requestLayout();
        scrollToBottom();
    }

    public void dispose() {
        msgList.clear();
        msgMap.clear();
        // With chatAdapter set to null, addMessages, addMessage and scrollToBottom return early
        // from now on.
        chatAdapter = null;
        setAdapter(null);
        removeAllViews();

        removeLayoutListener();
    }

    public void addMessages(List<INTLCustomerMessage> messages, Boolean scroll) {
        if (chatAdapter == null) {
            return;
        }
        Boolean newAdd = false;
        List<INTLCustomerMessage> tmp = new ArrayList<INTLCustomerMessage>();
        if (messages != null && messages.size() > 0) {
            for (INTLCustomerMessage msg : messages) {
                // Null entries and unsupported types are dropped here; duplicates are removed
                // later, when the messages are pushed.
                if (filterMessage(msg)) {
                    newAdd = true;
                    tmp.add(msg);
                }
            }
        }
        int oldSize = msgList.size();
        if (newAdd && pushMessageToList(tmp)) {
            // Only messages that were really appended are notified; for example, oldSize 5 with
            // three filtered messages of which one is a repeat gives notifyItemRangeInserted(5,
            // 2).
            chatAdapter.notifyItemRangeInserted(oldSize, msgList.size() - oldSize);
            if (scroll) {
                scrollToBottom();
            }
        }
    }

    public void addMessages(List<INTLCustomerMessage> messages) {
        addMessages(messages, true);
    }

    public void addMessage(INTLCustomerMessage message, Boolean scroll) {
        if (chatAdapter == null) {
            return;
        }
        if (filterMessage(message)) {
            if (pushMessageToList(message)) {
                itemInserted();
                if (scroll) {
                    scrollToBottom();
                }
            }
        }
    }

    public void addMessage(INTLCustomerMessage message) {
        addMessage(message, true);
    }

    // push message to list, filter duplicate messages
    private Boolean pushMessageToList(List<INTLCustomerMessage> messages) {
        Boolean newAdd = false;
        for (INTLCustomerMessage msg : messages) {
            if (pushMessageToList(msg)) {
                newAdd = true;
            }
        }
        return newAdd;
    }

    /**
     * Because each msgId is recorded as soon as it is added, a repeat inside the same batch is
     * rejected as well, and a null msgId can be accepted only once.
     */
    private Boolean pushMessageToList(INTLCustomerMessage message) {
        Boolean newAdd = false;
        if (!msgMap.containsKey(message.getMsgId())) {
            msgMap.put(message.getMsgId(), 1);
            msgList.add(message);
            newAdd = true;
        }
        return newAdd;
    }

    // filter messages
    private Boolean filterMessage(INTLCustomerMessage message) {
        String msgType;
        Boolean match = false;
        if (message != null) {
            // A missing type is treated as empty, which matches none of the accepted types below,
            // so such messages are rejected.
            msgType = message.MsgType != null ? message.MsgType : "";
            // The match is exact and case-sensitive, and only these eight type strings are shown.
            if ("text".equals(msgType) || "image".equals(msgType) || "h5text".equals(msgType) || "satisfaction".equals(msgType) || "agent".equals(msgType) || "transfer".equals(msgType) || "finish".equals(msgType)
                    || "EnterAI".equals(msgType)) {
                match = true;
            }
        }
        return match;
    }

    public void scrollToBottom() {
        if (chatAdapter != null) {
            scrollToPosition(msgList.size() - 1);
        }
    }

    private void itemInserted() {
        if (chatAdapter != null) {
            // Assumes that exactly one message was just appended, so the new row is the last
            // index.
            chatAdapter.notifyItemInserted(msgList.size()-1);
        }
    }

    private void removeLayoutListener() {
        if (layoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
            curLayoutCount = 0;
            maxLayoutCount = 0;
        }
    }
}
