/*
 * Holds one local push and turns it into a string and back with Java serialization. serialize
 * writes the object with ObjectOutputStream and decodes the bytes as ISO-8859-1, which maps each
 * byte value 0–255 to one character. deserialize re-encodes the string with the same charset, so
 * it gets the same bytes back. With no declared serialVersionUID, changing the fields can make
 * strings written earlier fail to deserialize.
 */
package com.meldelix.basic.push;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地推送的数据模型，可序列化为 ISO-8859-1 编码的字符串。
 */
public class LocalPushModel implements Serializable {
    public String group, tag;
    public Integer pushId;
    public int pushType;
    public String title, content;
    public Long time;
    public Class<? extends Activity> activityClass;
    public List<Long> triggerTimes = new ArrayList<>();

    public static String serialize(LocalPushModel model) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(model);
        oos.close();
        byte[] buffer = bos.toByteArray();
        String result = new String(buffer, "ISO-8859-1");
        bos.close();
        return result;
    }

    public static LocalPushModel deserialize(String data) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data.getBytes("ISO-8859-1")));
        LocalPushModel model = (LocalPushModel) ois.readObject();
        ois.close();
        return model;
    }
}
