/* Stand-in for the Umeng social interface of the same name: media attached to a share. */
package com.umeng.socialize.media;

public interface UMediaObject {
}
