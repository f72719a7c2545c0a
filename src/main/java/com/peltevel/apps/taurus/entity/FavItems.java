/*
 * Holds one page of favourited items with the counts of items seen and in total.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 收藏中心项目列表实体
 * 
 * 
 */
public class FavItems extends JacksonEntity {

    private static final long serialVersionUID = -3200308047109583082L;

    /**
     * 收藏的商品列表
     */
    public Item[] l;

    /**
     * 已展示数量
     */
    public int seen;

    /**
     * 总个数
     */
    public int total;

    /**
     * 总页码数
     */
    public int size = 10;

    @Override
    public String toString() {
        // Items are joined by commas via their toString and closed with a semicolon, e.g.
        // "A,B;[seen=2][total=5]". A null list prints only the counts.
        StringBuffer sb = new StringBuffer();
        if (l != null) {
            sb.append(StringUtils.join(l, ',')).append(';');
        }
        sb.append("[seen=").append(seen).append("][total=").append(total).append("]");
        return sb.toString();
    }

}
