/*
 * Builds request URLs and runs blocking HTTP GETs. One static cookie store is shared by all
 * requests, so a session cookie from one reply is sent with later ones and read back as the sid
 * parameter. init must run first to set the Context and the two base domains. Relative paths are
 * appended to domain, or to imageDomain for images, and the default parameters add the device id,
 * sid and login values. request checks connectivity, builds a new client per call, and returns
 * what the ResponseHandler makes of a 200 reply, or null otherwise. getParamsFromUrl parses a URL
 * back into a map.
 */
package com.peltevel.apps.http;

import android.content.Context;

import com.peltevel.apps.AppException;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.util.SystemUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求工具类
 */
public abstract class HttpUtil {
    private static final String DEFAULT_PARAM_SID_COOKIE_KEY = "pysid";
    private static final String DEFAULT_PARAM_SID = "sid";
    private static final String DEFAULT_PARAM_MID = "_mid";
    private static final String DEFAULT_PARAM_UID = "_uid";
    private static final String DEFAULT_PARAM_UVK = "_uvk";
    /**
     * Milliseconds, used for the pool wait, the connect timeout and the socket read timeout alike.
     */
    private static final int TIMEOUT = 10000;
    public static final int FQ_IMAGE = 1;
    public static final int ITEM_IMAGE = 2;
    public static final int ITEM_THUMB_IMAGE = 3;

    /**
     * Shared by every request and never cleared in this class, so cookies gather for the life of
     * the process.
     */
    private static final CookieStore COOKIE_STORE = new BasicCookieStore();
    /**
     * Set only by init and read by the request and default-parameter methods.
     */
    private static Context context;
    private static String domain = null;
    private static String imageDomain = null;

    //添加公用查询字符串参数到#后
    public static LinkedHashMap<String, String> addDefaultFragmentParams(LinkedHashMap<String, String> params) {
        // A null map is replaced by a new one; a given map is changed in place and returned.
        // Existing keys are overwritten but keep their original position, as LinkedHashMap does
        // for repeated puts.
        params = params == null ? new LinkedHashMap<String, String>() : params;
        params.put(DEFAULT_PARAM_MID, Env.obtainMid(context));
        params.put(DEFAULT_PARAM_UID, TPAcountInfo.getCurrentValueStr(context, TPAcountInfo.LoginCacheKey.苏格UserId));
        params.put(DEFAULT_PARAM_UVK, TPAcountInfo.getCurrentValueStr(context, TPAcountInfo.LoginCacheKey.苏格UVK));
        // Unlike the query defaults, this set adds platform, channel and version but no sid.
        params.put("phoneType", "android");
        params.put("channel", Env.getChannel());
        params.put("version", Env.getAppVersion());
        return params;
    }

    /**
     * 添加公用查询字符串参数
     */
    public static LinkedHashMap<String, String> addDefaultQueryParams(LinkedHashMap<String, String> params) {
        params = params == null ? new LinkedHashMap<String, String>() : params;
        params.put(DEFAULT_PARAM_MID, Env.obtainMid(context));
        // sid is the pysid cookie, or empty before the server sets it; appendParam then drops it
        // because empty values are skipped.
        params.put(DEFAULT_PARAM_SID, getPysid());
        params.put(DEFAULT_PARAM_UID, TPAcountInfo.getCurrentValueStr(context, TPAcountInfo.LoginCacheKey.苏格UserId));
        params.put(DEFAULT_PARAM_UVK, TPAcountInfo.getCurrentValueStr(context, TPAcountInfo.LoginCacheKey.苏格UVK));
        return params;
    }

