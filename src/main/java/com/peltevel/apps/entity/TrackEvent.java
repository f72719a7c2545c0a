/*
 * Defines the tracked events as constants. Each constant pairs a numeric id with an event name and
 * a flag saying whether the event is reported with parameters. A caller picks a constant and wraps
 * it with runtime values in TrackEventEntity.
 */
package com.peltevel.apps.entity;

public class TrackEvent {
    public int id;
    public String event;
    public boolean 友盟和TD事件有参数;

    /**
     * Leaves the parameter flag false.
     */
    public TrackEvent(int id, String event) {
        this.id = id;
        this.event = event;
    }
    //如果参数为true表示该事件有参数
    public TrackEvent(int id, String event, boolean is) {
        this.id = id;
        this.event = event;
        this.友盟和TD事件有参数 = is;
    }
    /**
     * Ids are not in declaration order, several names are empty, and 45 and 53 share the name
     * ExitApp, so only the id tells every constant apart.
     */
    public static final TrackEvent _01_启动应用 = new TrackEvent(1, "");
    public static final TrackEvent _45_点击home退出应用 = new TrackEvent(45, "ExitApp");
    public static final TrackEvent _46_应用从后台回到前台 = new TrackEvent(46, "");
    /**
     * PushMessage Event
     **/
    public static final TrackEvent _43_点击去看看 = new TrackEvent(43, "ClickPush", true);
    public static final TrackEvent _44_点击不感兴趣 = new TrackEvent(44, "CancelPush", true);
    //应用外点击推送消息
    public static final TrackEvent _92_应用外点击推送消息 = new TrackEvent(92, "PushOutApp", true);
    //推送到达
    public static final TrackEvent _91_推送到达 = new TrackEvent(91, "PushArrive", true);
    //点击物理返回按钮
    public static final TrackEvent _51_点击物理返回按钮 = new TrackEvent(51, "");
    //连按两次物理返回键退出应用
    public static final TrackEvent _53_连按两次物理返回按钮退出应用 = new TrackEvent(53, "ExitApp");
    public static final TrackEvent _999_页面跳转 = new TrackEvent(999, "", true);
    public static final TrackEvent _52_首次启动 = new TrackEvent(52, "");
}
