/* Stand-in for the Umeng social enum of the same name: the built-in share targets. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA
}
