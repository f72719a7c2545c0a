/*
 * Describes a selectable city with code, name, index letter, province and coordinates. The two
 * public constructors differ only in whether the city is marked hot.
 */
package com.peltevel.apps.taurus.entity;

/**
 * 城市
 * 
 */
public class City {

    public String code;
    public String name;
    public String firstLetter;
    public boolean isHot;
    public String province;
    public double longitude;
    public double latitude;

    /**
     * Hot cities get the fixed index label "热门" and isHot true, instead of their own first letter.
     */
    public City(String code, String name, String province, double longitude, double latitude) {
        this(code, name, "热门", true, province, longitude, latitude);
    }

    /**
     * Regular cities take the given first letter and isHot false.
     */
    public City(String code, String name, String firstLetter, String province, double longitude,
            double latitude) {
        this(code, name, firstLetter, false, province, longitude, latitude);
    }

    private City(String code, String name, String firstLetter, boolean isHot, String province,
            double longitude, double latitude) {
        this.code = code;
        this.name = name;
        this.firstLetter = firstLetter;
        this.isHot = isHot;
        this.province = province;
        this.longitude = longitude;
        this.latitude = latitude;
    }

}
