/*
 * Shows one image full-screen in a gesture view, where a tap closes the page and a long press
 * opens an options dialog. On create, the small-image URL from the intent extras is loaded if it
 * is not blank; otherwise the big one is loaded, and isBigImgFlag records which is showing. The
 * dialog can switch to the big image or save the shown bitmap as a JPEG in a background task.
 * savingCount and destroyed are shared by onDestroy and the save tasks, so the bitmap is recycled
 * only once no running save still needs it.
 */
package com.peltevel.apps.taurus.component.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.taurus.util.SaveUtil;
import com.peltevel.apps.taurus.view.ShowGestureView;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.MD5;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <ul>
 * 支持手势的图片显示页面
 * </ul>
 */
public class ShowGestureViewActivity extends BaseBindActivity {
	/** 大图url **/
	private String bigImgUrl;
	/** 小图url。为空时取大图显示。 **/
	private String smallImgUrl;
	/** 长按显示对话框 **/
	private Dialog mDialog = null;

	/**
	 * true:显示的是大图<br/>
	 * false:显示的是小图
	 **/
	private boolean isBigImgFlag;
	/** 手势支持View **/
	private ShowGestureView showGestureView;
	/** 正在进行的保存任务数 **/
	private int savingCount = 0;
	/** 页面是否已销毁 **/
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showGestureView = new ShowGestureView(this);
		showGestureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowGestureViewActivity.this.finish();
			}
		});

		showGestureView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog();
				return true;
			}
		});

		setContentView(showGestureView);

		bigImgUrl = getIntent().getExtras().getString("\u663e\u793a\u5546\u54c1\u5927\u56feurl");
		smallImgUrl = getIntent().getExtras().getString("\u663e\u793a\u5546\u54c1\u5c0f\u56feurl");
		// A blank small URL (null, empty or whitespace) falls back to the big URL, so the page
		// starts in big-image mode and the dialog hides its view-original option.
		if (StringUtils.isNotBlank(smallImgUrl)) {
			isBigImgFlag = false;
			showGestureView.loadBmp(new LoadOwnerAct(this), smallImgUrl);
		} else {
			isBigImgFlag = true;
			showGestureView.loadBmp(new LoadOwnerAct(this), bigImgUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// While a save task is running, its bitmap must stay valid, so recycling is left to that
		// task's onPostExecute, which checks destroyed and the count.
		if (savingCount == 0) {
			BmpUtil.recycleBmp(showGestureView.getBmp());
		}
	}

	/**
	 * <ul>
	 * 保存图片
	 * </ul>
	 * 
	 * @param bitmap 要保存的图片
	 * @param url 图片对应的网络地址
	 */
	public void savePic(final Bitmap bitmap, final String url) {
		// A bitmap that BmpUtil reports as unavailable is dropped with no toast and no task, so
		// savingCount is untouched.
		if (!BmpUtil.bmpAvaliable(bitmap)) {
			return;
		}
		// The file name is the MD5 of the URL plus .jpg, so the same URL always maps to the same
		// name; SaveUtil decides whether that file still needs saving.
		final String filename = MD5.encrypt(url) + ".jpg";
		if (SaveUtil.isNecessarySave2Camera(mContext, filename)) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					File f = new File(SaveUtil.getCameraFile(filename));
					FileOutputStream fo = null;
					try {
						// Opening the stream can throw IOException, which ends in the failure
						// toast; closeQuietly in finally handles a null stream from that path.
						fo = FileUtils.openOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
						fo.flush();
						// 保存后通知媒体库扫描，使图片显示到相册
						MediaScannerConnection.scanFile(TaurusInitializer.getApp(), new String[] { SaveUtil.getCameraFile(filename) }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path, Uri uri) {
										Logger.i("info_out", "Scanned " + path + "\n-> uri=" + uri);
									}
								});
						// Success here means only that the stream opened and flushed without
						// IOException.
						return true;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					} finally {
						IOUtils.closeQuietly(fo);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// This runs on the main thread, as does the increment after execute, so the
					// counter needs no locking; if the page was destroyed mid-save, the last task
					// to finish recycles the bitmap that onDestroy skipped.
					savingCount--;
					if (destroyed && savingCount == 0) {
						BmpUtil.recycleBmp(showGestureView.getBmp());
					}
					Toast.makeText(ShowGestureViewActivity.this, result != null && result ? R.string.pic_save_sucess : R.string.pic_save_fail, Toast.LENGTH_LONG)
							.show();
				};
			}.execute();
			// Counting only tasks actually started keeps onDestroy from recycling a bitmap that a
			// save is still writing.
			savingCount++;
		}
	}

	/**
	 * <ul>
	 * 显示对话框
	 * </ul>
	 */
	public void showDialog() {
		// The dialog is built on demand, and both cancel and dismiss reset mDialog to null. A long
		// press while it is open therefore does nothing, and the next one builds a fresh dialog
		// that reflects the current isBigImgFlag.
		if (mDialog == null) {
			View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_image, null);
			mDialog = DialogUtil.buildCustomViewDialog(mContext, customView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;// 置空后下次长按时重新创建对话框
				}
			});

			TextView sourceImg = (TextView) customView.findViewById(R.id.source_img);
			// When the big image is already showing, the view-original option and its divider line
			// are hidden.
			if (isBigImgFlag) {
				ViewUtil.setViewVisibility(sourceImg, View.GONE);
				ViewUtil.setViewVisibility(customView.findViewById(R.id.line), View.GONE);
			} else {
				sourceImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// The flag is set before loading, so a later save names the file from
						// bigImgUrl.
						isBigImgFlag = true;
						showGestureView.loadBmp(new LoadOwnerAct(ShowGestureViewActivity.this), bigImgUrl);
					}
				});
			}

			customView.findViewById(R.id.save_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// The URL chosen by the flag names the saved file, so the name matches the
					// image currently loaded.
					savePic(showGestureView.getBmp(), isBigImgFlag ? bigImgUrl : smallImgUrl);
				}
			});
			mDialog.show();
		}
	}
}