    /**
     * 访问AJAX页面
     */
    public static Object ajaxRequest(String path, LinkedHashMap<String, String> params, ResponseHandler handler) {
        // Adds the default query parameters.
        return ajaxRequest(path, params, true, handler);
    }
    /**
     * 访问AJAX页面
     *
     * @return 类型根据ResponseHandler.handleResponseEntity方法。
     */
    public static Object ajaxRequest(String path, LinkedHashMap<String, String> params, boolean addDefaultParams, ResponseHandler handler) {
        // Relative paths resolve against the domain given to init.
        return HttpUtil.request(generateUrl(domain, path, params, addDefaultParams), handler);
    }
    public static String generateUrl(String domain, String path, LinkedHashMap<String, String> params, boolean addDefaultParams) {
        String url;
        // Absolute http and https URLs are used as given. Others are joined by plain
        // concatenation, so domain "d/" with path "p" gives d/p, and no '/' is added between them.
        // An empty path is used as is and yields no domain.
        if (!StringUtils.isEmpty(path) && !StringUtils.startsWithAny(path, "http://", "https://")) {
            url = domain + path;
        } else {
            url = path;
        }
        if (addDefaultParams)
            params = addDefaultQueryParams(params);
        // When every value is empty, appendParam returns "" and no '?' is added.
        if (params != null && params.size() != 0) {
            String queryString = appendParam(params);
            url += (StringUtils.isNotEmpty(queryString) ? ('?' + queryString) : "");
        }
        return url;
    }
    public static String generateUrl(String domain, String path, LinkedHashMap<String, String> queryParams, LinkedHashMap<String, String> fragmentParams, boolean addDefaultQueryParams, boolean addDefaultFragmentParams) {
        // Fragment parameters follow any query string, giving e.g. d/p?_mid=1#phoneType=android.
        String result = HttpUtil.generateUrl(domain, path, queryParams, addDefaultQueryParams);
        if (addDefaultFragmentParams)
            fragmentParams = addDefaultFragmentParams(fragmentParams);
        if (fragmentParams != null && fragmentParams.size() != 0) {
            String queryString = appendParam(fragmentParams);
            result += (StringUtils.isNotEmpty(queryString) ? ('#' + queryString) : "");
        }
        return result;
    }
    /**
     * 获取音频等文件
     */
    public static Object getAudio(String path, ResponseHandler handler) {
        // Uses domain and adds no default parameters.
        return request(generateUrl(domain, path, null, false), handler);
    }
    /**
     * 获取图片
     */
    public static Object getImage(String path, ResponseHandler handler) {
        // Uses imageDomain instead of domain, with no default parameters.
        return request(generateUrl(imageDomain, path, null, false),
                handler);
    }
    /**
     * Entries with null or empty values are skipped, and keys and values are form-encoded, so a
     * space becomes '+': {a=1, b="", c=x y} gives a=1&c=x+y. Each pair is written with a leading
     * '&', and the first one is stripped at the end.
     */
    private static String appendParam(LinkedHashMap<String, String> params) {
        StringBuilder paramQueryString = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            //该方法会限制参数为英文和数字，其他字串编码为%开头
            if (!StringUtils.isEmpty(entry.getValue())) {
                try {
                    String key = URLEncoder.encode(entry.getKey(), "utf-8");
                    String value = URLEncoder.encode(entry.getValue(), "utf-8");
                    paramQueryString.append('&').append(key).append('=').append(value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return StringUtils.removeStart(paramQueryString.toString(), String.valueOf('&'));
    }

    /**
     * Values are Strings, or String arrays for repeated keys; a blank URL gives an empty map.
     */
    public static Map<String, Object> getParamsFromUrl(String url, boolean isFragment) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (!StringUtils.isBlank(url)) {
            // For a query, everything from '#' on is dropped and the text after the last '?' is
            // kept; for a fragment, the text after the last '#' is kept. A missing separator gives
            // "", which splits into no parts and leaves the map empty.
            String queryString = StringUtils.substringAfterLast(isFragment ? url : StringUtils.substringBefore(url, "#"), isFragment ? "#" :"?");
            String[] query = StringUtils.split(queryString, "&");
            String[] nameAndValue;
            String key;
            String value;
            Object existedValue;
            for (int i = 0; i < query.length; i++) {
                if (!StringUtils.isBlank(query[i])) {
                    // Split at the first '=' only, so a=b=c gives key a and value b=c; values are
                    // URL-decoded, keys are not.
                    nameAndValue = StringUtils.split(query[i], "=", 2);
                    key = nameAndValue[0];
                    //name=这样没有值的参数按空字符串处理
                    value = nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1]) : "";
                    // A repeated key turns its value into a String array in arrival order:
                    // a=1&a=2&a=3 gives a=[1, 2, 3].
                    if (map.containsKey(nameAndValue[0])) {
                        existedValue = map.get(nameAndValue[0]);
                        if (existedValue instanceof String[]) {
                            map.put(key, ArrayUtils.add((String[]) existedValue, value));
                        } else {
                            map.put(key, new String[]{(String) existedValue, value});
                        }
                    } else {
                        map.put(key, value);
                    }
                }
            }
        }
        return map;
    }

