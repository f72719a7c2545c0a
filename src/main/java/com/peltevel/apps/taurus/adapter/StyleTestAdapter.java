/*
 * Fills a grid with images decoded from drawable resource ids. getView binds each cell from the
 * mBitmapMap cache keyed by id, and on a miss it starts an asynchronous decode through
 * DrawableResDecoder and shows no image meanwhile. The decoded result is cached and set on the
 * cell found by its id tag. recycleBitmap frees every cached bitmap and empties the cache, after
 * which later binds decode again.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.util.DrawableResDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleTestAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Resources mResources;
    private List<Integer> mList;
    private Map<Integer,Bitmap> mBitmapMap;
    /**
     * Layout inflated for each cell; it must contain img_test and broad, both looked up in
     * getView.
     */
    private int layoutId;
    private GridView mGridView;
    private BaseFragment mFragment;


    public StyleTestAdapter(Context context, List<Integer> list, int layoutId,BaseFragment fragment,GridView gridView) {
        this.mInflater = LayoutInflater.from(context);
        this.mResources = context.getResources();
        this.mList = list;
        this.layoutId = layoutId;
        this.mGridView = gridView;
        this.mFragment = fragment;
        mBitmapMap = new HashMap<Integer,Bitmap>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(layoutId, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img_test);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // broad is looked up on every bind instead of being kept in the holder, and is hidden each
        // time.
        View blurMask = convertView.findViewById(R.id.broad);
        blurMask.setVisibility(View.GONE);
        // The tag is the resource id so the decode callback can find this cell; a reused cell gets
        // the new id, so a late result for the old id no longer finds it.
        holder.image.setTag(mList.get(position));
        Bitmap decodedBitmap = mBitmapMap.get(mList.get(position));
        int obj = (Integer) getItem(position);

        // Ids of zero or below are never decoded. With no cached bitmap the cell gets null, which
        // clears any image a reused cell still shows.
        if (obj > 0 && decodedBitmap == null) {
            decodeDrawable(obj);
        }
        holder.image.setImageBitmap(decodedBitmap);
        return convertView;
    }

    private void decodeDrawable(final Integer imageId){
        DrawableResDecoder.decodeDrawableRes(mFragment, mResources, imageId.intValue(), new DrawableResDecoder.OnBitmapResultHandler() {
            @Override
            public void onPostDoInBackground(final Bitmap decodedBitmap) {

            }

            @Override
            public void onPostExecute(Bitmap decodedBitmap) {
                // A failed decode caches nothing, so the next bind of that id decodes again.
                if (decodedBitmap != null) {
                    ImageView img = (ImageView) mGridView.findViewWithTag(imageId);
                    if(img != null){
                        img.setImageBitmap(decodedBitmap);
                    }
                    mBitmapMap.put(imageId,decodedBitmap);
                }
            }
        });
    }

    /**
     * Each live bitmap is recycled before the map is cleared; recycled bitmaps can no longer be
     * drawn, so cells still showing them need to be rebound.
     */
    public void recycleBitmap(){
        if(!mBitmapMap.isEmpty()){
            for(Map.Entry<Integer,Bitmap> entry : mBitmapMap.entrySet()){
                Bitmap bitmap = entry.getValue();
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            mBitmapMap.clear();
        }
    }

    class ViewHolder {
        ImageView image;
    }
}
