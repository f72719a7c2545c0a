/*
 * Pairs an address with whether it is selected in a list.
 */
package com.peltevel.apps.taurus.entity;

/**
 * 列表项实体
 * 
 */
public class AddressListItem {
    public Address mAddress;
    public boolean isSelected;
}
