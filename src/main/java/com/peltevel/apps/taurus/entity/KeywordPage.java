/*
 * Describes one page of a keyword. Its setters ignore blank values and, for image fields, the
 * placeholder "0", so the field defaults are kept.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 关键词页面详细（将分页逻辑合并在此）
 * 
 */
public class KeywordPage extends JacksonEntity {

    private static final long serialVersionUID = 3507771711979524638L;

    /**
     * 图片地址（图片为空时用0）
     */
    public String pic;

    /**
     * 显示文字
     */
    public String text = "";

    /**
     * 当前页码
     */
    public String pageNum = "";

    /**
     * 左下角页面图标地址（图片为空时用0）
     */
    public String pageIcon = "";

    /**
     * 文字框图片地址
     */
    public String textBg = "";

    /**
     * 布局（0：图片全屏布局，1：text背景透明布局）
     */
    public int layout = 0;

    /**
     * pic has no default, so a blank or "0" value leaves it null unless it was set before.
     */
    public void setPic(String pic) {
        if (StringUtils.isNotBlank(pic) && !StringUtils.equals("0", pic)) {
            this.pic = pic;
        }
    }

    /**
     * 去左右空白
     * 
     * @param text
     */
    public void setText(String text) {
        // Only non-blank text is stored, trimmed: "  Hi " becomes "Hi", while a blank value keeps
        // the earlier text.
        if (StringUtils.isNotBlank(text)) {
            this.text = StringUtils.trimToEmpty(text);
        }
    }

    public void setPageNum(String pageNum) {
        if (StringUtils.isNotBlank(pageNum)) {
            this.pageNum = pageNum;
        }
    }

    public void setPageIcon(String pageIcon) {
        // Blank or "0" keeps the empty default.
        if (StringUtils.isNotBlank(pageIcon) && !StringUtils.equals("0", pageIcon)) {
            this.pageIcon = pageIcon;
        }
    }

    public void setTextBg(String textBg) {
        if (StringUtils.isNotBlank(textBg) && !StringUtils.equals("0", textBg)) {
            this.textBg = textBg;
        }
    }

}
