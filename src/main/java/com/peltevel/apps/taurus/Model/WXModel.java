package com.peltevel.apps.taurus.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the WeChat pay parameters from a JSON request string into public string fields, which
 * WebviewProtocols passes to WXPayManager. The JSON key "package" goes into packageValue.
 */
public class WXModel {
    public String packageValue;
    public String timestamp;
    public String app_signature;
    public String partnerid;
    public String appid;
    public String prepayid;
    public String noncestr;
    public String sign;

    /**
     * Every field starts as an empty string, so after malformed JSON or a missing key the fields
     * read before the failure keep their values and the rest stay empty.
     */
    public WXModel(String requestParam) {
        packageValue = "";
        timestamp = "";
        app_signature = "";
        partnerid = "";
        appid = "";
        prepayid = "";
        noncestr = "";
        sign = "";

        try {
            JSONObject jsonObject = new JSONObject(requestParam);
            packageValue = jsonObject.getString("package");
            timestamp = jsonObject.getString("timestamp");
            app_signature = jsonObject.getString("app_signature");
            partnerid = jsonObject.getString("partnerid");
            appid = jsonObject.getString("appid");
            prepayid = jsonObject.getString("prepayid");
            noncestr = jsonObject.getString("noncestr");
            sign = jsonObject.getString("sign");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
