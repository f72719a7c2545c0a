/*
 * Holds a keyword parsed from JSON. Custom setters parse dates, turn a 0/1 loop flag into a
 * boolean, ignore placeholder pictures, and split a three-part url array into a link and a
 * download flag. The static lastKeywordsTitle is shared by all instances and is written by
 * Keywords.setTitle.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.util.Logger;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 关键词实体<br/>
 * <br/>
 * 收藏/浏览记录/等一系列关键字的显示形式
 * 
 */
public class Keyword extends JacksonEntity {

    private static final long serialVersionUID = -7634851440768364751L;

    /**
     * 关键词ID
     */
    public String _id;

    /**
     * 关键词名
     */
    public String word;

    /**
     * 上次修改日期，字符串形式<br/>
     * <br/>
     * 用于判断后台是否发生了更新
     */
    public String modifiedString = "";

    /**
     * 上次修改日期
     */
    public Date modified;

    /**
     * 收藏的日期<br/>
     * <br/>
     * date<br/>
     * 只存在于收藏关键词中
     */
    public Date favDate;

    /**
     * 已解析的下载文件地址<br/>
     * <br/>
     * 超链接
     */
    public String url;

    /**
     * 显示的名字
     */
    public String urlTitle;

    /**
     * 关键词是否需要下载
     */
    public boolean download;

    /**
     * 关键词是否循环
     */
    public boolean loop;

    /**
     * 关键词页面
     */
    public KeywordPage[] pages;

    /**
     * 音频<br/>
     * <br/>
     * 可为空
     */

    public String audio = "";

    /**
     * 按钮名称
     */
    public String btnName = "查看相关商品";

    /**
     * 用户关键字互动详细
     */
    public UserKeywordInfo userKeywordInfo;

    /**
     * 关键词封面
     */
    public String pic;

    /**
     * 推荐语
     */
    public String recmMemo = "LOOK示范";
    
    
    /**
     * Bound to the JSON key date and parsed as yyyy-MM-dd HH:mm. An empty value or a parse failure
     * leaves favDate unchanged; a failure is logged.
     */
    @JsonProperty("date")
    public void setFavDate(String date){
        
        if(StringUtils.isNotEmpty(date)){
            
            try {
              this.favDate = DateUtils.parseDate(date, "yyyy-MM-dd HH:mm");
            } catch (ParseException e) {
               Logger.e(Keyword.class, "解析收藏关键字的时间时发生解析错误。date=["
                            +date + "]", e);
            }
        }

    }

    public void setLoop(int loop) {
        // Only 1 means looping; 0, 2 or any other value gives false.
        this.loop = ((loop == 1) ? true : false);
    }

    public void setModified(String modified) {

        // Both fields change only when the value parses as yyyy-MM-dd HH:mm:ss. After a bad value,
        // modifiedString keeps its previous content, "" by default.
        if (StringUtils.isNotBlank(modified)) {
            try {
                this.modified = DateUtils.parseDate(modified,
                        "yyyy-MM-dd HH:mm:ss");
                this.modifiedString = modified;
            } catch (Throwable t) {
                Logger.e(Keyword.class, "解析关键字的modified时发生解析错误。modified=["
                        + modified + "]", t);
            }
        }
    }

    public void setPic(String pic) {

        // A blank value or "0" leaves pic unchanged.
        if (StringUtils.isNotBlank(pic) && !StringUtils.equals("0", pic)) {
            this.pic = pic;
        }
    }

    public void setUrl(String[] url) {

        // Only a three-element array is used: element 1 becomes the link, and element 2 equal to
        // "1" sets download. Element 0 is ignored, and any other length leaves both fields as they
        // were.
        if (url != null && url.length == 3) {
            this.url = url[1];
            this.download = StringUtils.equals("1", url[2]);
        }
    }
    
    

    public static String lastKeywordsTitle = "";
}
