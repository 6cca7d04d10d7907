/*
 * Builds a Volley JSON request whose headers are collected in a map by addHeader calls and handed
 * to Volley by getHeaders, so a header counts only if it is added before Volley reads them, and a
 * repeated name keeps its last value.
 */
package com.zendanix.tripcase.connectivity;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JsonObjectRequest whose headers are added one by one before it is queued.
 */
public class MyJsonObjectRequest extends JsonObjectRequest {
    private final Map<String, String> mHeaders = new HashMap<>();

    public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
