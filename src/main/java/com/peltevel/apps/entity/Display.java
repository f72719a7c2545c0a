/*
 * Mutable pair of int width and height, both set by the single constructor.
 */
package com.peltevel.apps.entity;

/**
 * 页面中展示的数据区域，比如窗口、图片等的宽高信息。
 */
public class Display {
    public int width;

    public int height;

    public Display(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
