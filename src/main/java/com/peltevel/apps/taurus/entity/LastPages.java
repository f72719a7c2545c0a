/*
 * Holds background and optional display picture addresses grouped as shop, event, topic and
 * styles, all plain strings stored without any parsing.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 最后页面集<br/>
 * <br/>
 * 可为空
 * 
 */
public class LastPages extends JacksonEntity {

    private static final long serialVersionUID = 9049085154661067244L;

    /**
     * 展示背景图片
     */
    public String shopBgPic;
    
    /**
     * 活动头部图片<br/>
     */
    public String eventBgPic;
    
    /**
     * 专题头部图片<br/>
     */
    public String topicBgPic;

    /**
     * 展示图（可为空）
     */
    public String shop;

    /**
     * 活动图集（可为空）
     */
    public String event;

    /**
     * 专题促销（可为空）
     */
    public String topic;

    /**
     * 风格任选图（可为空）
     */
    public String styles;
}
