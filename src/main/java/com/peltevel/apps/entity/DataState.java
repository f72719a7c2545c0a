/*
 * Jackson-mapped reply carrying the update flag, service phone and notes, newest version with its
 * download address, and the welcome images; error fields and raw JSON text come from
 * JacksonEntity.
 */
package com.peltevel.apps.entity;

public class DataState extends JacksonEntity {
    private static final long serialVersionUID = -3248793891734405144L;
    /**
     * 是否需要升级
     */
    public int needUpdate;
    /**
     * 服务热线
     */
    public String serviceTel;
    /**
     * 服务说明
     */
    public String[] serviceMemo;
    /**
     * 软件升级版本号
     */
    public String version;
    /**
     * 软件下载地址
     */
    public String newVersionUrl;
    /**
     * 启动画面
     */
    public WelcomeImage[] welcomeImages;
}
