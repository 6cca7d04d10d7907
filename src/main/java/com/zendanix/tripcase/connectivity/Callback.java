/*
 * Delivers either a result value or the exception that prevented it.
 */
package com.zendanix.tripcase.connectivity;

public interface Callback<T> {
    void onCallback(T val);

    void onFailure(Exception e);
}
