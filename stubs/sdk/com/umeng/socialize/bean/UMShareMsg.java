/* Stand-in for the Umeng social class of the same name: the message of a reported share. */
package com.umeng.socialize.bean;

public class UMShareMsg {

    public String text;
}
