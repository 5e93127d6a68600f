/*
 * Runs a customer-support chat screen: it shows cached and server history, sends text and picked
 * images, and receives live messages over a websocket. Incoming socket text is parsed and put in a
 * bounded queue, and a timer started by init drains it in small batches onto the UI thread, so
 * socket callbacks never touch the list directly. History is shown first from the per-user local
 * cache and then fetched from the server with the highest locally stored sequence, and newly
 * fetched messages are saved back to the cache. A socket close, or a network status change from 0
 * to a positive value, starts a reconnect that is followed by a history refetch. init runs on
 * start and when the fragment is shown again; dispose runs when it is hidden.
 */
package com.fenvitix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.fenvitix.Compress;
import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.FileUtil;
import com.fenvitix.MsgCache;
import com.fenvitix.MsgCacheManager;
import com.fenvitix.adapter.ChatViewAdapter;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerHistoryResult;
import com.fenvitix.api.customer.INTLCustomerLoginInfo;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.api.customer.INTLCustomerSendMsgResponse;
import com.fenvitix.bean.PicResponse;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.device_info.IDeviceInfoObserver;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.AiClickListener;
import com.fenvitix.listener.ChatViewScrollListener;
import com.fenvitix.listener.IMessageListener;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.listener.RatingConfirmClickListener;
import com.fenvitix.preview.ImageViewer;
import com.fenvitix.tools.PermissionUtils;
import com.fenvitix.widget.ChatRecyclerView;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment {
    public static final String TAG = "ChatFragment";
    /**
     * Caps how many queued messages one timer tick moves to the list; with the 300 ms period that
     * is at most 10 messages per tick.
     */
    public static final int MAX_QUENE_GET_COUNT = 10;
    private ChatRecyclerView chatRecycler;
    private EditText msgContent;
    private String inputContent = "";
    /**
     * Holds "init" (set by init) or "reconnect" (set by HandleReconnect); onMessageConnect reads
     * it to choose between a history refetch and the new-session report, and only init sets it
     * back to "init".
     */
    private String mWsAction;
    /**
     * Counts reconnect attempts since the last successful connect; onMessageConnect resets it to
     * 0, and HandleReconnect stops once it exceeds mWsMaxRecounect.
     */
    private int mWsReconnectSize;
    private int mWsMaxRecounect;
    /**
     * Last seen network_type value, -1 until init or the observer reads one; only a change from
     * exactly 0 to a positive value starts a reconnect.
     */
    private long networkStatus = -1;
    /**
     * Set when the image picker is launched, so the next init, run when the fragment starts again
     * after the picker, skips the history reload and socket setup once and clears the flag.
     */
    private boolean reshowFromImageSelceted = false;
    private boolean wsConnecting;
    CustomerMainActivity parentActivity;
    private IDeviceInfoObserver networkObserver;
    private Timer cacheTimer;
    /**
     * Per-user history cache from MsgCacheManager; it stays null when there is no login info or
     * getFileDirPath returns null, and each use checks for null.
     */
    MsgCache msgCache;
    /**
     * Passes parsed socket messages from the listener thread to the timer; it holds at most 50,
     * and offer drops a message instead of blocking when the queue is full.
     */
    private ArrayBlockingQueue<INTLCustomerMessage> msgCacheList = new ArrayBlockingQueue<>(50);

    /**
     * Keeps the host activity cast to CustomerMainActivity, which the rating, scroll and dispose
     * code call into, and inflates the chat layout without attaching it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentActivity = (CustomerMainActivity) getActivity();
        View layout = inflater.inflate(R.layout.fragment_chat_land, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // All setup is in one try block, so a failure in any step logs the stack trace and leaves
        // the later listeners unset.
        try {
            super.onViewCreated(view, savedInstanceState);
            Button sendBtn = view.findViewById(R.id.send);
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The send button and the editor action both copy the current text into
                    // inputContent and go through HandleSendMsg, which ignores an empty string.
                    inputContent = msgContent.getText().toString();
                    HandleSendMsg(inputContent);
                }
            });
            Button sendImage = view.findViewById(R.id.sendimage);
            sendImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When checkWRPermissionGranted returns true the picker opens; the callback is
                    // how it asks this fragment to show the explanation dialog built below.
                    if (PermissionUtils.getInstance().checkWRPermissionGranted(getActivity(), new PermissionUtils.PermissionCallBackInterface() {
                        @Override
                        public void onPopupPermissionDialog() {
                            final AppCompatDialog permissionDialog = new AppCompatDialog(getContext());
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            View dialogView = inflater.inflate(R.layout.permission_dialog_layout, null, false);
                            permissionDialog.setContentView(dialogView);
                            TextView permissionDialogTitle = dialogView.findViewById(R.id.permissionDialogTitle);
                            permissionDialogTitle.setText(INTLCustomer.getLanguageWithKey("requestStoragePermission"));
                            TextView permissionDialogMessage = dialogView.findViewById(R.id.permissionDialogMessage);
                            permissionDialogMessage.setText(INTLCustomer.getLanguageWithKey("requestStorageReason"));
                            Button permissionDialogPositive = dialogView.findViewById(R.id.permissionDialogPositiveButton);
                            permissionDialogPositive.setText(INTLCustomer.getLanguageWithKey("permissionSetting"));
                            Button permissionDialogNegative = dialogView.findViewById(R.id.permissionDialogNegativeButton);
                            permissionDialogNegative.setText(INTLCustomer.getLanguageWithKey("requestCancel"));
                            permissionDialogPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens this app's system details page so the user can grant
                                    // the permission there; the dialog is dismissed in both button
                                    // paths.
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    getActivity().startActivity(intent);
                                    permissionDialog.dismiss();
                                }
                            });
                            permissionDialogNegative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    permissionDialog.dismiss();
                                }
                            });
                            permissionDialog.show();
                        }
                    })) {
                        HandleSendImage(view);
                    }
                }
            });
            msgContent = view.findViewById(R.id.msgContent);
            msgContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    inputContent = msgContent.getText().toString();
                    HandleSendMsg(inputContent);
                    // Returning false leaves the event unconsumed, so the default editor action
                    // still runs after the send.
                    return false;
                }
            });
            chatRecycler = getView().findViewById(R.id.chatRecycler);

            // An AI suggestion is sent through the same path as typed text, which also clears the
            // input box.
            chatRecycler.setAiClickListener(new AiClickListener() {
                @Override
                public void onClick(View v, String msg) {
                    HandleSendMsg(msg);
                }
            });

            chatRecycler.setRatingConfirmClickListener(new RatingConfirmClickListener() {
                @Override
                public void onClick(ChatViewAdapter.ChatStatisViewHolder holdView, INTLCustomerMessage msg, int rating) {
                    // The satisfaction report runs on a new thread; its callback updates the
                    // message and then re-renders the holder on the UI thread.
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            try {
                                final JSONObject content = (JSONObject) msg.getContent();
                                // A message without JSON content is skipped; content that lacks
                                // sessionid makes get throw, and that is caught and logged below.
                                if (content == null) return;
                                final String session_id = content.get("sessionid").toString();
                                // The rating is sent as its decimal string; for example, rating 4
                                // becomes "4".
                                CustomerManager.getInstance().reportSatisfy(session_id, rating + "", msg.MsgId, new INetWorkListener() {
                                    @Override
                                    public void onNetWorkNotify(String result) {
                                        try {
                                            // The rating is written into the message's own content
                                            // under result whatever the response text, so both the
                                            // cached copy and the re-rendered holder carry it.
                                            content.put("result", rating + "");
                                            INTLCustomerLoginInfo loginData = Customer.getLoginResultInfo();
                                            if (msgCache != null) {
                                                msgCache.updateMsg(loginData.userid, msg);
                                            }
                                        } catch (JSONException e) {
                                            INTLLog.e(Log.getStackTraceString(e));
                                        }

                                        //in UI thread
                                        parentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //!!!warning：相关状态需要刷新
                                                holdView.render(msg);
                                            }
                                        });
                                    }
                                });
                            } catch (Throwable e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }
                        }
                    };
                    th.start();
                }
            });

            chatRecycler.setScrollEndListener(new ChatViewScrollListener() {
                @Override
                public void onScrollEnd() {
                    parentActivity.gc();
                }
            });

            // Labels come from INTLCustomer's language table, which is why this runs only after
            // msgContent has been found.
            renderLocalLang(sendBtn,msgContent);

            ImageViewer.build(parentActivity);
        }catch (Throwable e){
            INTLLog.e(Log.getStackTraceString(e));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // init runs on every start: it rebuilds the cache timer and, unless the start follows the
        // image picker, reloads history and the socket.
        init();

        // Removes the observer left by an earlier start, so starting again does not leave two of
        // them registered.
        if (networkObserver != null) {
            DeviceInfoHolder.GetInstance().removeDeviceInfoObserver(networkObserver, "network_type");
        }
        networkObserver = new IDeviceInfoObserver() {

            @Override
            public void onDeviceInfoNotify(int info) {
                // Example: a previous status of 0 and a current one of 1 reconnects; a previous -1
                // or 1 with a current 1 does not, and the new value is stored in every case.
                long curStatus = DeviceInfoHolder.GetInstance().getLongDeviceInfo("network_type").value;

                // pre noWIFI--->WIFI, reconnect
                if (curStatus > 0 && ChatFragment.this.networkStatus == 0) {
                    ChatFragment.this.HandleReconnect();
                }

                ChatFragment.this.networkStatus = curStatus;
            }
        };
        DeviceInfoHolder.GetInstance().addSustainableDeviceInfoObserver(networkObserver, "network_type", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onStart; each onStart removes the observer it replaces.
        DeviceInfoHolder.GetInstance().removeDeviceInfoObserver(networkObserver, "network_type");
        // Cancelling the timer stops further drain ticks; messages still queued are not cleared
        // here, unlike in dispose.
        if (cacheTimer != null) {
            cacheTimer.cancel();
        }
    }

    /**
     * Tears down what init set up: closes the websocket, releases the list, and cancels the timer
     * while discarding messages still queued. Setting cacheTimer to null makes a later dispose
     * skip the cancel, and the next init creates a fresh timer.
     */
    private void dispose(){
        INTLCustomer.closeWebSocket();
        chatRecycler.dispose();
        if (cacheTimer != null) {
            cacheTimer.cancel();
            msgCacheList.clear();
            cacheTimer = null;
        }
        parentActivity.gc();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment disposes it and showing it again runs init, so while it is hidden no
        // socket or timer is kept.
        if (hidden) {
            dispose();
        } else {
            init();
        }
        super.onHiddenChanged(hidden);
    }

    private void init()
    {
        // Seeds networkStatus so the observer compares against the state at this init instead of
        // -1.
        networkStatus = DeviceInfoHolder.GetInstance().getLongDeviceInfo("network_type").value;

        Boolean isTempSession = false;
        INTLCustomerLoginInfo loginData = Customer.getLoginResultInfo();
        if (loginData != null) {
            // A msg_time_out_state_ of 1 makes the list start as a temporary session; any other
            // value, or no login info, does not.
            if (loginData.msg_time_out_state_ == 1) {
                isTempSession = true;
            }
        }

        chatRecycler.init(isTempSession);

        if (loginData != null)
        {
            // The cache directory is per user id, and MsgCacheManager is asked for the cache at
            // that path on each init.
            String chatDirPath = getFileDirPath(loginData.userid, "chathistory");
            if (chatDirPath != null)
            {
                msgCache = MsgCacheManager.getOrCreateCache(chatDirPath);
            }
        }

        this.mWsAction = "init";
        this.mWsReconnectSize = 0;
        // With a limit of 30, HandleReconnect keeps trying while the count is 0 through 30, so up
        // to 31 attempts run before it stops.
        this.mWsMaxRecounect = 30;//默认最大重连次数
        // After the picker returns, history and the socket are left as they were and only the
        // timer below is rebuilt.
        if(reshowFromImageSelceted) {
            reshowFromImageSelceted = false;
        } else {
            // History and socket setup run off the UI thread in that order, so cached and fetched
            // messages are requested before live ones start arriving.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HandleGetHistory(1);//处理未响应上一条消息 从新请求历史接口数据
                    HandleWs();
                }
            }).start();
        }

        // The previous timer is cancelled first, so a repeated init does not leave two timers
        // draining the same queue.
        if (cacheTimer != null) {
            cacheTimer.cancel();
        }
        cacheTimer = new Timer();
        // The first tick runs after 2000 ms and later ones every 300 ms.
        cacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (msgCacheList == null || msgCacheList.size() == 0) {
                        return;
                    }
                    final ArrayList<INTLCustomerMessage> tmpList = new ArrayList<INTLCustomerMessage>();
                    // Each tick takes at most MAX_QUENE_GET_COUNT messages, waits up to 10 ms for
                    // each, and stops at the first empty poll; with 25 queued, three ticks move
                    // 10, 10 and then 5.
                    for (int i = 0; i < MAX_QUENE_GET_COUNT; ++i) {
                        INTLCustomerMessage msg = null;
                        try {
                            msg = msgCacheList.poll(10, TimeUnit.MILLISECONDS);
                        } catch (Throwable e) {
                            INTLLog.e(Log.getStackTraceString(e));
                        }

                        if (msg == null) {
                            break;
                        }

                        tmpList.add(msg);
                    }

                    if (tmpList.size() > 0) {
                        // getActivity is null once the fragment is detached, and then the batch
                        // already polled from the queue is not shown.
                        Activity mainActivity = getActivity();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatRecycler != null) {
                                        chatRecycler.addMessages(tmpList);
                                    }
                                }
                            });
                        }
                    }
                }
                catch (Throwable e)
                {
                    INTLLog.e(Log.getStackTraceString(e));
                }
            }
        }, 2000, 300);
    }

    //get chat history
    public void HandleGetHistory(final int retryTimes)
    {
        // retryTimes bounds the 1019 retries: a start of 1 and a 1019 reply lead to a call with 0,
        // whose own 1019 reply leads to a call with -1 that returns at once, so at most two
        // queries run.
        if (retryTimes < 0) { return; }

        try
        {
            final INTLCustomerLoginInfo loginData = Customer.getLoginResultInfo();
            String maxLocalSeq = "";
            List<INTLCustomerMessage> msgHistory = new ArrayList<INTLCustomerMessage>();
            // Without a cache, the query sends an empty sequence and no local messages are shown.
            if (msgCache != null)
            {
                maxLocalSeq = msgCache.getLocalMaxSeq(loginData.userid);
                msgHistory = msgCache.getMsgs(loginData.userid);
            }
            final List<INTLCustomerMessage> finalHistory = msgHistory;

            // Cached messages are shown before the server query starts, so the list fills without
            // waiting on the network.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatRecycler.addMessages(finalHistory);
                }
            });

            CustomerManager.getInstance().queryHistory(maxLocalSeq, new INetWorkListener() {
                @Override
                public void onNetWorkNotify(String result) {
                    try
                    {
                        INTLCustomerHistoryResult resData = new INTLCustomerHistoryResult(result);
                        // On code 1019, user info is queried again and the whole history load
                        // repeats with one fewer retry, including adding the cached messages
                        // again.
                        if (resData.Code == 1019)
                        {
                            try {
                                CustomerManager.getInstance().reQueryUserInfo();
                                HandleGetHistory(retryTimes - 1);
                            } catch (Exception e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }
                        } else{
                            final List<INTLCustomerMessage> newMessages = new ArrayList<INTLCustomerMessage>();
                            JSONObject data = resData.Data;
                            // A reply with no data gives an empty list; data without a msgs array
                            // makes getJSONArray throw, which is logged below.
                            JSONArray msgs = data != null ? data.getJSONArray("msgs") : null;

                            if (msgs != null)
                            {
                                for (int i = 0; i < msgs.length(); i++) {
                                    INTLCustomerMessage message = null;
                                    try {
                                        // An entry that fails to parse is logged and skipped, so
                                        // one bad message does not drop the rest.
                                        message = new INTLCustomerMessage(msgs.getString(i));
                                    } catch (Throwable e) {
                                        INTLLog.e(Log.getStackTraceString(e));
                                    }
                                    if (message != null) {
                                        // Inserting at index 0 reverses the server order: the
                                        // array [a, b, c] becomes the list [c, b, a].
                                        newMessages.add(0, message);
                                    }
                                }
                            }

                            // 保存到缓存中
                            try {
                                if (msgCache != null)
                                {
                                    // saveMsgs returns a sequence, and only a non-empty one is
                                    // passed to HandleReportLastSeq.
                                    String lastRecvSeq = msgCache.saveMsgs(loginData.userid, newMessages);
                                    if (lastRecvSeq != null && !lastRecvSeq.isEmpty()){
                                        HandleReportLastSeq(lastRecvSeq);
                                    }
                                }
                            } catch (Throwable e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatRecycler.addMessages(newMessages);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        INTLLog.e(Log.getStackTraceString(e));
                    }
                }
            });
        }
        catch(Throwable e)
        {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    public void HandleSendMsg(final String content)
    {
        // Only an empty string is rejected, so text of only spaces is still sent; a null argument
        // throws here.
        if (content.length() == 0) return;

        // The input box is cleared before the network call, so a text that fails to send comes
        // back only as a failed bubble, not in the box.
        inputContent = "";
        msgContent.setText("");

        Thread th = new Thread(){
            @Override
            public void run() {
                try {
                    CustomerManager.getInstance().sendTextMsg(content, new INetWorkListener() {
                        @Override
                        public void onNetWorkNotify(String result) {
                            // A null or empty result counts as a failure and adds a failed bubble;
                            // a parsed reply without code 1019 adds nothing to the list here.
                            if (result == null || result.isEmpty())
                            {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addFailedMessage(content);
                                    }
                                });
                                return;
                            }

                            try {
                                INTLCustomerSendMsgResponse response = new INTLCustomerSendMsgResponse(result);
                                if (response.result == 1019)
                                {
                                    try {
                                        CustomerManager.getInstance().reQueryUserInfo();
                                    } catch (Throwable e) {
                                        INTLLog.e(Log.getStackTraceString(e));
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addFailedMessage(content);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }
                        }
                    });
                }
                catch (Throwable e)
                {
                    // An exception while starting the send also ends in a failed bubble carrying
                    // the same text.
                    INTLLog.e(Log.getStackTraceString(e));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFailedMessage(content);
                        }
                    });
                }
            }
        };
        th.start();
    }

    /**
     * Builds a local user-to-AGENT text message marked as failed and adds it straight to the list
     * without storing it in msgCache; each caller here runs it on the UI thread.
     */
    final void addFailedMessage(final String content)
    {
        long currentTime = System.currentTimeMillis();
        INTLCustomerMessage newMsg = new INTLCustomerMessage();
        // Example: at 12345678 ms the id is "12345678" and MsgTime is 12345 seconds.
        newMsg.MsgId = Long.toString(currentTime);
        newMsg.MsgTime = (int) (currentTime / 1000);
        newMsg.GroupId = "";
        newMsg.FromType = "user";
        newMsg.MsgType = "text";
        newMsg.From = "";
        newMsg.To = "AGENT";
        newMsg.Content = content;
        newMsg.setFailed(true);//设置发送失败状态
        chatRecycler.addMessage(newMsg);//显示到界面
    }

    public void onResume() {
        super.onResume();
        if (chatRecycler != null) {
            // Scrolling to the bottom on resume shows the latest messages after the user returns
            // from another screen.
            chatRecycler.scrollToBottom();
        }
    }

    //处理websocket
    public synchronized void  HandleWs()
    {
        // Synchronized, so two callers, such as the init thread and a reconnect, run socket setup
        // one after the other; without login info nothing happens.
        INTLCustomerLoginInfo loginData = Customer.getLoginResultInfo();
        if (loginData == null) { return; }

        CustomerManager.getInstance().initWebSocket(mImessageListener);
    }

    /**
     * The socket callbacks; HandleWs passes this one listener to initWebSocket on every call.
     */
    final IMessageListener mImessageListener = new IMessageListener() {
        @Override
        public void onMessageConnect() {
            // A successful connect resets the attempt counter, so the next outage starts with a
            // full reconnect budget.
            ChatFragment.this.mWsReconnectSize = 0;
            // After a reconnect, history is fetched again so messages sent while disconnected are
            // picked up; on a first connect, the new-session event is reported once and the flag
            // cleared.
            if (mWsAction.equals("reconnect")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HandleGetHistory(1);//重连后防止消息丢失
                    }
                }).start();
            } else {
                //首次进入临时会话时上报一次
                if (INTLCustomer.getIsNewSession()) {
                    INTLCustomer.setIsNewSession(false);
                    INTLCustomer.sendReportEvent("h5_user_enter_tempsession");
                }
            }
        }

        @Override
        public void OnCustomerReceiveText(String message) {
            try {
                INTLCustomerMessage msg = new INTLCustomerMessage(message);
                // The message id is reported as the last sequence before queuing; the message
                // reaches the list only when the timer drains it.
                HandleReportLastSeq(msg.MsgId);

                // 放到队列中，由定时器处理
                msgCacheList.offer(msg);
            } catch (Throwable e) {
                INTLLog.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onClose() {
            ChatFragment.this.wsConnecting = false;
            // Each close goes through HandleReconnect, which waits 2 seconds on the calling thread
            // before trying.
            HandleReconnect();
        }
    };

    private void HandleReconnect()
    {
        // The action switches to reconnect even when the budget is spent, so a later successful
        // connect still refetches history.
        this.mWsAction = "reconnect";
        if (this.mWsReconnectSize > this.mWsMaxRecounect)
        {
            return;
        }

        try {
            // The 2000 ms sleep spaces the attempts; HandleWs and a history refetch follow, then
            // the count rises, and an exception thrown before the increment leaves the count
            // unchanged.
            Thread.sleep(2000);
            HandleWs();
            HandleGetHistory(1);
            this.mWsReconnectSize++;
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    public void HandleReportLastSeq(final String seqId) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                INTLCustomerLoginInfo loginData = Customer.getLoginResultInfo();
                if (loginData == null) { return; }
            }
        });
        th.start();
    }

    public void HandleSendImage(View view) {
        //选择图片
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 0);
            // The flag is set only after startActivityForResult returns without throwing, so a
            // failed launch leaves the next init unchanged.
            reshowFromImageSelceted = true;
        }
        catch (Throwable e)
        {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Uploads the compressed file and then sends the returned picture URL as a chat message; a
     * failure before the URL is known shows the local path with a [local]- prefix, and a later one
     * shows the decoded URL.
     */
    public void imageUpLoad(final String fileName, final String mediaType) {
        INTLLog.i("imageUpLoad localPath: " + fileName);

        CustomerManager.getInstance().uploadFile(fileName, new INetWorkListener() {
            public void onNetWorkNotify(String result) {
                if (result == null || result.isEmpty()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //发送消息失败，需要显示到界面
                            addFailedImageMessage("[local]-" + fileName);
                        }
                    });
                    return;
                }
                PicResponse picResponse;
                try {
                    picResponse = new PicResponse(result);
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                    // When the response cannot be parsed, the failed bubble is shown and this
                    // returns before the delete below, so the compressed file is kept for a resend.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFailedImageMessage("[local]-" + fileName);
                        }
                    });
                    return;
                }
                try {
                    INTLLog.i("imageUpLoad responsePath: " + picResponse.KfPicUrl);
                    // KfPicUrl is URL-decoded as UTF-8 before sending; for example, %2F becomes /.
                    final String kfpicurl = URLDecoder.decode(picResponse.KfPicUrl, "utf-8");

                    CustomerManager.getInstance().sendPicMsg(kfpicurl, new INetWorkListener() {
                        public void onNetWorkNotify(String result) {
                            try {
                                INTLCustomerSendMsgResponse response = new INTLCustomerSendMsgResponse(result);
                                // Code 1019 triggers a new user-info query and a failed bubble;
                                // any other parsed reply adds nothing here.
                                if (response.result == 1019)
                                {
                                    try {
                                        CustomerManager.getInstance().reQueryUserInfo();
                                    } catch (Throwable e) {
                                        INTLLog.e(Log.getStackTraceString(e));
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //发送消息失败，需要显示到界面
                                            addFailedImageMessage(kfpicurl);
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                // A reply that cannot be parsed is also shown as a failed image
                                // with the decoded URL.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //发送消息失败，需要显示到界面
                                        addFailedImageMessage(kfpicurl);
                                    }
                                });
                            }
                        }
                    });
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                }
                // Reached after any parsed upload response, whether or not decoding or starting
                // the picture send succeeded, so the local compressed copy is removed in those
                // cases.
                FileUtil.deleteFile(fileName);
            }
        });
    }

    /**
     * Works like addFailedMessage but builds an image message whose KfPicUrl holds either the
     * [local]- path or the uploaded URL; callers run it on the UI thread.
     */
    private void addFailedImageMessage(final String fileName)
    {
        long currentTime = System.currentTimeMillis();
        INTLCustomerMessage newMsg = new INTLCustomerMessage();
        newMsg.MsgId = Long.toString(currentTime);
        newMsg.MsgTime = (int) (currentTime / 1000);
        newMsg.GroupId = "";
        newMsg.FromType = "user";
        newMsg.MsgType = "image";
        newMsg.From = "";
        newMsg.To = "AGENT";
        newMsg.KfPicUrl = fileName;
        newMsg.setFailed(true);//设置发送失败状态
        chatRecycler.addMessage(newMsg);//显示到界面
    }

    //选择图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            // Login info is read first; if it is null, the path lookup below throws and the
            // exception is logged.
            INTLCustomerLoginInfo loginData = Customer.getLoginResultInfo();

            super.onActivityResult(requestCode, resultCode, data);
            Activity activity = getActivity();
            // Only RESULT_OK with data goes on; a cancelled pick just returns after the super
            // call.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //获取URI
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    //获取选中图片的路径
                    String fileName;
                    // try-with-resources closes the cursor; the file path comes from the DATA
                    // column of the first row.
                    try (Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null)) {
                        cursor.moveToFirst();
                        fileName = cursor.getString(cursor.getColumnIndex(proj[0]));
                    }
                    // Pictures go under a directory named from the app id and the user id joined
                    // by an underscore; if there is no directory, nothing is uploaded.
                    String szPicturePath = getFileDirPath(String.format("%s_%s", loginData.authorizer_appid_, loginData.userid), "pictures");
                    if (szPicturePath == null) return;

                    String mediaType = Compress.getImageType(fileName);
                    // Only JPEG and PNG types go on; any other type returns without a message.
                    if (!mediaType.equals("image/jpeg")
                            && !mediaType.equals("image/jpg")
                            && !mediaType.equals("image/png")) {
                        //压缩图片第一步进行检查
                        return;
                    }

                    // The subtype becomes the extension: image/png splits into image and png,
                    // giving a name of the form img_yyyyMMdd_HHmmss.png.
                    String[] strArray = mediaType.split("\\/");
                    // The timestamp has one-second resolution, so two picks within the same second
                    // produce the same output file name.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                    File outputfile = new File(szPicturePath, String.format("img_%s.%s", dateFormat.format(new Date()), strArray[1]));
                    //压缩图片第二步调用
                    String compressImagePath = Compress.compressImage(fileName, outputfile.getAbsolutePath(), 70);
                    this.imageUpLoad(compressImagePath, mediaType);
                }
            }
        }
        catch (Throwable e)
        {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    private void renderLocalLang(Button sendBtn,EditText msgContent){
        //btn
        sendBtn.setText(INTLCustomer.getLanguageWithKey("send"));
        //editText
        msgContent.setHint(INTLCustomer.getLanguageWithKey("pleaseEnterYourQuestion"));
    }

}
