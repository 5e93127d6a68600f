/*
 * Stores each user's chat messages as lines of text on disk, with the text or media URL field
 * encrypted through AESCipher. Each line is the message id, a comma, then the message as JSON,
 * kept in basePath plus userId plus .txt. Once that file reaches MAX_FILE_LENGTH lines, saveMsgs
 * moves it to the _old.txt name before appending. getMsgs reads both files, decrypts the entries,
 * sorts them by id and keeps the newest, and updateMsg rewrites matching lines in the current
 * file. A separate .seq file holds the id written last by saveMsgs, and the file work in each
 * public method runs under the instance lock.
 */
package com.fenvitix;

import android.util.Log;

import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.foundation.INTLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class MsgCache {

    /**
     * Used twice: saveMsgs rotates the current file once it holds this many lines, and getMsgs
     * returns at most this many messages from both files together.
     */
    private static final Integer MAX_FILE_LENGTH = 1000;
    /**
     * Used by both encryptMsg and decryptMsg. It is static, so it applies to every MsgCache, and
     * stored lines are decrypted with whatever value it holds when they are read.
     */
    public static String aes_key = "AES_KEY_16_CHARS";

    /**
     * Each method that builds a path adds a trailing slash here the first time it runs, so later
     * calls see the changed value.
     */
    private String basePath;

    public MsgCache(String path) {
        basePath = path;
    }

    /**
     * Returns -1 for a missing file, otherwise the count of line terminators plus one. Example:
     * three lines that each end in a newline give getLineNumber 3 and a result of 4, and an empty
     * file gives 1. With a limit of 1000, rotation therefore starts after 999 newline-ended
     * entries.
     */
    private int getFileLineSize(File file) {
        int lineSize = -1;
        if (!file.exists()) {
            return lineSize;
        }
        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(file));
            reader.skip(Long.MAX_VALUE);
            lineSize = reader.getLineNumber() + 1;
            reader.close();
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
        return lineSize;
    }

    /**
     * Encrypts, in place, only the one field that matches MsgType; other types pass through
     * unchanged. A null MsgType or a cipher error is logged and leaves the field as it was.
     */
    private void encryptMsg(INTLCustomerMessage message) {
        try {
            switch (message.MsgType) {
                case "text":
                    message.Content = AESCipher.encryptAES(message.Content.toString(), aes_key);
                    break;
                case "image":
                    message.KfPicUrl = AESCipher.encryptAES(message.KfPicUrl, aes_key);
                    break;
                case "voice":
                    message.KfVoiceUrl = AESCipher.encryptAES(message.KfVoiceUrl, aes_key);
                    break;
                case "video":
                    message.KfVideoUrl = AESCipher.encryptAES(message.KfVideoUrl, aes_key);
                    break;
            }
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Picks the same field as encryptMsg; on error that field keeps its stored, still encrypted
     * value.
     */
    private void decryptMsg(INTLCustomerMessage message) {
        try {
            switch (message.MsgType) {
                case "text":
                    message.Content = AESCipher.decryptAES(message.Content.toString(), aes_key);
                    break;
                case "image":
                    message.KfPicUrl = AESCipher.decryptAES(message.KfPicUrl, aes_key);
                    break;
                case "voice":
                    message.KfVoiceUrl = AESCipher.decryptAES(message.KfVoiceUrl, aes_key);
                    break;
                case "video":
                    message.KfVideoUrl = AESCipher.decryptAES(message.KfVideoUrl, aes_key);
                    break;
            }
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Rewrites the current file, swapping in new JSON on each line whose id equals the message id.
     * The passed message is encrypted in place before it is serialised. The _old.txt file is not
     * touched, and if the current file can't be read the method returns without writing.
     */
    public synchronized void updateMsg(String userId, INTLCustomerMessage message) {
        if (isEmpty(basePath)) {
            return;
        }

        if (!basePath.endsWith("/")) {
            basePath += "/";
        }

        String fileName = basePath + userId + ".txt";
        File file = new File(fileName);
        StringBuffer updateCache = new StringBuffer();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String strUpdate;
            while ((strUpdate = reader.readLine()) != null) {
                // The limit of 2 keeps any commas inside the JSON in the second part: 42,{a:1,b:2}
                // splits into 42 and {a:1,b:2}.
                String[] dataStr = strUpdate.split(",", 2);
                if (dataStr.length > 1 && dataStr[0].equals(message.getMsgId())) {
                    encryptMsg(message);
                    dataStr[1] = message.toJSONString();
                    strUpdate = dataStr[0] + "," + dataStr[1];
                }
                updateCache.append(strUpdate);
                updateCache.append('\n');
            }
            reader.close();
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
            return;
        }

        String cache = updateCache.toString();

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(cache.getBytes());
            outputStream.close();
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Appends the messages and returns the id of the last one written, which also goes to the .seq
     * file. This is the last id in list order, not the largest. Returns an empty string when
     * nothing is written, and then the .seq file is left alone.
     */
    public synchronized String saveMsgs(String userId, List<INTLCustomerMessage> messages) {
        if (isEmpty(basePath)) {
            return "";
        }

        if (!basePath.endsWith("/")) {
            basePath += "/";
        }

        String fileName = basePath + userId + ".txt";
        String oldFileName = basePath + userId + "_old.txt";

        File file = new File(fileName);
        File oldFile = new File(oldFileName);
        // A missing file gives -1 and is never rotated. Any existing _old.txt is deleted first so
        // renameTo can take its name, and the appending writer then creates a new current file.
        if (getFileLineSize(file) >= MAX_FILE_LENGTH) {
            if (oldFile.exists()) {
                oldFile.delete();
            }
            file.renameTo(oldFile);
        }

        String maxMsgId = "";

        try {
            PrintWriter writer = new PrintWriter(new FileWriter(fileName, true));
            for (int i = 0; i < messages.size(); i++) {
                INTLCustomerMessage msg = messages.get(i);
                if (msg == null) {
                    continue;
                }

                String seq = msg.MsgId;
                // Encryption runs on this copy, so the caller's message objects keep their plain
                // fields.
                INTLCustomerMessage tmpMsg = new INTLCustomerMessage();
                tmpMsg.MsgId = msg.MsgId;
                tmpMsg.MsgTime = msg.MsgTime;
                tmpMsg.GroupId = msg.GroupId;
                tmpMsg.FromType = msg.FromType;
                tmpMsg.MsgType = msg.MsgType;
                tmpMsg.From = msg.From;
                tmpMsg.To = msg.To;
                tmpMsg.Content = msg.Content;
                tmpMsg.KfPicUrl = msg.KfPicUrl;
                tmpMsg.KfVoiceUrl = msg.KfVoiceUrl;
                tmpMsg.KfVideoUrl = msg.KfVideoUrl;
                tmpMsg.MediaId = msg.MediaId;
                tmpMsg.Event = msg.Event;

                encryptMsg(tmpMsg);

                try {
                    writer.println(seq + "," + tmpMsg.toJSONString());
                    maxMsgId = seq;
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                }
            }
            writer.close();
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }

        if (maxMsgId != null && maxMsgId.length() != 0) {
            writeSeq(userId, maxMsgId);
        }

        return maxMsgId;
    }

    private void writeSeq(String userId, String maxSeq) {
        if (isEmpty(basePath)) {
            return;
        }

        if (!basePath.endsWith("/")) {
            basePath += "/";
        }

        String seqFile = basePath + userId + ".seq";
        try {
            FileWriter fw = new FileWriter(seqFile);
            fw.write(maxSeq);
            fw.close();
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the current file and then the old one, skipping missing files, blank lines, lines
     * without a comma and lines whose JSON fails to parse. Each entry is then decrypted, so a user
     * with no history yields an empty list.
     */
    public List<INTLCustomerMessage> getMsgs(String userId) {
        List<INTLCustomerMessage> messages = new ArrayList<>();
        if (isEmpty(basePath)) {
            return messages;
        }

        if (!basePath.endsWith("/")) {
            basePath += "/";
        }

        List<String> fileNames = new ArrayList<>();
        fileNames.add(basePath + userId + ".txt");
        fileNames.add(basePath + userId + "_old.txt");
        synchronized (this) {
            for (String fileName : fileNames) {
                File file = new File(fileName);
                if (!file.exists()) {
                    continue;
                }
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String msg;
                    while ((msg = reader.readLine()) != null) {
                        msg = msg.trim();
                        if (isEmpty(msg)) {
                            continue;
                        }
                        String[] dataStr = msg.split(",", 2);
                        if (dataStr.length > 1) {
                            String data = dataStr[1];
                            INTLCustomerMessage message = null;
                            try {
                                message = new INTLCustomerMessage(data);
                            } catch (Throwable e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }

                            if (message != null) {
                                decryptMsg(message);
                                messages.add(message);
                            }
                        }
                    }
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Throwable e) {
                            INTLLog.e(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }

        try {
            // Ids are compared as strings, so the order is lexicographic: 9 sorts after 10.
            Collections.sort(messages, new Comparator<INTLCustomerMessage>() {
                @Override
                public int compare(INTLCustomerMessage m1, INTLCustomerMessage m2) {
                    return m1.getMsgId().compareTo(m2.getMsgId());
                }
            });

            int size = messages.size();
            int maxSize = MAX_FILE_LENGTH;
            // Drops the lowest-sorted entries until at most MAX_FILE_LENGTH remain. Example: 1250
            // messages give delNum 250, and the first 250 are removed; with 800 messages delNum is
            // -200 and the loop breaks at once.
            int delNum = size - maxSize;
            int i = 1;
            Iterator it = messages.iterator();
            while (it.hasNext()) {
                if (i <= delNum) {
                    it.next();
                    it.remove();
                    i++;
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }

        return messages;
    }

    /**
     * Returns the trimmed first line of the .seq file, or an empty string when the path is blank,
     * the file is missing, or reading fails. For an empty file readLine gives null, the trim
     * throws, and the catch returns an empty string.
     */
    public synchronized String getLocalMaxSeq(String userId) {
        if (isEmpty(basePath)) {
            return "";
        }

        if (!basePath.endsWith("/")) {
            basePath += "/";
        }

        String seqFile = basePath + userId + ".seq";
        try {
            File file = new File(seqFile);
            if (!file.exists()) {
                return "";
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                return reader.readLine().trim();
            }
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
            return "";
        }
    }


    /**
     * Null, the literal string null, blank strings and zero-length arrays count as empty; any
     * other object does not.
     */
    private boolean isEmpty(Object obj) {
        if ((obj == null) || obj.equals("null")) {
            return true;
        }
        if (obj instanceof String) {
            return ((String) obj).trim().length() == 0;
        } else if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

}
