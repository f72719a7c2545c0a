/*
 * Configures a selected-brand fragment with a fixed page path, an hourly timestamp query value,
 * and the given brand as its parameter.
 */
package com.peltevel.apps.taurus.ui.fragment;

import com.peltevel.apps.taurus.entity.Pages;

/**
 * Integer division makes ts step once per hour; for example, 7,199,999 ms gives 1 and 7,200,000 ms
 * gives 2.
 */
public class BrandItemsFragment extends SelectedBrandFragment {

    /**
     * Fragment显示页面
     * 页面主要作用：显示精选品牌商品列表
     *
     * @param brand 品牌ID
     */
    public BrandItemsFragment(String brand) {
        // ts 按小时取整，同一小时内页面地址不变
        super("/m/taurus/brand_items.html?ts=" + System.currentTimeMillis() / 3600000L, Pages.精选品牌商品列表
                , new String[]{"brand", brand});
    }
}
