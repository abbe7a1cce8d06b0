/*
 * Holds one HTTP call's settings (URL, GET or POST method, form or JSON body type, headers and a
 * string payload) and hands itself to HttpImpl through execute. For a GET with data, getRequestUrl
 * puts the payload in the query string, while getRequestBody encodes it as UTF-8 whatever the
 * method. Subclasses turn raw response bytes into T through parseNetworkResponse. The send methods
 * forward start, result, error and finish events to the attached listener and do nothing when none
 * is set.
 */
package com.evdelix.net_retry.http.request;

import com.evdelix.net_retry.http.HttpImpl;
import com.evdelix.net_retry.http.response.HttpResponse;
import com.evdelix.net_retry.http.response.NetworkResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Request<T> {
    private RequestMethod mRequestMethod;
    private DataType mDataType;
    private String mUrl;
    /**
     * Raw payload used as is, without escaping, in the query string or the encoded body; null
     * means there is no data.
     */
    private String mData;
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Created empty in the constructor and filled by head; getHeads returns this same map, so
     * changes made through it reach the request.
     */
    private Map<String,String> mHeads;

    public Map<String, String> getHeads() {
        return mHeads;
    }


    /**
     * Optional; while it is null, every send call is a no-op.
     */
    private HttpResponse.Listener<T> mResponseListener;

    public Request(String url) {
        this(url, RequestMethod.GET, DataType.HTTP);
    }

    public Request(String url, RequestMethod requestMethod, DataType dataType) {
        mUrl = url;
        mRequestMethod = requestMethod;
        mDataType = dataType;
        mHeads = new HashMap<>();
    }

    public void setData(String data) {
        mData = data;
    }

    public RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public String getUrl() {
        return mUrl;
    }


    public abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);


    /**
     * Returns null when no data is set; otherwise the payload's UTF-8 bytes, so "a=1" gives three
     * bytes. Every Java platform must support UTF-8, so the catch is not expected to run.
     */
    public byte[] getRequestBody() {
        if (mData == null) {
            return null;
        }
        try {
            return mData.getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
        }
    }

    /**
     * Returns this so calls chain, e.g. head(k, v).response(l).execute(), since execute is
     * declared here.
     */
    public Request<T> response(HttpResponse.Listener<T> listener) {
        this.mResponseListener = listener;
        return this;
    }

    /**
     * Rejects a null key or value with a message naming both; a repeated key replaces the earlier
     * value.
     */
    public Request<T> head(String key, String value){
        if (key == null||value==null) {
            throw new NullPointerException("key："+key+" value："+value);
        }
        mHeads.put(key,value);
        return this;
    }

    public void sendResponse(T response) {
        if (mResponseListener != null) {
            mResponseListener.onResponse(response);
        }
    }

    public void sendError(IOException error) {
        if (mResponseListener != null) {
            mResponseListener.onError(error);
        }
    }

    public void sendStart() {
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    public void sendFinish() {
        if (mResponseListener != null) {
            mResponseListener.onFinish();
        }
    }

    /**
     * Joins the URL, "?" and the payload with no escaping; with no data the result still ends in
     * "?", so url "a" gives "a?".
     */
    public String buildUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(mUrl);
        urlBuilder.append("?");
        if (mData != null) {
            urlBuilder.append(mData);
        }
        return urlBuilder.toString();
    }

    public String getContentType() {
        // JSON, the only other DataType, gets the JSON content type.
        return mDataType == DataType.HTTP ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "application/json; charset=UTF-8";
    }

    public void execute() {
        HttpImpl.execute(this);
    }

    public String getRequestUrl() {
        String url;
        // Only a GET with data gets the query form: a GET with data "x=1" on "u" yields "u?x=1",
        // while a POST or null data yields the bare URL.
        if ((mData == null) || (mRequestMethod != RequestMethod.GET)) {
            url = mUrl;
        } else {
            url = buildUrl();
        }
        return url;
    }


    public static enum DataType {
        //http数据类型
        HTTP,
        //json数据类型
        JSON
    }

    @Override
    public String toString() {
        // Built from buildUrl, so the payload shows in the text even for a POST.
        return mRequestMethod+"==>"+buildUrl();
    }

    public String convertString(byte[] data) {
        try {
            // Shared by subclasses to decode response bytes before parsing.
            return new String(data,"UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("UTF-8", uee);
        }
    }
    private static class Node {
        Node next;
        String key, value;

        public Node(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private static class LinkedList implements Iterable<Node> {
        public Node head;

        public void add(Node node) {
            Node currentNode = head;
            if (currentNode == null) {
                head = node;
            } else {
                while (currentNode.next != null) {
                    currentNode = currentNode.next;
                }
                currentNode.next = node;
            }
        }


        public boolean isEmpty() {
            return head == null;
        }

        @Override
        public Iterator<Node> iterator() {
            return new Iterator<Node>() {
                Node temp = head;

                @Override
                public boolean hasNext() {
                    return temp != null;
                }

                @Override
                public Node next() {
                    Node node = temp;
                    temp = temp.next;
                    return node;
                }
            };
        }
    }

    public static enum RequestMethod {
        //GET方法
        GET,
        //POST方法
        POST
    }
}
