/*
 * Stand-in for the Gson copy that the Tingyun APM agent (com.networkbench) carries under its own
 * package; the agent is not served anywhere. It hands each call to the real com.google.gson.Gson.
 */
package com.networkbench.com.google.gson;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
