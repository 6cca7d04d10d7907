/*
 * Requests presigned receipt image URLs from the server over Volley, using the WebView cookie for
 * the base URL as the session. Both public lookups funnel into getPresignedURL with PUT or GET,
 * which fails fast with NotLogedInException when no cookie exists, otherwise builds the mapi URL,
 * attaches the cookie and queues the request via addRequest. Results and errors reach the caller
 * only through the supplied Callback.
 */
package com.zendanix.tripcase.connectivity;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class VolleyApiManager implements TCAndroidApiManager {
    private static final String ACCESS_DENIED = "[\"Your session has expired, please log back in.\"]";
    private static final int MY_SOCKET_TIMEOUT_MS = 5000;
    private static final String COOKIE = "Cookie";
    /**
     * One queue per manager, created in the constructor and shared by every request it sends.
     */
    private final RequestQueue mRequestQueue;

    public VolleyApiManager(Context context) {
        this.mRequestQueue = Volley.newRequestQueue(context);
    }

    public String getCookie(String url) {
        // Reads the cookies the shared WebView CookieManager holds for that URL, null when there
        // are none.
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void getReceiptImageUploadURL(String receiptImageId, String tripId, String baseUrl, Callback<JSONObject> callback) {
        getPresignedURL(Request.Method.PUT, receiptImageId, tripId, baseUrl, callback);
    }

    @Override
    public void getReceiptImageDownloadURL(String receiptImageId, String tripId, String baseUrl, Callback<JSONObject> callback) {
        getPresignedURL(Request.Method.GET, receiptImageId, tripId, baseUrl, callback);
    }

    private void getPresignedURL(int method, String receiptImageId, final String tripId, final String baseUrl, final Callback<JSONObject> callback) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.equals(ACCESS_DENIED)) {
                    callback.onFailure(new NotLogedInException());
                } else {
                    callback.onCallback(response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.onFailure(error);
            }
        };
        String cookie = getCookie(baseUrl);
        // Covers both null and empty, so no request is sent without a session and the listeners
        // above stay unused.
        if (TextUtils.isEmpty(cookie)) {
            callback.onFailure(new NotLogedInException());
            return;
        }
        // For example baseUrl B, receipt 7 and trip 3 give B/mapi/receipt_image/7.json?trip_id=3,
        // with the IDs inserted as given.
        String url = getMapiUrl(baseUrl) + "receipt_image/" + receiptImageId + ".json?trip_id=" + tripId;
        MyJsonObjectRequest request = new MyJsonObjectRequest(method, url, null, responseListener, errorListener);
        request.addHeader(COOKIE, cookie);
        addRequest(request);
    }

    public void addRequest(Request request) {
        // Replaces Volley's default policy with a 5000 ms initial timeout while keeping its
        // default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.mRequestQueue.add(request);
    }

    private String getMapiUrl(String baseUrl) {
        return baseUrl + "/mapi/";
    }
}
