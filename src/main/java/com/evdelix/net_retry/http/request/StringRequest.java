/*
 * A Request whose parsed result is the body bytes turned into a String by the base class's
 * convertString, paired with the response status code.
 */
package com.evdelix.net_retry.http.request;

import com.evdelix.net_retry.http.response.HttpResponse;
import com.evdelix.net_retry.http.response.NetworkResponse;

public class StringRequest extends Request<String> {
    public StringRequest(String url, RequestMethod method, DataType dataType) {
        super(url, method, dataType);
    }

    @Override
    public HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        return new HttpResponse<>(response.getStatusCode(), convertString(response.getData()));
    }
}
