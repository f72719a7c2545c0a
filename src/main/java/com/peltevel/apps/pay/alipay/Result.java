/*
 * Parses the raw string returned by an Alipay payment call and checks its signature. After all
 * braces are stripped, the status code is taken from between "resultStatus=" and ";memo", the memo
 * from between "memo=" and ";result", and the signed payload from everything after "result=".
 * parseResult fills every field in one pass and sets mIsParsed. Until then, each getter extracts
 * its own value on demand. checkSign splits the payload with string2JSON and verifies an RSA
 * signature against Keys.PUBLIC, and it does so only when the status code is "9000".
 */
package com.peltevel.apps.pay.alipay;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    /**
     * Log tag shared by the status and memo getters.
     */
    private static final String ALIPAY_RESULT_TAG = "alipay_result";

    /**
     * 支付宝的几个业务返回码
     */
    public static final String 结果代码_数据格式不正确 = "4001";
    public static final String 结果代码_用户中途取消支付操作 = "6001";
    public static final String 结果代码_操作成功 = "9000";
    public static final String 结果代码_系统异常 = "4000";
    public static final String 结果代码_该用户绑定的支付宝账户被冻结或不允许支付 = "4003";
    public static final String 结果代码_该用户已解除绑定 = "4004";
    public static final String 结果代码_绑定失败或没有绑定 = "4005";
    public static final String 结果代码_订单支付失败 = "4006";
    public static final String 结果代码_重新绑定账户 = "4010";
    public static final String 结果代码_支付服务正在进行升级操作 = "6000";
    public static final String 结果代码_网页支付失败 = "7001";

    /**
     * Maps each status code to a user-facing message and is filled once in the static block; codes
     * missing from it become "其他错误" in parseResult and null in getResultStatus.
     */
    public static final Map<String, String> sResultStatus = new HashMap<String, String>();

    /**
     * Once true, the getters stop reading mResult and return whatever parseResult stored, even
     * null.
     */
    private boolean mIsParsed = false;
    private String mResult;
    private String resultStatusCode = null;
    private String resultStatus = null;
    private String memoValue = null;
    private String resultValue = null;
    private boolean isSignOk = false;


    static {
        // 成功
        sResultStatus.put(结果代码_操作成功, "已成功支付");
        // 系统异常
        sResultStatus.put(结果代码_系统异常, "出错了，请重新支付");
        // 数据格式不正确
        sResultStatus.put(结果代码_数据格式不正确, "出错了，请重新支付");
        // 该用户绑定的支付宝账户被冻结或不允许支付
        sResultStatus.put(结果代码_该用户绑定的支付宝账户被冻结或不允许支付, "支付宝账户异常，支付失败");
        // 该用户已解除绑定
        sResultStatus.put(结果代码_该用户已解除绑定, "支付宝账户异常，支付失败");
        // 绑定失败或没有绑定
        sResultStatus.put(结果代码_绑定失败或没有绑定, "支付宝账户异常，支付失败");
        // 订单支付失败
        sResultStatus.put(结果代码_订单支付失败, "出错了，请重新支付");
        // 重新绑定账户
        sResultStatus.put(结果代码_重新绑定账户, "支付宝账户异常，支付失败");
        // 支付服务正在进行升级操作
        sResultStatus.put(结果代码_支付服务正在进行升级操作, "出错了，请重新支付");
        // 用户中途取消支付操作
        sResultStatus.put(结果代码_用户中途取消支付操作, "支付失败");
        // 网页支付失败
        sResultStatus.put(结果代码_网页支付失败, "出错了，请重新支付");
    }

    public Result(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public String getResultStatusCode() {
        // Re-extracts on every call while unparsed and the cached code is empty, e.g.
        // "resultStatus={9000};memo={};result={...}" becomes "resultStatus=9000;memo=;result=..."
        // and yields "9000".
        if (!mIsParsed && StringUtils.isEmpty(resultStatusCode)) {
            String tmpResult = mResult.replace("{", "").replace("}", "");
            resultStatusCode = StringUtils.substringBetween(tmpResult, "resultStatus=", ";memo");
        }
        Log.d(ALIPAY_RESULT_TAG, "支付宝支付返回的状态码:" + resultStatusCode);

        return resultStatusCode;
    }

    /**
     * Looks up the passed code rather than the parsed one and overwrites the field parseResult
     * set; a blank code gives the generic error text, an unknown non-blank code gives null.
     */
    public String getResultStatus(String code) {
        resultStatus = sResultStatus.get(code);
        if (StringUtils.isBlank(code)) {
            resultStatus = "出错了，请重新支付";
        }
        Log.d(ALIPAY_RESULT_TAG, "拼装支付宝支付返回的状态:" + resultStatus);
        return resultStatus;
    }

    public String getMemoValue() {
        if (!mIsParsed && StringUtils.isEmpty(memoValue)) {
            String tmpResult = mResult.replace("{", "").replace("}", "");
            // For "memo=abc;result=..." this yields "abc"; with no ";result" after it the result
            // is null.
            memoValue = StringUtils.substringBetween(tmpResult, "memo=", ";result");
        }
        Log.d(ALIPAY_RESULT_TAG, "支付宝支付返回的提示信息:" + memoValue);
        return memoValue;
    }

    public String getResultValue() {
        if (!mIsParsed && StringUtils.isEmpty(resultValue)) {
            String tmpResult = mResult.replace("{", "").replace("}", "");
            // Takes everything after the first "result=", so braces inside the payload are gone
            // too; with no "result=" the value is an empty string.
            resultValue = StringUtils.substringAfter(tmpResult, "result=");
        }
        return resultValue;
    }

    public boolean isSignOk() {
        if (!mIsParsed) {
            // Before parseResult runs, the check is repeated on every call rather than cached.
            isSignOk = checkSign(getResultValue());
        }
        return isSignOk;
    }

    /**
     * The flag is set before the empty check, so an empty input still counts as parsed and every
     * getter then returns its unset value.
     */
    public void parseResult() {
        mIsParsed = true;
        if (StringUtils.isEmpty(mResult)) {
            return;
        }

        String tmpResult = mResult.replace("{", "").replace("}", "");
        resultStatusCode = StringUtils.substringBetween(tmpResult, "resultStatus=", ";memo");
        if (sResultStatus.containsKey(resultStatusCode)) {
            resultStatus = sResultStatus.get(resultStatusCode);
        } else {
            resultStatus = "其他错误";
        }
        // Appends the raw code, e.g. "已成功支付(9000)", or "其他错误(null)" when no code was found.
        resultStatus += "(" + resultStatusCode + ")";

        memoValue = StringUtils.substringBetween(tmpResult, "memo=", ";result");
        resultValue = StringUtils.substringAfter(tmpResult, "result=");
        isSignOk = checkSign(resultValue);

    }

    private boolean checkSign(String json) {
        boolean isValid = false;
        // Signatures are checked only for status "9000"; any other status, or an empty payload,
        // counts as not signed.
        if (StringUtils.isEmpty(json) || !StringUtils.equals(getResultStatusCode(), "9000")) {
            return  false;
        }

        // Splits the payload on "&" into key/value pairs so that sign_type and sign can be read.
        JSONObject jsonObject = string2JSON(json, "&");
        int index = json.indexOf("&sign_type=");
        // The signed content is everything before "&sign_type=", so the sign fields must come last
        // in the payload.
        String content = json.substring(0, index);
        try {
            // Quotes around the values are removed before use.
            String signType = StringUtils.remove(jsonObject.getString("sign_type"), "\"");
            String sign = StringUtils.remove(jsonObject.getString("sign"), "\"");
            // Only the RSA type is verified; any other type leaves the result false.
            if (signType.equalsIgnoreCase("RSA")) {
                isValid = Rsa.doCheck(content, sign, Keys.PUBLIC);
            }
        } catch (JSONException e) {
            // A missing sign_type or sign key ends up here and leaves the result false.
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 将 key=value 形式、以 separator 分隔的字符串转换为 JSONObject
     */
    public JSONObject string2JSON(String string, String separator) {
        // Returns null for an empty string or separator.
        if (StringUtils.isEmpty(string) || StringUtils.isEmpty(separator)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        String[] array = StringUtils.split(string, separator);
        try {
            for (int i = 0; i < array.length; i++) {
                String[] keyValue = StringUtils.split(array[i], '=');
                // The value is everything after the key and its '=', so any '=' inside the value
                // is kept: "sign=ab==" stores "ab==". A later duplicate key replaces the earlier
                // one.
                jsonObject.put(keyValue[0], StringUtils.substring(array[i], StringUtils.length(keyValue[0] + "1")));
            }

         } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure makes the whole conversion return null.
            jsonObject = null;
        }
         return jsonObject;
    }

}
