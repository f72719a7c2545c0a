/*
 * Holds the address list together with the id of the default address.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;

/**
 * 地址列表
 * 
 */
public class Addresses extends JacksonEntity {

    private static final long serialVersionUID = -1648467506680753857L;

    /**
     * 默认地址id
     */
    public String dft;

    /**
     * 地址列表
     */
    public Address[] addresses;

    /**
     * Bound to the JSON key a. When the key is present with a null value, an empty array is
     * stored, so callers can iterate without a null check.
     */
    @JsonProperty("a")
    public void setAddresses(Address[] addresses) {
        if (addresses == null) {
            this.addresses = new Address[0];
        } else {
            this.addresses = addresses;
        }
    }

}
