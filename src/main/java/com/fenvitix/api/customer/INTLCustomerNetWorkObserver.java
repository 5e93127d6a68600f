package com.fenvitix.api.customer;

/**
 * What the INTL core tells the customer service: answers to requests by request id, and the chat
 * socket's events.
 */
public interface INTLCustomerNetWorkObserver {
    void onNetWorkNotify(String data, String request_id);

    void OnCustomerReceiveText(String data);

    void OnCustomerReceiveBinary(String data);

    void OnCustomerConnectNotify();

    void OnCustomerClose();
}
