/*
 * Robolectric calls each @Implementation method here in place of the INTLCustomer static method
 * with the same signature. Each one passes its arguments and return value straight through to
 * CustomerServer and does no work of its own.
 */
package com.fenvitix.stub;

import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerNetWorkObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the INTL core's native INTLCustomer methods that the code calls: each goes to the
 * stand-in customer server, CustomerServer (its comment lists the answers).
 */
@Implements(INTLCustomer.class)
public class ShadowINTLCustomer {
    @Implementation
    protected static void setCustomerNetWorkObserver(INTLCustomerNetWorkObserver observer) {
        CustomerServer.setObserver(observer);
    }

    @Implementation
    protected static String queryCustomerUserInfo() {
        return CustomerServer.queryUserInfo();
    }

    @Implementation
    protected static String queryFaqList() {
        return CustomerServer.queryFaqList();
    }

    @Implementation
    protected static String queryFaqContent(String id) {
        return CustomerServer.queryFaqContent(id);
    }

    @Implementation
    protected static String queryHistory(String seq) {
        return CustomerServer.queryHistory(seq);
    }

    @Implementation
    protected static String sendTextMsg(String message, int sendType) {
        return CustomerServer.sendTextMsg(message, sendType);
    }

    @Implementation
    protected static String sendPicMsg(String picture) {
        return CustomerServer.sendPicMsg(picture);
    }

    @Implementation
    protected static String uploadFile(String path) {
        return CustomerServer.uploadFile(path);
    }

    @Implementation
    protected static String reportSatisfy(String sessionId, String degreeType, String desc) {
        return CustomerServer.reportSatisfy(sessionId, degreeType, desc);
    }

    @Implementation
    protected static void initWebSocket() {
        CustomerServer.initWebSocket();
    }

    @Implementation
    protected static void closeWebSocket() {
        CustomerServer.closeWebSocket();
    }

    @Implementation
    protected static String getLanguageWithKey(String key) {
        return CustomerServer.language(key);
    }

    @Implementation
    protected static void reportCustomerEvent(String event, String extra) {
        CustomerServer.reportCustomerEvent(event, extra);
    }

    @Implementation
    protected static void sendReportEvent(String text) {
        CustomerServer.sendReportEvent(text);
    }

    @Implementation
    protected static void openSelfHelpPage(int defShow) {
        CustomerServer.openSelfHelpPage(defShow);
    }

    @Implementation
    protected static boolean getIsNewSession() {
        return CustomerServer.getIsNewSession();
    }

    @Implementation
    protected static void setIsNewSession(boolean value) {
        CustomerServer.setIsNewSession(value);
    }
}
