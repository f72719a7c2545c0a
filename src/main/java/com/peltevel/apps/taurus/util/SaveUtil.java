/*
 * Builds the camera file path and, before saving, checks that the SD card is mounted and the file
 * is not already there, toasting the reason when saving should be skipped.
 */
package com.peltevel.apps.taurus.util;

import android.content.Context;
import android.widget.Toast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.util.SystemUtil;

import java.io.File;

public class SaveUtil {

	/**
	 * 正在保存的文件路径
	 */
	public static final String getCameraFile(String fileName){
		// The name is appended with no separator, so any separator has to come from CAMERA_DIR or
		// fileName.
		return Constants.CAMERA_DIR + fileName;
	}

	/**
	 * 判断是否需要保存至camera
	 */
	public static final boolean isNecessarySave2Camera(Context ctx, String fileName){
		// Returns true only when the card is mounted and no file exists at that path.
		if(!SystemUtil.checkSDCardMounted()){
			Toast.makeText(ctx, R.string.toast_msg_no_sd_card, Toast.LENGTH_SHORT).show();
			return false;
		} else if(new File(getCameraFile(fileName)).exists()){
			Toast.makeText(ctx,R.string.pic_saved_camera,Toast.LENGTH_SHORT).show();
			return false;
		} else{
			return true;
		}
	}
}
