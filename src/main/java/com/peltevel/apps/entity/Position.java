package com.peltevel.apps.entity;

/**
 * 地理位置，经度与纬度。
 */
public class Position {
    public double longitude;

    public double latitude;

    public Position(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Sent as the pos request parameter, e.g. "121.47,31.23".
     */
    @Override
    public String toString() {
        return longitude + "," + latitude;
    }
}
