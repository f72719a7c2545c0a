/*
 * Holds one string, requestParam, in a JacksonEntity subclass.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class SignOrderInfo extends JacksonEntity {
    private static final long serialVersionUID = 5729873759842644371L;

    public String requestParam;
}
