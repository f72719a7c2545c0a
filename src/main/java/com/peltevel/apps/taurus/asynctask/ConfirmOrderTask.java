/*
 * Checks an order on the server and, for payment types 2 and 4, fetches the matching payment
 * parameters by the order's oid. It then hands a PayOrder to the Handler on the main thread.
 */
package com.peltevel.apps.taurus.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.AliPaySignOrderInfo;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.PayOrder;
import com.peltevel.apps.taurus.entity.WXPayReq;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.Logger;

/**
 * 确认订单时核对订单详情
 */
public class ConfirmOrderTask extends AsyncTask<Void, Void, PayOrder> {

    private String[] itemid;
    private Address address;
    private int payType;
    private String cids;
    private Handler handler;
    private int what = 0;
    /**
     * These fields keep the last fetched payment data; the same objects are also copied into the
     * PayOrder that gets sent.
     */
    private AliPaySignOrderInfo signOrderInfo;
    private WXPayReq wxPayReq;

    public ConfirmOrderTask(String[] itemid, Address address, int payType, String cids, Handler handler, int what) {
        this.itemid = itemid;
        this.address = address;
        this.payType = payType;
        this.cids = cids;
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected PayOrder doInBackground(Void... params) {
        // Pay type 4 is sent to the order check as "3"; any other type is sent as its decimal
        // string, e.g. 2 becomes "2".
        Order order = ServerHelper.checkOrder(itemid, address, payType == 4 ? "3" : String.valueOf(payType), cids);
        PayOrder payOrder = new PayOrder();
        payOrder.order = order;

        // A null order leads to a null PayOrder message. An unsuccessful order yields a PayOrder
        // holding only the order, with no payment data.
        if (order == null) {
            payOrder = null;
        } else if (order.is_success) {
            // Type 2 fills signOrderInfo and type 4 fills wxPayReq; if that server call returns
            // null the field stays null, so the receiver must check it before paying.
            switch (payType) {
                case 2:
                    signOrderInfo = ServerHelper.getAlipaySignParam(order.oid);
                    if (signOrderInfo != null) {
                        payOrder.signOrderInfo = signOrderInfo;
                        Logger.d(ConfirmOrderTask.class, "支付宝签名参数======" + signOrderInfo.requestParam);
                    }
                    break;
                case 4:
                    wxPayReq = ServerHelper.getWXPayReq(order.oid);
                    if (wxPayReq != null) {
                        payOrder.wxPayReq = wxPayReq;
                        Logger.d(ConfirmOrderTask.class, "微信请求实体appId======" + wxPayReq.appid);
                    }
                    break;
                default:
                    break;
            }
        }

        return payOrder;
    }

    @Override
    protected void onPostExecute(PayOrder payOrder) {
        if (handler != null) {
            Message msg = Message.obtain(null, what, payOrder);
            handler.sendMessage(msg);
        }
    }
}
