/*
 * Turns an item link into an ItemWebActivity launch: URL query parameters fill an Item, the
 * subclass hook adds extras, and both go into the intent.
 */
package com.peltevel.apps.taurus.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.entity.Item;

import java.util.Map;

public abstract class ViewItemJump {

    /**
     * Must be an Activity, because jumpToItemDetail casts it to start the screen.
     */
    private Context mContext = null;

    public ViewItemJump(Context activity){
        mContext = activity;
    }

    /**
     * Runs after the Item is filled; returning null adds no extras.
     */
    protected abstract Map<String,Object> beforeJumpToItemDetail(Item item);
    public void jumpToItemDetail(String url) {
        Map<String, Object> params = HttpUtil.getParamsFromUrl(url, false);

        Item item = new Item();
        item._id = (String) params.get("id");
        item.brand = (String) params.get("brand");
        item.title = (String) params.get("title");
        // An absent canBuy keeps the Item default; "1" gives 1, while "yes" throws
        // NumberFormatException.
        Object itemCanBuyObj = params.get("canBuy");
        if (itemCanBuyObj != null)
            item.canBuy = Integer.parseInt(itemCanBuyObj.toString());
        item.price = (String) params.get("price");

        Map<String,Object> intentExtras = beforeJumpToItemDetail(item);

        Intent intent = new Intent();
        intent.setClass(mContext, ItemWebActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("参数名_商品id", item._id);
        bundle.putInt("参数名_商品页面展现模式", 0);
        // Extras are added after the fixed id and mode entries, so a key with the same name
        // replaces them; Integers go in as ints, nulls as empty strings, and everything else as
        // its toString text.
        if(intentExtras != null) {
            for (String key : intentExtras.keySet()) {
                Object o = intentExtras.get(key);
                if(o == null)
                    o = "";
                if(o instanceof Integer){
                    bundle.putInt(key, (Integer)o);
                } else {
                    bundle.putString(key, o.toString());
                }
            }
        }
        intent.putExtras(bundle);
        ((Activity)mContext).startActivity(intent);
    }

}
