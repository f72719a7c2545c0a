/*
 * Holds the server's reply to saving a new address: the new address id and a flag that equals 1
 * only on success.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 新增地址返回对像
 * 
 */
public class AddedAddress extends JacksonEntity {

    private static final long serialVersionUID = 4301648880222624287L;

    /**
     * 返回地址ID
     */
    public String id;

    /**
     * 是否新增成功<br/>
     * <br/>
     * 1：地址保存成功<br/>
     * <br/>
     * 其他：地址保存失败
     */
    public int added;

}
