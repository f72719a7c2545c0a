/*
 * Builds, signs and submits payment orders to the AliPay SDK. The five-argument pay assembles a
 * quoted key=value order string with a generated trade number, signs it with Rsa and Keys.PRIVATE,
 * and appends the signature and sign type. It then passes the result to the three-argument pay,
 * which runs the SDK call on a single background thread, so payments run one at a time off the
 * caller's thread. The outcome is posted to the handler as an RQF_PAY message carrying a Result.
 */
package com.peltevel.apps.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlipayManager {
	
	public static final int RQF_PAY = 1;
	public static final int RQF_LOGIN = 2;
	private static AlipayManager mInstance;
	private static final byte[] ALIPAY_LOCK = new byte[0];
	private final Executor mAlipayExecutor = Executors.newSingleThreadExecutor();

	private AlipayManager () {
	}
	
	private final String generateNewOrderInfo(String orderSpec, String orderBody, String orderPrice) {
        // Each segment closes the previous value's quote before opening the next key, and the
        // final append closes the last one.
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("partner=\"").append(Keys.DEFAULT_PARTNER);
        orderInfo.append("\"&out_trade_no=\"").append(generateOutTradeNo());
        orderInfo.append("\"&subject=\"").append(orderSpec);
        orderInfo.append("\"&body=\"").append(orderBody);
        orderInfo.append("\"&total_fee=\"").append(orderPrice);
        orderInfo.append("\"&notify_url=\"").append(URLEncoder.encode("http://notify.example/index.jsp"));
        orderInfo.append("\"&service=\"mobile.securitypay.pay");
        orderInfo.append("\"&_input_charset=\"UTF-8");
        orderInfo.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com"));
        orderInfo.append("\"&payment_type=\"1");
        orderInfo.append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER);
        orderInfo.append("\"&it_b_pay=\"1d");
        orderInfo.append("\"");
        return new String(orderInfo);
	}
	
	private final String generateOutTradeNo() {
		SimpleDateFormat dateformat = new SimpleDateFormat("MMddHHmmss");
		String date = dateformat.format(new Date());
		Random random = new Random();
		int rand = random.nextInt();
		String strReq = date + rand;
		// The number is the ten timestamp digits followed by the random int's text, cut to 15
		// characters: rand 123456789 gives the timestamp followed by 12345, and a negative int
		// contributes its minus sign.
		strReq = strReq.substring(0, 15);
		return strReq;
	}
	
	private final String generateSignOrderInfo(String orderSpec, String orderBody, String orderPrice) {
		String orderInfo = generateNewOrderInfo(orderSpec, orderBody, orderPrice);
		// The signature covers only the unsigned string; sign and sign_type are appended after it
		// and are not part of the signed text.
		String sign = Rsa.sign(orderInfo, Keys.PRIVATE);
		sign = URLEncoder.encode(sign);
		orderInfo += "&sign=\"" + sign + "\"&" + getSignType();
		return orderInfo;
	}
	
	public static final AlipayManager getInstatnce() {
		if (mInstance == null) {
			synchronized (ALIPAY_LOCK) {
				if (mInstance == null) {
					mInstance = new AlipayManager();
				}
			}
		}
		return mInstance;
	}
	
	private final String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	public final void pay(final Activity context, final Handler handler, final String orderInfo) {
		// With no handler there is nowhere to report the result, so nothing is submitted.
		if (handler == null) {
			return ;
		}
		mAlipayExecutor.execute(new Runnable() {
			@Override
			public void run() {
				AliPay alipay = new AliPay(context, handler);
				String result = alipay.pay(orderInfo);
				Message msg = handler.obtainMessage(RQF_PAY, new Result(result));
				handler.sendMessage(msg);
			}
		});
	}
	
	public final void pay(Activity activity, Handler handler, String orderSpec, String orderBody, String orderPrice) {
		String orderInfo = generateSignOrderInfo(orderSpec, orderBody, orderPrice);
		pay(activity, handler, orderInfo);
	}
}
