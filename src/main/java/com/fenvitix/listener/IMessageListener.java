/*
 * Callbacks for received text, connection and closing of messaging.
 */
package com.fenvitix.listener;

public interface IMessageListener {
    void OnCustomerReceiveText(String data);

    void onMessageConnect();

    void onClose();
}
