/*
 * Binds recommended items into a list, where each row shows a brand, a title and a picture. After
 * binding, a short delayed task checks whether the title wrapped and adjusts the spacing and
 * padding. Pictures come from the inherited mBmpMap cache keyed by item.img. On a miss, the row
 * shows its spinner while loadBitmap downloads, decodes and caches the image, and the result is
 * dropped if the item has left mItemList in the meantime.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BitmapBaseAdapter;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.http.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 适配首页精选商品图片，品牌，商品名
 */
public class RecommendItemsAdapter extends BitmapBaseAdapter {
    private BaseFragment mBf;
    /**
     * Also read by download callbacks to tell whether an item is still listed.
     */
    private ArrayList<Item> mItemList;

    public RecommendItemsAdapter(Context context, BaseFragment fragment, ArrayList<Item> itemList, ListView listView) {
        super(context, listView);
        this.mBf = fragment;
        this.mItemList = itemList;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.homepage_center_content_recommend_products_item, null);
            holder = new ViewHolder();
            holder.recommendItem = (ImageView) convertView.findViewById(R.id.recommend_item_img);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.recommend_item_loading_bar);
            holder.recommendBrand = (TextView) convertView.findViewById(R.id.recommend_products_item_brand);
            holder.recommendDetails = (TextView) convertView.findViewById(R.id.recommend_products_item_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Item item = (Item) getItem(position);
        String brand = item.brand;
        if (brand.length() > 5) {//当品牌名太长时多加一个全角空格
            brand = brand + "　";
        }
        holder.recommendBrand.setText(brand);
        holder.recommendDetails.setText(item.title);
        // Captured as finals for the Runnable; if the row is reused within the delay, the check
        // applies to whatever text it holds by then.
        final TextView viewDetails = holder.recommendDetails;
        final TextView viewBrand = holder.recommendBrand;
        // Line count is known only after the TextView is laid out, so the check runs 10 ms later.
        // Two or more lines get extra line spacing and a top padding on the brand, both scaled by
        // Configs.scale_720; a single line resets both, which also undoes what a recycled row
        // carried.
        holder.recommendDetails.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDetails.getLineCount() > 1) {
                    viewDetails.setLineSpacing(4.0f*Configs.scale_720,1f);
                    viewBrand.setPadding(0, (int) (36.0f*Configs.scale_720),0,0);
                } else {
                    viewDetails.setLineSpacing(0f, 1f);
                    viewBrand.setPadding(0, 0, 0, 0);
                }
            }
        }, 10L);
        //从内存中取图,成功直接设置,不成功从网络获取
        holder.recommendItem.setTag(item.img);
        // These tags let the download callback find this row again, and stop matching once the row
        // shows another item.
        holder.progressBar.setTag(item.img + "_loading_bar_tag");
        Bitmap bmp = mBmpMap.get(item.img);
        if (bmp != null && !bmp.isRecycled()) {
            holder.progressBar.setVisibility(View.GONE);
            holder.recommendItem.setImageBitmap(bmp);
        } else {
            // Unlike the grid adapter, no placeholder is set here, so a reused row keeps its old
            // picture until the download finishes.
            holder.progressBar.setVisibility(View.VISIBLE);
            loadBitmap(position, item);
        }
        return convertView;
    }


    @Override
    protected void loadBitmap(final int position, Object data) {
        final Item item = (Item) data;
        new ImageDownloader(4, item.img).download(mBf, new ImageDownloader.ImageResultHandler() {
            @Override
            public void onResultHandle(byte[] data) {
                // The item may have been removed from mItemList during the download; in that case
                // the result is dropped and no view is touched.
                if (!mItemList.contains(item)) {
                    return;
                }
                final ProgressBar pb = (ProgressBar) mAdapterView.findViewWithTag(item.img + "_loading_bar_tag");
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                Bitmap bitmap = null;
                if (data != null) {
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    // A second check after decoding: a bitmap for an item no longer listed is
                    // recycled instead of being cached.
                    if (!mItemList.contains(item)) {
                        if (bitmap != null) bitmap.recycle();
                        return;
                    }
                    mBmpMap.put(item.img, bitmap);
                }
                // A null bitmap, from no data or undecodable bytes, clears the row's picture.
                ImageView image = (ImageView) mAdapterView.findViewWithTag(item.img);
                if (image != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }

    class ViewHolder {
        ImageView recommendItem;
        TextView recommendBrand;
        TextView recommendDetails;
        ProgressBar progressBar;
    }
}
