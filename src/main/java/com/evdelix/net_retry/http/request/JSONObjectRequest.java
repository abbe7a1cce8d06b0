/*
 * Parses a response body, decoded as UTF-8 by the base class, into a JSON object and pairs it with
 * the response's status code.
 */
package com.evdelix.net_retry.http.request;

import com.evdelix.net_retry.http.response.HttpResponse;
import com.evdelix.net_retry.http.response.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectRequest extends Request<JSONObject> {
    public JSONObjectRequest(String url) {
        super(url);
    }

    public JSONObjectRequest(String url, RequestMethod method, DataType dataType) {
        super(url, method, dataType);
    }

    @Override
    public HttpResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String json = convertString(response.getData());
        try {
            return new HttpResponse<>(response.getStatusCode(), new JSONObject(json));
        } catch (JSONException e) {
            // Text that is not a JSON object, such as a top-level array, is rethrown as an
            // unchecked exception wrapping the parse error.
            throw new RuntimeException(e);
        }
    }
}
