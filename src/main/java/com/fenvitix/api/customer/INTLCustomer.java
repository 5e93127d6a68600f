package com.fenvitix.api.customer;

/**
 * @brief 这是INTL SDK 对外的客服接口。 <br>
 */
public class INTLCustomer {

    /**
     * @brief 打开客服界面。
     */
    public static native void launchCustomerUI(String appId, String key, String dse, String umid, String urs,
                                               String dse_sessionId, String sign, String feedbackToken,
                                               String initFeedbackBody, String faqUrl, String feedbackUrl, String extra,
                                               String defShow, String lang, String dsr, String openId);

    /**
     * 发送文本消息
     * @param message 需要发送给客服的消息
     * @return code
     */
    public static native String sendTextMsg(String message, int sendType);

    /**
     * 发送图片
     * @param filePath 图片文件绝对路径
     * @return code
     */
    public static native String sendPicMsg(String filePath);

    /**
     * 初始化WebSocket连接
     */
    public static native void initWebSocket();

    /**
     * 关闭WebSocket连接
     */
    public static native void closeWebSocket();


    /**
     * faq内容
     */
    public static native String queryFaqContent(String title);

    /**
     * faq列表
     */
    public static native String queryFaqList();


    /**
     * 上报消息已读状态
     * @param MsgId：消息ID
     * @param status：消息状态
     */
    public static native String reportCustomerReadMsg(String MsgId, int status);

    /**
     * 上传文件
     * @param FilePath 文件路径
     */
    public static native String uploadFile(String FilePath);

    /**
     * 查询历史消息
     */
    public static native String queryHistory(String JsonStr);


    /**
     * 查询客服当前用户信息
     */
    public static native String queryCustomerUserInfo();

    /**
     *  上报满意度接口
     */
    public static native String reportSatisfy(String SessionId, String DegreeType,String Desc);


    /**
     * Implemented in native code like the rest of this class; both strings go across unchecked on
     * the Java side.
     */
    public static native void reportCustomerEvent(String event, String extra);

    /**
     * 打开自助页面
     * @param defShow 指定自助页面展示的功能模块
     */
    public static native void openSelfHelpPage(int defShow);
    /**
     * SDK Observer
     */
    public static native void setCustomerNetWorkObserver(INTLCustomerNetWorkObserver customerNetWorkObserver);


    /**
     * SDK 根据key获取语言文本
     */
    public static native String getLanguageWithKey(String tag);

    /**
     * @brief 为客服提供push事件统计
     * @param  PushText 推送内容
     */
    public static native void sendReportEvent(String PushText);

    /**
     * 客户端是否为新session
     * @return 是否为新session
     */
    public static native boolean getIsNewSession();

    /*
    * 设置客户端是否为新session
    * */
    public static native void setIsNewSession(boolean bool);
}
