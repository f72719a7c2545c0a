/*
 * Reports loading as allowed only while its BaseFragment is non-null and its ismDestroyViewFlag is
 * false.
 */
package com.peltevel.apps.taurus.load;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.load.ILoadOwner;

/**
 *
 * description : 数据需要加载的传入界面
 */

public class LoadOwnerBF implements ILoadOwner {
    private BaseFragment owner;

    public LoadOwnerBF(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean canLoad() {
        return owner != null && !owner.ismDestroyViewFlag() ;
    }
}
