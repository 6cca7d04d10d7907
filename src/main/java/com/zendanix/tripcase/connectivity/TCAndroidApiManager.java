/*
 * Declares asynchronous lookups of receipt image upload and download URLs for a trip, with results
 * arriving through Callback, plus the exception signalling no login.
 */
package com.zendanix.tripcase.connectivity;

import org.json.JSONObject;

public interface TCAndroidApiManager {

    void getReceiptImageUploadURL(String receiptImageId, String tripId, String host, Callback<JSONObject> callback);

    void getReceiptImageDownloadURL(String receiptImageId, String tripId, String host, Callback<JSONObject> callback);

    class NotLogedInException extends Exception {
        @Override
        public String getMessage() {
            return "The user is not loged in";
        }
    }
}
