/*
 * Matches asynchronous INTLCustomer requests to their callbacks and forwards live-chat socket
 * events. Each query method stores its listener under the request id that INTLCustomer returns.
 * onNetWorkNotify looks up that id, calls the listener and removes it. Socket events go to the
 * single IMessageListener set by initWebSocket. One shared instance is created on the first
 * getInstance call, and its constructor registers it as the observer.
 */
package com.fenvitix;

import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerNetWorkObserver;
import com.fenvitix.common.CustomerUtil;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.IMessageListener;
import com.fenvitix.listener.INetWorkListener;

import java.util.HashMap;

public class CustomerManager implements INTLCustomerNetWorkObserver {

    public static final String CONFIG_KEY_CUSTOMER_H5_ENABLE = "CUSTOMER_H5_ENABLE";

    // pending network callbacks, keyed by request id
    private HashMap<String, INetWorkListener> mNetWorkListenerList = new HashMap<>();

    private IMessageListener mMessageListener;

    /**
     * Observer registration happens when the instance is first created, which is on the first
     * getInstance call.
     */
    public CustomerManager() {
        INTLCustomer.setCustomerNetWorkObserver(this);
        CustomerUtil.initialize(null);
    }

    @Override
    public void onNetWorkNotify(String data, String request_id) {
        // Unknown or already-answered ids are ignored; the entry is removed after the call, so
        // each stored listener runs at most once.
        INetWorkListener netWorkListener = mNetWorkListenerList.get(request_id);
        if (netWorkListener != null) {
            netWorkListener.onNetWorkNotify(data);
            mNetWorkListenerList.remove(request_id);
        }
    }

    @Override
    public void OnCustomerReceiveText(String data) {
        // initWebSocket must have set the listener first, because it is used here without a null
        // check.
        mMessageListener.OnCustomerReceiveText(data);
    }

    @Override
    public void OnCustomerReceiveBinary(String data) {
    }

    @Override
    public void OnCustomerConnectNotify() {
        mMessageListener.onMessageConnect();
    }

    @Override
    public void OnCustomerClose() {
        mMessageListener.onClose();
    }

    /**
     * Holder class whose initialization creates the single instance on first access; the JVM's
     * class initialization makes that creation run only once.
     */
    private static class InstanceHolder {
        static CustomerManager instance = new CustomerManager();
    }

    public static CustomerManager getInstance() {
        return InstanceHolder.instance;
    }

    public void queryUserInfo(INetWorkListener request) {
        String request_id = INTLCustomer.queryCustomerUserInfo();
        // If a request id is returned again while still pending, the newer listener replaces the
        // older one.
        mNetWorkListenerList.put(request_id, request);
    }

    public void reQueryUserInfo() {
        INTLLog.i("Re query user Info -- INTLCustomer");
        // No listener is stored for this request, so onNetWorkNotify drops its response.
        INTLCustomer.queryCustomerUserInfo();
    }

    public void queryFaqList(INetWorkListener request) {
        String request_id = INTLCustomer.queryFaqList();
        mNetWorkListenerList.put(request_id, request);
    }

    public void queryFaqContent(String faqId, INetWorkListener request) {
        String request_id = INTLCustomer.queryFaqContent(faqId);
        mNetWorkListenerList.put(request_id, request);
    }

    public void reportSatisfy(String sessionId, String score, String remark, INetWorkListener request) {
        String request_id = INTLCustomer.reportSatisfy(sessionId, score, remark);
        mNetWorkListenerList.put(request_id, request);
    }

    public void queryHistory(String maxLocalSeq, INetWorkListener request) {
        String request_id = INTLCustomer.queryHistory(maxLocalSeq);
        mNetWorkListenerList.put(request_id, request);
    }

    public void sendTextMsg(String content, INetWorkListener request) {
        // sendType 0: plain text
        String request_id = INTLCustomer.sendTextMsg(content, 0);
        mNetWorkListenerList.put(request_id, request);
    }

    public void sendPicMsg(String fileName, INetWorkListener request) {
        String request_id = INTLCustomer.sendPicMsg(fileName);
        mNetWorkListenerList.put(request_id, request);
    }

    public void uploadFile(String fileName, INetWorkListener request) {
        String request_id = INTLCustomer.uploadFile(fileName);
        mNetWorkListenerList.put(request_id, request);
    }

    public void initWebSocket(IMessageListener mMessageListener) {
        // The listener is stored before the socket is opened, so that early connect events can
        // reach it.
        this.mMessageListener = mMessageListener;
        INTLCustomer.initWebSocket();
    }
}
