/*
 * Checks an order off the main thread with ServerHelper.checkOrder for the given item ids and
 * address, then on the UI thread fills a confirmation dialog with the item's brand, title,
 * whole-number price, order id and a downloaded image. Each of the two buttons sets result code
 * 1000 on the hosting ConfirmOrderActivity with a "return_key" extra naming the chosen
 * destination, dismisses the dialog, finishes the activity and records a tracking event. The
 * context passed in must be a ConfirmOrderActivity, because it is cast to one throughout.
 */
package com.peltevel.apps.taurus.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.ConfirmOrderActivity;
import com.peltevel.apps.taurus.util.DialogUtil;

import org.apache.commons.lang3.StringUtils;

public class ConfirmOrderDialogTask extends AsyncTask<Void, Void, Order> {
    private String[] itemid;
    private Address address;
    private Context mContext;
    private Item item;
    private Dialog dialog;

    public ConfirmOrderDialogTask(String[] itemIds, Address address, Context context, Item item){
        this.itemid = itemIds;
        this.address = address;
        this.mContext = context;
        this.item = item;
    }

    @Override
    protected Order doInBackground(Void... params) {
        // Runs on a worker thread; the returned Order is handed to onPostExecute on the UI thread.
        return ServerHelper.checkOrder(itemid, address);
    }

    /**
     * Returns null until onPostExecute has built the dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected void onPostExecute(Order orderResult) {

        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_order, null);
        TextView brandName = ((TextView)(dialogView.findViewById(R.id.brand_name)));
        brandName.setText(item.brand.toString());
        brandName.getPaint().setFakeBoldText(true);
        ((TextView)dialogView.findViewById(R.id.brand_details)).setText(item.title);
        // Strips the currency sign before parsing, so "￥199.9" becomes 199.9.
        double delPrice = Double.parseDouble(StringUtils.replace(item.price,"￥",""));
        // Flooring drops the fraction for display, so 199.9 is shown as "￥199".
        int goodPrice = (int)Math.floor(delPrice);
        TextView rmb = ((TextView)dialogView.findViewById(R.id.brand_price));
        rmb.setText("￥" + goodPrice);
        final String oid = orderResult.oid;
        ((TextView)dialogView.findViewById(R.id.order_number)).setText(oid);
        ImageDownloader imageDownloader = new ImageDownloader(3, item.img);
        imageDownloader.download(null, new ImageDownloader.ImageResultHandler() {
            @Override
            public void onResultHandle(byte[] data) {
                // If the download yields no data or bytes that do not decode, the image view keeps
                // its layout default.
                if(data != null){
                    Bitmap imgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if(imgBitmap != null){
                        ((ImageView) dialogView.findViewById(R.id.confirm_order_img)).setImageBitmap(imgBitmap);
                    }
                }
            }
        });

        ((Button)dialogView.findViewById(R.id.return_homepage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller tells the two buttons apart only by this extra value, because both
                // use result code 1000.
                intent.putExtra("return_key", "return_value_home_page");
                ((ConfirmOrderActivity)mContext).setResult(1000, intent);
                dialog.dismiss();


                ((ConfirmOrderActivity)mContext).finish();
                TrackHelper.track(mContext, TaurusTrackEvent._65_在下单成功页面点击去首页, item._id);
            }
        });
        ((Button)dialogView.findViewById(R.id.check_order)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("return_key", "return_value_query_order");
                ((ConfirmOrderActivity)mContext).setResult(1000, intent);
                dialog.dismiss();
                ((ConfirmOrderActivity)mContext).finish();
                TrackHelper.track(mContext, TaurusTrackEvent._66_在下单成功页面点击查看订单, item._id);

            }
        });
        // Skips building and showing the dialog when the activity is already closing, so no window
        // is attached to a finishing activity.
        if (((ConfirmOrderActivity)mContext).isFinishing()) {
            return;
        }
        dialog = DialogUtil.buildCustomViewDialog(mContext, dialogView);
        // Back presses cannot dismiss the dialog, so the user has to leave through one of the two
        // buttons.
        dialog.setCancelable(false);

        dialog.show();
    }
}
