package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * JSON file helpers.
 */
public class JsonUtils {

    /** The JSON object a UTF-8 file holds. */
    public static JSONObject loadJsonFile(File file) throws Exception {
        // Reads the whole file; anything but a JSON object at the top fails.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
