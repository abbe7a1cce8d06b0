/*
 * Holds the status code and raw body bytes before a Request parses them; the array is stored and
 * returned as given.
 */
package com.evdelix.net_retry.http.response;

/**
 * The raw answer: status code and body bytes.
 */
public class NetworkResponse {
    private final int mStatusCode;
    private final byte[] mData;

    public NetworkResponse(int statusCode, byte[] data) {
        mStatusCode = statusCode;
        mData = data;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public byte[] getData() {
        return mData;
    }
}
