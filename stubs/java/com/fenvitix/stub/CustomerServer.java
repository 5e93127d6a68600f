package com.fenvitix.stub;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitix.Customer;
import com.fenvitix.Setting;
import com.fenvitix.api.customer.INTLCustomerNetWorkObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the INTL core's customer service (the native side of INTLCustomer) and the
 * help-center server behind it, which can't be had here. ShadowINTLCustomer hands every native
 * call to this class. It works from its own state: the user logged in by the last user-info query
 * (taken from Customer.getSetting()), each user's messages with increasing MsgIds, the uploaded
 * files (served by LoopbackFiles), and what was reported. Data files in stubs/resources next to
 * this class: customer_faqs.json, customer_self_help_tools.json, customer_lang_en.properties.
 *
 * <h3>Requests (INTLCustomer natives)</h3>
 * Each returns a new request id at once; its answer reaches the observer set with
 * setCustomerNetWorkObserver as onNetWorkNotify(answer, requestId), posted to the main looper
 * (from a caller off the main thread, after 50 ms, so that the caller has stored its listener).
 * Tests run answers with shadowOf(getMainLooper()).idle(). An answer of "" means failure.
 * <ul>
 * <li>queryCustomerUserInfo(): logs in the user of the open Setting (openID; "" without one):
 * {"customer_user_info":{"userid": openID, "final_language": Setting.lang or "en",
 * "app_avatar_man": URL, "app_avatar_ai": URL, "msg_time_out_state":0, "authorizer_appid":
 * "intl-standin", "self_help_tools":[{"id":1,"name":"..."}] (only after offerSelfHelpTools(true))}}
 * <li>queryFaqList(): {"faqs":[{"id":"1","title":"...","summary":"..."}, ...]} (summary: the
 * content's first 80 characters)
 * <li>queryFaqContent(id): {"id":"1","title":"...","content":"..."}; "" for an unknown id
 * <li>queryHistory(seq): the user's messages whose MsgId is above seq ("" = all), newest first:
 * {"Code":0,"Data":{"msgs":[message, ...]}}; {"Code":1019,"Data":{}} when no user is logged in
 * <li>sendTextMsg(text, sendType): {"result":0,"MsgId":"..."}; the message then also comes over
 * the socket. {"result":1019} when no user is logged in.
 * <li>sendPicMsg(url or local path, "[local]-" prefix allowed): {"result":0,"MsgId":"..."}, the
 * message comes over the socket; "" when the picture can't be found; {"result":1019} no user.
 * <li>uploadFile(path): keeps a copy, {"KfPicUrl":"http%3A%2F%2F127.0.0.1%3APORT%2Ffiles%2F1.png"}
 * (URL-encoded, served by the loopback server); "" when the file can't be read or no user.
 * <li>reportSatisfy(sessionId, degree, desc): recorded, and the session's satisfaction message
 * keeps degree as its "result"; {"result":0}; {"result":1019} no user.
 * </ul>
 * Message (history and socket): {"MsgId":"0000000001" (per user, zero-padded to 10 digits),
 * "MsgTime": seconds, "GroupId": session id, "FromType": "user" | "kf" | "ai", "MsgType": "text" |
 * "image" | "h5text" | "satisfaction" | "agent" | "transfer" | "finish" | "EnterAI", "From", "To",
 * "Content": text, or for "h5text" a string holding {"ai_content","fuzzy_question_words",
 * "relevant_question_words","select_list":[...]}, or for "satisfaction" the object
 * {"sessionid": GroupId, "result": "" until rated}; "KfPicUrl" for "image"}.
 * <h3>Other natives</h3>
 * initWebSocket() connects and posts OnCustomerConnectNotify; closeWebSocket() closes without a
 * callback. getLanguageWithKey(key): the text for the Setting's language (English table as the
 * fallback), the key itself when unknown. reportCustomerEvent and openSelfHelpPage are
 * recorded, sendReportEvent is logged; getIsNewSession/setIsNewSession keep a flag (true at the start
 * and again after a "finish"). Socket messages are posted like the answers, after the answer of
 * the request that made them.
 * <h3>Controls for tests and the example (static)</h3>
 * <ul>
 * <li>agentText(text), botReply(aiContent, title, options...), survey(), and
 * push(msgType, content) for any type ("agent", "transfer", "finish", "EnterAI", ...): the agent
 * side sends a message to the logged-in user; it is kept in the history and, while connected,
 * delivered with OnCustomerReceiveText. Each returns the new MsgId (IllegalStateException before
 * a user has logged in).
 * <li>dropConnection(): the server drops the socket; OnCustomerClose comes on a socket thread
 * (not the main thread: ChatFragment's reconnect sleeps). Returns false when not connected.
 * <li>failNext(kind, body): the next request of that kind ("user_info", "faq_list",
 * "faq_content", "history", "send_text", "send_pic", "upload", "satisfy") answers body and
 * changes nothing.
 * <li>offerSelfHelpTools(boolean): whether user info lists the self-help tools.
 * <li>readers: sentTexts(), uploads(), satisfactions() ({"SessionId",
 * "DegreeType","Desc"}), events() ("event:extra"), selfHelpPagesOpened(), isConnected(), baseUrl().
 * </ul>
 * reset() (a test calls it first: Robolectric runs no resetter of these shadows) forgets every user,
 * message, upload and record, and INTLCore's records; it keeps the observer, which CustomerManager's JVM-wide instance sets once.
 */
public final class CustomerServer {
    private static final String TAG = "CustomerServer";
    static final String APP_ID = "intl-standin";
    private static final long LATENCY_MS = 50;

    private static final class User {
        final String id;
        final List<JSONObject> messages = new ArrayList<>();
        int lastMsgId;
        int session = 1;

        User(String id) {
            this.id = id;
        }

        String sessionId() {
            return id + "-" + session;
        }
    }

    private static INTLCustomerNetWorkObserver observer;
    private static long lastRequestId;
    private static int lastUpload;
    private static final Map<String, User> users = new HashMap<>();
    private static User current;
    private static boolean connected;
    private static int socketGeneration;
    private static boolean newSession = true;
    private static boolean selfHelpTools;
    private static final Map<String, String> failures = new HashMap<>();
    private static final Map<String, Properties> languages = new HashMap<>();
    private static final List<String> sentTexts = new ArrayList<>();
    private static final List<String> uploads = new ArrayList<>();
    private static final List<JSONObject> satisfactions = new ArrayList<>();
    private static final List<String> events = new ArrayList<>();
    private static final List<Integer> selfHelpPages = new ArrayList<>();
    /** socket messages waiting for the answer of the request that made them */
    private static final List<Runnable> outbox = new ArrayList<>();
    private static ScheduledExecutorService network;

    private CustomerServer() {
    }

    // ---- natives (called by ShadowINTLCustomer) ----

    static synchronized void setObserver(INTLCustomerNetWorkObserver o) {
        observer = o;
    }

    static String queryUserInfo() {
        return request("user_info", new Callable<String>() {
            @Override
            public String call() throws Exception {
                Setting setting = Customer.getSetting();
                if (setting == null || setting.openID == null || setting.openID.isEmpty()) {
                    return "";
                }
                current = users.get(setting.openID);
                if (current == null) {
                    current = new User(setting.openID);
                    users.put(current.id, current);
                }
                String base = LoopbackFiles.baseUrl();
                JSONObject info = new JSONObject()
                        .put("userid", current.id)
                        .put("final_language", langOf(setting))
                        .put("app_avatar_man", base + LoopbackFiles.AVATAR_MAN)
                        .put("app_avatar_ai", base + LoopbackFiles.AVATAR_AI)
                        .put("msg_time_out_state", 0)
                        .put("authorizer_appid", APP_ID);
                if (selfHelpTools) {
                    info.put("self_help_tools", new JSONArray(resource("customer_self_help_tools.json")));
                }
                return new JSONObject().put("customer_user_info", info).toString();
            }
        });
    }

    static String queryFaqList() {
        return request("faq_list", new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONArray faqs = new JSONArray(resource("customer_faqs.json"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < faqs.length(); i++) {
                    JSONObject faq = faqs.getJSONObject(i);
                    String content = faq.getString("content");
                    list.put(new JSONObject().put("id", faq.getString("id")).put("title", faq.getString("title"))
                            .put("summary", content.length() > 80 ? content.substring(0, 80) : content));
                }
                return new JSONObject().put("faqs", list).toString();
            }
        });
    }

    static String queryFaqContent(final String id) {
        return request("faq_content", new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONArray faqs = new JSONArray(resource("customer_faqs.json"));
                for (int i = 0; i < faqs.length(); i++) {
                    if (faqs.getJSONObject(i).getString("id").equals(id)) {
                        return faqs.getJSONObject(i).toString();
                    }
                }
                return "";
            }
        });
    }

    static String queryHistory(final String seq) {
        return request("history", new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (current == null) {
                    return "{\"Code\":1019,\"Data\":{}}";
                }
                JSONArray msgs = new JSONArray();
                for (int i = current.messages.size() - 1; i >= 0; i--) {
                    JSONObject msg = current.messages.get(i);
                    if (seq == null || msg.getString("MsgId").compareTo(seq) > 0) {
                        msgs.put(msg);
                    }
                }
                return new JSONObject().put("Code", 0).put("Data", new JSONObject().put("msgs", msgs)).toString();
            }
        });
    }

    static String sendTextMsg(final String text, int sendType) {
        return request("send_text", new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (current == null) {
                    return "{\"result\":1019}";
                }
                JSONObject msg = store("user", "text", current.id, "AGENT", text);
                sentTexts.add(text);
                return new JSONObject().put("result", 0).put("MsgId", msg.getString("MsgId")).toString();
            }
        });
    }

    static String sendPicMsg(final String picture) {
        return request("send_pic", new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (current == null) {
                    return "{\"result\":1019}";
                }
                String url = picture;
                if (picture == null || !picture.startsWith(LoopbackFiles.baseUrl() + "/")) {
                    // a local picture (a resend after a failed upload) is uploaded first
                    url = keep(picture == null ? "" : picture.replaceFirst("^\\[local\\]-", ""));
                    if (url == null) {
                        return "";
                    }
                }
                JSONObject msg = store("user", "image", current.id, "AGENT", null).put("KfPicUrl", url);
                return new JSONObject().put("result", 0).put("MsgId", msg.getString("MsgId")).toString();
            }
        });
    }

    static String uploadFile(final String path) {
        return request("upload", new Callable<String>() {
            @Override
            public String call() throws Exception {
                String url = current == null ? null : keep(path);
                return url == null ? "" : new JSONObject().put("KfPicUrl", URLEncoder.encode(url, "UTF-8")).toString();
            }
        });
    }

    static String reportSatisfy(final String sessionId, final String degree, final String desc) {
        return request("satisfy", new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (current == null) {
                    return "{\"result\":1019}";
                }
                satisfactions.add(new JSONObject().put("SessionId", sessionId).put("DegreeType", degree).put("Desc", desc));
                for (JSONObject msg : current.messages) {
                    Object content = msg.get("Content");
                    if ("satisfaction".equals(msg.getString("MsgType")) && content instanceof JSONObject
                            && sessionId.equals(((JSONObject) content).optString("sessionid"))) {
                        ((JSONObject) content).put("result", degree);
                    }
                }
                return "{\"result\":0}";
            }
        });
    }

    static synchronized void initWebSocket() {
        connected = true;
        final int generation = ++socketGeneration;
        post(new Runnable() {
            @Override
            public void run() {
                INTLCustomerNetWorkObserver o = liveObserver(generation);
                if (o != null) {
                    o.OnCustomerConnectNotify();
                }
            }
        });
    }

    static synchronized void closeWebSocket() {
        connected = false;
        socketGeneration++;
    }

    static synchronized String language(String key) {
        if (key == null) {
            return "";
        }
        String text = table(langOf(Customer.getSetting())).getProperty(key);
        if (text == null) {
            text = table("en").getProperty(key);
        }
        return text == null ? key : text;
    }

    static synchronized void reportCustomerEvent(String event, String extra) {
        events.add(event + ":" + extra);
    }

    static synchronized void sendReportEvent(String text) {
        Log.i(TAG, "report event: " + text);
    }

    static synchronized void openSelfHelpPage(int defShow) {
        selfHelpPages.add(defShow);
    }

    static synchronized boolean getIsNewSession() {
        return newSession;
    }

    static synchronized void setIsNewSession(boolean value) {
        newSession = value;
    }

    // ---- controls: the agent side ----

    public static String agentText(String text) {
        return push("text", text);
    }

    /** A bot reply ("h5text") with its text, a title over the options, and the options to pick. */
    public static String botReply(String aiContent, String title, String... options) {
        try {
            return push("h5text", new JSONObject().put("ai_content", aiContent).put("fuzzy_question_words", "")
                    .put("relevant_question_words", title).put("select_list", new JSONArray(options)).toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A satisfaction survey for the user's current session. */
    public static synchronized String survey() {
        try {
            return push("satisfaction", new JSONObject().put("sessionid", loggedIn().sessionId()).put("result", ""));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A message of msgType from the agent side (FromType "ai" for "h5text" and "EnterAI", else
     * "kf"); content is the Content (a String or a JSONObject), or the KfPicUrl of an "image".
     * A "finish" ends the session: the next one is a new session.
     */
    public static synchronized String push(String msgType, Object content) {
        User user = loggedIn();
        try {
            boolean ai = "h5text".equals(msgType) || "EnterAI".equals(msgType);
            boolean image = "image".equals(msgType);
            JSONObject msg = store(ai ? "ai" : "kf", msgType, ai ? "AI" : "AGENT", user.id, image ? null : content);
            if (image) {
                msg.put("KfPicUrl", content);
            }
            if ("finish".equals(msgType)) {
                user.session++;
                newSession = true;
            }
            flush();
            return msg.getString("MsgId");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The server drops the socket: OnCustomerClose, from a socket thread. */
    public static synchronized boolean dropConnection() {
        if (!connected) {
            return false;
        }
        connected = false;
        final int generation = ++socketGeneration;
        final INTLCustomerNetWorkObserver o = observer;
        Thread socket = new Thread(new Runnable() {
            @Override
            public void run() {
                if (o != null && generation == generation()) {
                    o.OnCustomerClose();
                }
            }
        }, "standin-socket");
        socket.setDaemon(true);
        socket.start();
        return true;
    }

    public static synchronized void failNext(String kind, String body) {
        failures.put(kind, body);
    }

    public static synchronized void offerSelfHelpTools(boolean offer) {
        selfHelpTools = offer;
    }

    // ---- readers ----

    public static synchronized List<String> sentTexts() {
        return new ArrayList<>(sentTexts);
    }

    public static synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public static synchronized List<JSONObject> satisfactions() {
        return new ArrayList<>(satisfactions);
    }

    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public static synchronized List<Integer> selfHelpPagesOpened() {
        return new ArrayList<>(selfHelpPages);
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static String baseUrl() {
        return LoopbackFiles.baseUrl();
    }

    public static synchronized void reset() {
        INTLCore.reset();
        users.clear();
        current = null;
        connected = false;
        socketGeneration++;
        newSession = true;
        selfHelpTools = false;
        lastUpload = 0;
        failures.clear();
        outbox.clear();
        sentTexts.clear();
        uploads.clear();
        satisfactions.clear();
        events.clear();
        selfHelpPages.clear();
        LoopbackFiles.clear();
    }

    // ---- inside ----

    private static synchronized String request(String kind, Callable<String> work) {
        final String requestId = String.valueOf(++lastRequestId);
        String body = failures.remove(kind);
        if (body == null) {
            try {
                body = work.call();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                body = "";
            }
        }
        final String answer = body;
        post(new Runnable() {
            @Override
            public void run() {
                INTLCustomerNetWorkObserver o = observer();
                if (o != null) {
                    o.onNetWorkNotify(answer, requestId);
                }
            }
        });
        flush();
        return requestId;
    }

    /** Keeps the message in the user's history and, while connected, sends it over the socket. */
    private static JSONObject store(String fromType, String msgType, String from, String to, Object content) throws Exception {
        User user = loggedIn();
        final JSONObject msg = new JSONObject()
                .put("MsgId", String.format("%010d", ++user.lastMsgId))
                .put("MsgTime", (int) (System.currentTimeMillis() / 1000))
                .put("GroupId", user.sessionId())
                .put("FromType", fromType)
                .put("MsgType", msgType)
                .put("From", from)
                .put("To", to)
                .put("Content", content == null ? "" : content);
        user.messages.add(msg);
        if (connected) {
            final int generation = socketGeneration;
            outbox.add(new Runnable() {
                @Override
                public void run() {
                    INTLCustomerNetWorkObserver o = liveObserver(generation);
                    if (o != null) {
                        o.OnCustomerReceiveText(msg.toString());
                    }
                }
            });
        }
        return msg;
    }

    /** Copies a readable file to the loopback server; its URL, or null. */
    private static String keep(String path) throws Exception {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String url = LoopbackFiles.put("/files/" + (++lastUpload) + (dot > 0 ? name.substring(dot) : ""),
                Files.readAllBytes(file.toPath()));
        uploads.add(url);
        return url;
    }

    private static void flush() {
        for (Runnable r : outbox) {
            post(r);
        }
        outbox.clear();
    }

    private static User loggedIn() {
        if (current == null) {
            throw new IllegalStateException("no user logged in: query the user info first");
        }
        return current;
    }

    private static synchronized INTLCustomerNetWorkObserver observer() {
        return observer;
    }

    private static synchronized int generation() {
        return socketGeneration;
    }

    private static synchronized INTLCustomerNetWorkObserver liveObserver(int generation) {
        return generation == socketGeneration ? observer : null;
    }

    /**
     * Posts to the main looper; from another thread, after LATENCY_MS (in order), so that the
     * caller has stored its listener under the request id it was given.
     */
    private static synchronized void post(final Runnable answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            main.post(answer);
            return;
        }
        if (network == null) {
            network = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin-net");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        network.schedule(new Runnable() {
            @Override
            public void run() {
                main.post(answer);
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private static String langOf(Setting setting) {
        return setting == null || setting.lang == null || setting.lang.isEmpty() ? "en" : setting.lang;
    }

    private static Properties table(String lang) {
        Properties table = languages.get(lang);
        if (table == null) {
            table = new Properties();
            InputStream in = CustomerServer.class.getResourceAsStream("customer_lang_" + lang + ".properties");
            if (in != null) {
                try {
                    table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            languages.put(lang, table);
        }
        return table;
    }

    private static String resource(String name) {
        InputStream in = CustomerServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing stand-in data " + name);
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