    /**
     * 取cookie中的sid
     */
    private static final String getPysid() {
        return getCookieValue(DEFAULT_PARAM_SID_COOKIE_KEY);
    }

    /**
     * 根据cookie的key获取cookie的值
     */
    public static final String getCookieValue(String key) {
        // Returns the first cookie with that name, whatever its domain or path; no match gives ""
        // rather than null.
        for (Cookie cookie : COOKIE_STORE.getCookies()) {
            if (StringUtils.equals(key, cookie.getName()))
                return cookie.getValue();
        }
        return "";
    }

    /**
     * Must run before any request or URL-building method, since those read these fields.
     */
    public static void init(Context context, String domain, String imageDomain) {
        HttpUtil.context = context;
        HttpUtil.domain = domain;
        HttpUtil.imageDomain = imageDomain;
    }
    /**
     * Returns the handler's result for a 200 reply, and null when offline, for any other status,
     * or after one of the caught exceptions.
     */
    private static Object request(String url, ResponseHandler handler) {
        Object re = null;
        if (SystemUtil.checkNetwork(context)) {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // A new scheme registry, connection manager and client are built for each call; https
            // is registered only when the URL uses it.
            schemeRegistry.register(new Scheme("http",
                    PlainSocketFactory.getSocketFactory(), 80));
            if (StringUtils.startsWith(url, "https://")) {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme("https", sf, 443));
            }
            HttpGet httpGet = new HttpGet(url);
            final HttpParams httpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            HttpProtocolParams.setUserAgent(httpParams, Env.getUserAgent());
            // A proxy set through the http.proxyHost system property is applied, on port 80 when
            // http.proxyPort is absent.
            if (System.getProperty("http.proxyHost") != null)
                ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort", "80"))));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);
            // The shared store is set on both the client and the request context, so Set-Cookie
            // replies land in COOKIE_STORE and stored cookies go out with the request.
            final HttpClient httpClient = new DefaultHttpClient(cm, httpParams);
            ((AbstractHttpClient) httpClient).setCookieStore(COOKIE_STORE);
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE,
                    COOKIE_STORE);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet,
                        localContext);
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();
                // Only 200 counts as success; any other code, such as 204 or 404, goes to
                // handleExceotion as an HttpException naming the code.
                if (statusCode == HttpStatus.SC_OK) {
                    re = handler.handleResponseEntity(httpResponse.getEntity());
                } else
                    handler.handleExceotion(context,
                            new HttpException("与服务器交互时发生异常。[statusCode=" + statusCode + "]"), url);
            } catch (ClientProtocolException e) {
                // Caught exceptions are only printed; the handler is not told, and null is
                // returned.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AppException e) {
                e.printStackTrace();
            } finally {
                // The manager shuts down in every case and releases the connection, so the handler
                // must consume the entity within handleResponseEntity rather than keep it for
                // later.
                cm.shutdown();
            }
        } else {
            // No connection is tried when offline; the handler is told, and null is returned.
            handler.handleNoNetwork(context, url);
        }
        return re;
    }
}
