/*
 * Sends a web page link to WeChat as a friend or moments message, with an optional thumbnail
 * squeezed under 30 KB of JPEG. shareToWeixin first checks that WeChat is installed and supports
 * the API, then sendByWX builds the request. On success the share is also reported to Umeng, and
 * each failure case shows a toast.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.peltevel.apps.taurus.R;

import java.io.ByteArrayOutputStream;

public class ShareWX {
    private IWXAPI api;
    public Context c;	
	
	public ShareWX(Context context, IWXAPI api) {
    	this.c = context;
    	this.api = api;
    }
	    
    /**
     * Compresses to JPEG at quality 100. If the result is still above 30 KB, it shrinks both sides
     * by the square root of the size ratio and recurses until the image fits. For example, 120 KB
     * gives i = 4, so each side halves and the pixel count quarters. The KB division is integer,
     * so 30,900 bytes yields 30 and is kept.
     */
    private byte[] imageZoom(Bitmap bitmap) {	    	
		//圖片允許最大空間   單位：KB
		double maxSize = 30.00;
		//將bitmap放至數組中，意在bitmap的大小（與實際讀取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();														     
		//將位元組把位換成KB
		double mid = b.length/ 1024;	
		//各畫素之間的比，如果不大於圖片容量不壓縮
		if (mid > maxSize) {	
			double i = mid / maxSize;	
			b = imageZoom(zoomImage(bitmap,bitmap.getWidth() / Math.sqrt(i),        
				bitmap.getHeight() / Math.sqrt(i)));
		}				
		return b;
	}

	private boolean sendByWX(IWXAPI api, String shareContent, Bitmap bitImage,
			boolean isCircle, String title, String url) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;

		WXMediaMessage mediaMessage = new WXMediaMessage(
				webpageObject);
		mediaMessage.title = title;
		mediaMessage.description = shareContent;		
		
		if (bitImage != null) {
			byte[] thumbData = imageZoom(bitImage);
			mediaMessage.thumbData = thumbData;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each request its own transaction tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = mediaMessage;
		// In the WeChat SDK, scene 1 posts to moments and scene 0 sends to a single chat.
		req.scene = (isCircle ? 1 : 0);
		return api.sendReq(req);
	}
	
	public static Bitmap zoomImage(Bitmap bgImage, double newWidth, double newHeight) { 
	    float width = bgImage.getWidth(); 
	    float height = bgImage.getHeight(); 
	    Matrix matrix = new Matrix(); 
	    // Each scale factor is target size over current size, so zoomImage(bmp, 50, 25) on a
	    // 200×100 bitmap scales both sides by 0.25.
	    float scaleWidht = ((float)newWidth / width); 
	    float scaleHeight = ((float)newHeight / height); 
	    matrix.postScale(scaleWidht, scaleHeight); 
	    Bitmap bitmap = Bitmap.createBitmap(bgImage, 0, 0, (int)width,  
	        (int)height, matrix, true); 
	    return bitmap; 
	} 
	
	public void shareToWeixin(String msg, String shareContent, Bitmap bitImage,
		boolean isCircle, String title, String url) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(c, c.getString(R.string.is_not_WXAppInstalled), Toast.LENGTH_SHORT).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(c, c.getString(R.string.is_not_WXAppSupportAPI), Toast.LENGTH_SHORT).show();
		} else if (sendByWX(api, shareContent, bitImage, isCircle, title, url)) {
			// This runs only when sendByWX returns true. msg reaches Umeng here but is never put
			// into the WeChat message.
			UMSocialService mController = UMServiceFactory.getUMSocialService("sugar", RequestType.ANALYTICS);
			UMShareMsg umShareMsg = new UMShareMsg();
			umShareMsg.text = "share to weixin";
			mController.postShareByCustomPlatform(c, null, msg, umShareMsg, null);					
		} else {
			Toast.makeText(c, c.getString(R.string.fail_to_shareWX), Toast.LENGTH_SHORT).show();
		}
	}
	
}
