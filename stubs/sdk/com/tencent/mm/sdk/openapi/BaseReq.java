/* Stand-in for the WeChat SDK base type of the requests sent with IWXAPI.sendReq. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
