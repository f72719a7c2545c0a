/*
 * Reports loading as allowed only while its Activity is non-null and not finishing.
 */
package com.peltevel.apps.taurus.load;

import android.app.Activity;

import com.peltevel.apps.load.ILoadOwner;

/**
 * package_name : com.peltevel.apps.taurus.load
 * description : 数据需要加载的传入界面
 */

public class LoadOwnerAct implements ILoadOwner {
    private Activity ctx;

    public LoadOwnerAct(Activity ctx) {
        this.ctx = ctx;
    }
    @Override
    public boolean canLoad() {
        return ctx != null && !ctx.isFinishing();
    }
}
