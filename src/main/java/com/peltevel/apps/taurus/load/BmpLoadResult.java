/*
 * Pairs the downloaded image bytes, held by LoadResult, with the Bitmap decoded from them;
 * recycleResult releases the parent's result and then the bitmap.
 */
package com.peltevel.apps.taurus.load;

import android.graphics.Bitmap;

import com.peltevel.apps.load.LoadResult;
import com.peltevel.apps.util.graphics.BmpUtil;

public class BmpLoadResult extends LoadResult<byte[]> {
    private Bitmap bmp;

    public BmpLoadResult(byte[] result, Bitmap bmp) {
        super(result);
        this.bmp = bmp;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    @Override
    public void recycleResult() {
        super.recycleResult();

        BmpUtil.recycleBmp(bmp);
    }
}
