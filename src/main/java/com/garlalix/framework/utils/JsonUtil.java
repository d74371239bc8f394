package com.garlalix.framework.utils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonUtil {
    /**
     * Returns the JSON object or array read from the file, or null, never an exception, when it
     * can't be read or parsed. The descriptor stays open.
     */
    public static Object parseJsonFromFileNe(FileDescriptor fd) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(fd), "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1;) {
                text.append(buffer, 0, n);
            }
            Object json = new JSONTokener(text.toString()).nextValue();
            return (json instanceof JSONObject || json instanceof JSONArray) ? json : null;
        } catch (Exception e) {
            return null;
        }
    }
}
