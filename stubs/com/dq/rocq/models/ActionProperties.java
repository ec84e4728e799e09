/*
 * Stand-in for the Rocq analytics SDK's ActionProperties (the SDK's missing class): the properties
 * of a tracked event or of a user's identity, given as key, value, key, value, ...
 */
package com.dq.rocq.models;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionProperties {

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public ActionProperties(Object... keyValuePairs) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            properties.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
