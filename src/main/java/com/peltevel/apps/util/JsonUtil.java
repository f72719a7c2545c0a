/*
 * Wraps one shared Jackson ObjectMapper to read JSON into entities, lists or maps and to write
 * objects back to text, converting every failure into AppException.
 */
package com.peltevel.apps.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltevel.apps.AppException;
import com.peltevel.apps.entity.JacksonEntity;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 本类使用Jackson将Json文本解析称为Java对象
 */
public class JsonUtil {

    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * A null or Void type skips parsing and returns an empty JacksonEntity whose originalJsonText
     * stays unset. A type that is not a JacksonEntity fails the cast inside the try, so it too
     * surfaces as AppException. T is unchecked, so the caller's expected type must match type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JacksonEntity> T parseJson(String originalJsonText, Class<? extends Object> type) throws AppException {
        if (type == null)
            type = Void.class;
        JacksonEntity jacksonEntity = null;
        if (type == Void.class) {
            jacksonEntity = new JacksonEntity();
        } else {
            try {
                jacksonEntity = (JacksonEntity) mapper.readValue(originalJsonText, type);
                // Keeps the raw input on the entity beside the parsed fields.
                jacksonEntity.originalJsonText = originalJsonText;
            } catch (Throwable e) {
                throw new AppException(e);
            }
        }
        return (T) jacksonEntity;
    }

    public static List<?> parseJsonToList(String jsonStr) throws AppException {
        List<?> list = null;
        try {
            // Untyped binding: objects become Maps, arrays become Lists, and numbers become
            // Integer, Long or Double depending on their size and form.
            list = mapper.readValue(jsonStr, List.class);
        } catch (Throwable e) {
            throw new AppException(e);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> parseJsonToMap(String jsonStr) throws AppException {
        Map<K, V> map = null;
        try {
            map = mapper.readValue(jsonStr, Map.class);
        } catch (Throwable e) {
            throw new AppException(e);
        }
        return map;
    }

    public static String writeJson(Object obj) throws AppException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String result = null;
        try {
            mapper.writeValue(out, obj);
            result = out.toString();
        } catch (Throwable e) {
            throw new AppException(e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        return result;
    }
}
