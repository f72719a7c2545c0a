/*
 * Holds a keyword list with title, subtitle, date, cover picture and total count.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 关键词列表实体
 * 
 * 
 */
public class Keywords extends JacksonEntity {

    private static final long serialVersionUID = 7535976535447169580L;

    /**
     * 标题<br/>
     * <br/>
     * 同时记录到Keyword.lastKeywordsTitle
     */
    public String title;

    /**
     * 副标题
     */
    public String subTitle;

    /**
     * 日期
     */
    public String date;

    /**
     * 关键词集合
     */
    public Keyword[] keywords;

    /**
     * 图片（为0时不设置）
     */
    public String pic;

    /**
     * 总数
     */
    public int total;
    
    public void setPic(String pic) {
        // Blank or "0" pictures are ignored.
        if (StringUtils.isNotBlank(pic) && !StringUtils.equals("0", pic)) {
            this.pic = pic;
        }
    }
    
    public void setTitle(String title){
        
        this.title = title;
        // Also writes the static Keyword.lastKeywordsTitle, so the title of the list parsed most
        // recently is visible through every Keyword; a null title is copied as well.
        Keyword.lastKeywordsTitle = title;
    }
}
