/*
 * Builds a signed Alipay order string and runs the SDK payment call off the calling thread, then
 * posts the outcome to a caller-supplied Handler. The five-argument pay builds the order fields
 * and signs them with Rsa using the merchant private key. It appends the URL-encoded signature and
 * the sign type, then hands the string to the three-argument pay. That method queues the AliPay
 * call on one shared single-thread executor, so payments run one at a time in the order they were
 * submitted.
 */
package com.peltevel.apps.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.peltevel.apps.util.Logger;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlipayManager {

	public static final int RQF_PAY = 1;
	public static final int RQF_LOGIN = 2;

	private final Executor mAlipayExecutor;

	private static AlipayManager mInstance = null;
	/**
	 * A zero-length array used only as the monitor while the instance is created.
	 */
	private final static byte[] ALIPAY_LOCK = new byte[0];

	private AlipayManager() {
		this.mAlipayExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Fields are joined with & and each value is wrapped in double quotes. The title, description
	 * and fee are inserted as given, without encoding.
	 */
	private final String generateNewOrderInfo(final String goodsTitle, final String goodsDesc, final String productTotalFee) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER).append("\"");
		sb.append("&out_trade_no=\"").append(generateOutTradeNo()).append("\"");
		sb.append("&subject=\"").append(goodsTitle).append("\"");
		sb.append("&body=\"").append(goodsDesc).append("\"");
		sb.append("&total_fee=\"").append(productTotalFee).append("\"");
		sb.append("&notify_url=\"").append(URLEncoder.encode("http://notify.example/index.jsp")).append("\"");
		// From here some literals open a quote that the next append closes, so every value still
		// ends up quoted.
		sb.append("&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com")).append("\"");
		sb.append("&payment_type=\"1");
		sb.append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER).append("\"");
		sb.append("&it_b_pay=\"1d");
		sb.append("\"");
		String newOrderInfo = new String(sb);
		return newOrderInfo;
	}

	private final String generateOutTradeNo() {
		final String format = "MMddHHmmss";
		SimpleDateFormat tempFormat = new SimpleDateFormat(format);
		String outTradeNo = tempFormat.format(new Date());
		// The ten-character timestamp is followed by the random int, which may carry a minus sign.
		// Only the first 15 characters are kept, so a random value of -12345678 contributes just
		// -1234.
		outTradeNo = outTradeNo + new Random().nextInt();
		outTradeNo = outTradeNo.substring(0, 15);
		Logger.d(getClass(), "outTradeNo: " + outTradeNo);
		return outTradeNo;
	}

	private final String generateSignOrderInfo(final String goodsTitle, final String goodsDesc, final String productTotalFee) {
		String orderInfo = generateNewOrderInfo(goodsTitle, goodsDesc, productTotalFee);
		final String signature = Rsa.sign(orderInfo, Keys.PRIVATE);
		StringBuilder sb = new StringBuilder(orderInfo);
		// Only orderInfo is signed. The URL-encoded signature and the sign_type field are appended
		// after it.
		sb.append("&sign=\"").append(URLEncoder.encode(signature)).append("\"&").append(getSignType());
		return new String(sb);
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

	/**
	 * 调用外部支付宝控件进行交易。
	 * 
	 * @param handler
	 *            自定义处理API结果的handler。
	 * @param orderInfo
	 *            订单信息。
	 */
	public final void pay(final Activity context, final Handler handler, final String orderInfo) {
		// With a null handler nothing is queued, since the result would have nowhere to go.
		if (null != handler) {
			mAlipayExecutor.execute(new Runnable() {
				public void run() {
					AliPay pay = new AliPay(context, handler);
					final String result = pay.pay(orderInfo);
					// what is 1, the value of RQF_PAY, and obj wraps the SDK's raw response string
					// in a Result.
					Message message = handler.obtainMessage(1, new Result(result));
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * 提供参数，生成订单并提交交易处理。
	 * 
	 * @param handler
	 *            自定义处理API结果的handler。
	 * @param goodsTitle
	 *            订单的标题。
	 * @param goodsDesc
	 *            订单的描述信息。
	 * @param productTotalFee
	 *            订单金额。
	 */
	public final void pay(final Activity context, final Handler handler, final String goodsTitle, final String goodsDesc, final String productTotalFee) {
		String orderInfo = generateSignOrderInfo(goodsTitle, goodsDesc, productTotalFee);
		pay(context, handler, orderInfo);
	}
}
