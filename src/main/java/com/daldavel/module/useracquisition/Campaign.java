/*
 * Parses one campaign JSON string once, in the constructor, into fields that the getters expose
 * read-only. The raw string is kept so that getOriginalJson and toString return exactly what was
 * passed in.
 */
package com.daldavel.module.useracquisition;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
    String mTitle;
    String mDesc;
    String mImgUrl;
    JSONObject mItem;

    int mCount;
    int mLimit;

    /**
     * Stays -1 when the JSON has no "order" key, so -1 means the campaign has no position; a
     * present but non-numeric value becomes 0 through optInt.
     */
    int mOrder = -1;//campaign 순서.

    /**
     * {"title":"첫번 째 초대 이벤트!!",
            "description":"친구 3명에게 초대를 돌리면 30젬을 선물![그리고 중복지원]",
            "img":"img address",
            "limit":3,
            "item":{"gem":30},
            "count":0,
            "order":0
     * }
     */
    String mOriginalJson;

    /**
     * Only malformed JSON throws; missing keys fall back to the org.json opt defaults, which are
     * an empty string, a null item or 0 for count and limit.
     */
    public Campaign(String input) throws JSONException{
        mOriginalJson = input;
        JSONObject obj = new JSONObject(mOriginalJson);
        mTitle = obj.optString("title");
        mDesc = obj.optString("description");
        mImgUrl = obj.optString("img");
        mItem = obj.optJSONObject("item");
        mCount = obj.optInt("count");
        mLimit = obj.optInt("limit");
        // The has() check keeps the -1 default for a missing key; optInt alone would turn a
        // missing key into 0, which is a real order.
        if(obj.has("order"))
            mOrder = obj.optInt("order");
    }

    public String getTitle(){
        return mTitle;
    }

    public String getDesc(){
        return mDesc;
    }

    public String getImgUrl(){
        return mImgUrl;
    }

    public JSONObject getItem(){
        return mItem;
    }

    public int getCount(){
        return mCount;
    }

    public int getLimit(){
        return mLimit;
    }

    public String getOriginalJson(){
        return mOriginalJson;
    }

    public int getOrder(){
        return mOrder;
    }

    @Override
    public String toString() {
        return "Campaign Info : " +mOriginalJson;
    }
}
