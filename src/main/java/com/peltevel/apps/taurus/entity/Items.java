/*
 * Holds a keyword's title and the items linked to it, filtering the incoming list as it is set.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 关键词项目列表实体
 * 
 * 
 */
public class Items extends JacksonEntity {

    private static final long serialVersionUID = -9106116806103929857L;

    /**
     * 名字
     */
    public String title;

    /**
     * 关联的商品列表
     */
    public List<Item> expanded_items;

    /**
     * 总页码数
     */
    public int size = 10;

    /**
     * Bound to the JSON key l. Always builds a fresh list, dropping null entries and items with a
     * blank _id, so [A, null, B with blank id] becomes [A]. A null input gives an empty list.
     */
    @JsonProperty("l")
    public void setListItem(List<Item> items){
        expanded_items = new ArrayList<Item>();
        if (items != null) {
            for (Item item : items) {
                if (item != null) {
                    if (StringUtils.isNotBlank(item._id)) {
                        expanded_items.add(item);
                    }
                }
            }
        }
    }
}
