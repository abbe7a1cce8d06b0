/*
 * Parses a response body, decoded as UTF-8 by the base class, into a JSON array and pairs it with
 * the response's status code.
 */
package com.evdelix.net_retry.http.request;

import com.evdelix.net_retry.http.response.HttpResponse;
import com.evdelix.net_retry.http.response.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayRequest extends Request<JSONArray> {
    public JSONArrayRequest(String url) {
        super(url);
    }

    public JSONArrayRequest(String url, RequestMethod method, DataType dataType) {
        super(url, method, dataType);
    }

    @Override
    public HttpResponse<JSONArray> parseNetworkResponse(NetworkResponse response) {
        String json = convertString(response.getData());
        try {
            return new HttpResponse<>(response.getStatusCode(), new JSONArray(json));
        } catch (JSONException e) {
            // Text that is not a JSON array is rethrown as an unchecked exception, so no
            // HttpResponse is produced for it.
            throw new RuntimeException(e);
        }
    }
}
