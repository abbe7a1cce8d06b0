/*
 * Parses a welfare list reply into WelfareList items, each holding only an image address and a
 * title; items are filled only inside format.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利
 */
public class WelfareList {
    private String image; //福利图片地址
    private String title; //福利标题

    /**
     * 格式化: data.list[] of welfare items. A missing "data" object gives a body with just code
     * and msg, and no list.
     */
    public static ResultBody<List<WelfareList>> format(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, msg);
        }
        List<WelfareList> list = new ArrayList<>();
        // A missing list gives an empty list, not an error, because the loop checks for null
        // before reading its length; a non-object element makes getJSONObject throw and ends the
        // parse.
        JSONArray jsonArray = data.optJSONArray("list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            WelfareList welfare = new WelfareList();
            // Absent image or title keys become "".
            welfare.image = item.optString("image");
            welfare.title = item.optString("title");
            list.add(welfare);
        }
        return ResultBody.create(list, code, msg, time);
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
