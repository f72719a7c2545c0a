/*
 * Binds favourite or similar-product items into a grid, where each cell shows the brand, a
 * whole-number price and a picture. Pictures come from the inherited mBmpMap cache keyed by
 * item.img. On a miss, the cell shows a placeholder and a spinner while loadBitmap downloads,
 * decodes and caches the image, then finds the cell again by its tag. recycleItem removes an item
 * and frees its cached picture.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BitmapBaseAdapter;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.http.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 收藏夹和相似产品适配器
 */
public class CollectionsOrSimilarAdapter extends BitmapBaseAdapter {

    /**
     * Held by reference; recycleItem edits whichever list it is given, so getCount sees the change
     * only when that is this same list.
     */
    private List<Item> mItemList;
    /**
     * Passed to ImageDownloader.download with each image request.
     */
    private BaseFragment mBf;


    public CollectionsOrSimilarAdapter(Context context, BaseFragment fragment, GridView gridView, List<Item> mItemList) {
        super(context, gridView);
        this.mBf = fragment;
        this.mItemList = mItemList;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Item getItem(int position) {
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
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_about_collections_or_similar, null);
            holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.item_collections_or_similar_img_container);
            holder.image = (ImageView) convertView.findViewById(R.id.item_collections_or_similar_img);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.item_collections_loading_bar);
            holder.name = (TextView) convertView.findViewById(R.id.item_collections_or_similar_brand);
            holder.price = (TextView) convertView.findViewById(R.id.item_collections_or_similar_price);
            convertView.setTag(holder);
            // Set once per inflated view, because recycled views keep it.
            holder.name.setMaxEms(5);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebound on every call because a recycled view may now show another
        // position.
        onConvertViewItemClick(holder.imageContainer, position);
        onConvertViewItemLongClick(holder.imageContainer, position);

        final Item item = getItem(position);
        //---显示品牌名和价格
        String brand = item.brand;
        if (brand != null) {
            int index = brand.length();
            // Scans from the end, and for every Han character (U+4E00 to U+9FA5) in a brand longer
            // than six characters it appends one full-width space; a seven-character brand with
            // three Han characters gains three spaces. The index starts from the length before any
            // append, so only the original characters are checked.
            while (--index >= 0) {
                if (Pattern.matches("[\u4E00-\u9FA5]", brand.substring(index, index + 1))) {
                    if (brand.length() > 6) {//当品牌名太长时多加一个全角空格
                        brand += "　";
                    }
                }
            }
        }
        // trimToEmpty also turns a null brand into an empty string.
        holder.name.setText(StringUtils.trimToEmpty(brand));//去掉前后空字符
        if (item.price != null) {
            // The "￥" is removed, then the value is parsed and truncated, so "￥199.9" shows as
            // ￥199. Text that does not parse is shown as it is.
            try {
                int price = (int) (Double.parseDouble(StringUtils.replace(item.price, "￥", "")));
                holder.price.setText("￥" + price);
            } catch (NumberFormatException e) {
                holder.price.setText(item.price);
            }
        } else {
            // Clears the text so a recycled view does not keep the previous item's price.
            holder.price.setText("");
        }
        //从内存中取图,若取不到图片则从网上获取图片
        holder.image.setTag(item.img);
        // These tags tie the views to this item's image. The download callback finds them with
        // findViewWithTag, and once the cell is reused for another item the tags change, so a late
        // result is not painted on it.
        holder.pb.setTag(item.img + "_loading_bar_tag");
        Bitmap bmp = mBmpMap.get(item.img);
        // A recycled bitmap cannot be drawn, so it is handled like a miss and downloaded again.
        if (bmp != null && !bmp.isRecycled()) {
            holder.pb.setVisibility(View.GONE);
            holder.image.setImageBitmap(bmp);
        } else {
            holder.pb.setVisibility(View.VISIBLE);
            // The placeholder replaces whatever picture a reused cell still shows.
            holder.image.setImageResource(R.drawable.default_img1);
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
                // The views are looked up again because the cell passed to getView may have been
                // reused since the request started.
                final ProgressBar pb = (ProgressBar) mAdapterView.findViewWithTag(item.img + "_loading_bar_tag");
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                Bitmap bitmap = null;
                // On null data the spinner is still hidden, the image is set to null and nothing
                // is cached, so a later bind tries the download again.
                if (data != null) {
                    // Bytes that do not decode give a null bitmap, which is stored under item.img
                    // and read back in getView as a miss.
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    mBmpMap.put(item.img, bitmap);
                }
                ImageView image = (ImageView) mAdapterView.findViewWithTag(item.img);
                if (image != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Removes the item at position from the given list, refreshes the grid, then frees and drops
     * the cached bitmap whose key equals that item's img. At most one entry is removed, and the
     * break ends the loop right after the map changes, so iteration never goes on over it.
     */
    public void recycleItem(List<Item> itemList, int position) {
        Item item = itemList.get(position);
        itemList.remove(position);
        notifyDataSetChanged();
        //删除对应的内存中的缓存bitmap
        for (Map.Entry<String, Bitmap> entry : mBmpMap.entrySet()) {
            if (StringUtils.equals(item.img, entry.getKey())) {
                recycleBitmap(entry);
                mBmpMap.remove(entry.getKey());
                break;
            }
        }
    }

    class ViewHolder {
        RelativeLayout imageContainer;
        ImageView image;
        ProgressBar pb;
        TextView name;
        TextView price;
    }
}
