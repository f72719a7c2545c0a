/* Stand-in for the Umeng social enum of the same name: what a UMSocialService is obtained for. */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL, ANALYTICS
}
