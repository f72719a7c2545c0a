/*
 * Carries one delivery address: the id is left out when adding and required when editing, and dft
 * equals 1 for the default address.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 地址项
 */
public class Address extends JacksonEntity {

    private static final long serialVersionUID = -4382806963563238620L;

    /**
     * 地址ID<br/>
     * <br/>
     * 新增地址时不填写，修改地址时必填
     */
    public String id;

    /**
     * 收货人
     */
    public String receiver;

    /**
     * 收货地址
     */
    public String address;

    /**
     * 手机号码
     */
    public String phone1;

    /**
     * 固定电话
     */
    public String phone2;

    /**
     * 是否是默认地址<br/>
     * <br/>
     * 1：默认地址<br/>
     * <br/>
     * 其他：非默认地址
     */
    public int dft;

    @Override
    public String toString() {
        // Lists receiver, address and both phones; id and dft are left out.
        return "[receiver=" + receiver + "]" + "[address=" + address + "]" + "[phone1=" + phone1 + "]"
                + "[phone2=" + phone2 + "]";
    }

}
