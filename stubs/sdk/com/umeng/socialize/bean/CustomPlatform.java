/* Stand-in for the Umeng social class of the same name: an extra entry of the share board. */
package com.umeng.socialize.bean;

public class CustomPlatform {
}
