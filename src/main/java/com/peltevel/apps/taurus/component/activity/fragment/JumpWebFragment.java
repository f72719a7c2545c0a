/*
 * Abstract web fragment whose page URL targets the server's /api/jump path. The query parameters
 * are built once in generateUrl and passed to the BaseWebFragment constructor.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.Pages;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class JumpWebFragment extends BaseWebFragment{


    public JumpWebFragment(LinkedHashMap<String, String> extraParams, Pages page) {
        super(generateUrl(extraParams), page);
    }

    /**
     * Static because it runs inside the super call. "m" is put first, so an extra with that key
     * replaces its value. The device parameters are put last and overwrite any extra using their
     * keys, and "dv" is added only in debug builds.
     */
    private static String generateUrl(LinkedHashMap<String, String> extraParams) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "fragment");
        if (extraParams != null) {
            for (Map.Entry<String, String> e : extraParams.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        params.put("_mid", Env.obtainMid(TaurusInitializer.getApp()));
        params.put("phoneType", "android");
        params.put("channel", Env.getChannel());
        params.put("version", Env.getAppVersion());
        if (Env.isDebug()) {
            params.put("dv", "t");
        }
        String url = HttpUtil.generateUrl(null, UrlConstants.SERVER_HOST + "/api/jump", params, false);
        return url;
    }

    protected JsInterfaceStub getJsInterface(){
        return new JsInterfaceStub();
    }


}
