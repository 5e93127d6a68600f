/*
 * Maps fields to and from JSON by reflection. Only fields tagged with JsonProp are used, and the
 * tag gives the key. Both directions walk the class chain from the runtime class up to this base,
 * skip static fields, and convert nested JsonSerializable values and Lists recursively. Reading
 * fails with a JSONException that names the key. Writing instead drops any field it can't read.
 */
package com.fenvitix.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's JSON classes: fields tagged with JsonProp are filled from the JSON key the
 * annotation names, and written back under it by toJSONString. A JSON object read into an Object
 * field stays a JSONObject and a string stays a String.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    /**
     * Fills the fields inside this superclass constructor, before a subclass runs its own field
     * initializers, so a tagged field declared with an initializer ends up with the initializer's
     * value.
     */
    public JsonSerializable(JSONObject jsonObject) throws JSONException {
        fromJSONObject(jsonObject);
    }

    public JsonSerializable(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // Subclass fields are visited before superclass fields, and has() keeps the first value
        // written, so a subclass field wins when two fields share a key.
        for (Class<?> c = getClass(); c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                if (prop == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // A null field is left out, not written as JSON null.
                    if (value != null && !json.has(prop.value())) {
                        json.put(prop.value(), toJsonValue(value));
                    }
                } catch (Exception ignored) {
                    // a field that can't be read is left out
                }
            }
        }
        return json;
    }

    /**
     * Nested objects become JSONObjects and Lists become JSONArrays, element by element; strings,
     * numbers and anything else go in as they are.
     */
    private static Object toJsonValue(Object value) {
        if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJSONObject();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }

    private void fromJSONObject(JSONObject json) throws JSONException {
        for (Class<?> c = getClass(); c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                // A key that is missing or holds JSON null leaves the field at its current value.
                if (prop == null || Modifier.isStatic(field.getModifiers())
                        || !json.has(prop.value()) || json.isNull(prop.value())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, fromJsonValue(json.get(prop.value()), field.getType(), field.getGenericType()));
                } catch (JSONException e) {
                    throw e;
                } catch (Exception e) {
                    // Other failures, such as a bad number or a missing public (JSONObject)
                    // constructor, are wrapped with the key, e.g. "age:
                    // java.lang.NumberFormatException…".
                    throw new JSONException(prop.value() + ": " + e);
                }
            }
        }
    }

    private static Object fromJsonValue(Object value, Class<?> type, Type genericType) throws Exception {
        if (type == String.class) {
            // Any JSON value is accepted as text, e.g. 5 becomes "5" and an object becomes its
            // JSON string.
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            // Numbers are truncated (3.9 gives 3); strings are parsed, so "12" gives 12 and "abc"
            // throws.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
            // Needs a public constructor that takes a JSONObject; a value held as a string is
            // parsed first.
            return type.getConstructor(JSONObject.class).newInstance(object);
        } else if (type == JSONObject.class) {
            return value instanceof JSONObject ? value : new JSONObject(value.toString());
        } else if (List.class.isAssignableFrom(type)) {
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            // The element type comes from the field's generic type, e.g. List<Info> builds Info
            // objects. A raw List, a wildcard or a nested List<List<X>> falls back to Object,
            // which leaves the elements as org.json returned them.
            Type itemType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i), itemClass, itemClass));
            }
            return list;
        }
        // Other field types get the raw org.json value, so field.set must accept it; if it
        // doesn't, the failure is wrapped as above.
        return value;
    }
}
