/* Stand-in for the Baidu location class of the same name: request options, which the stand-in client ignores. */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void disableCache(boolean disableCache) {
    }

    public void setPriority(int priority) {
    }
}
