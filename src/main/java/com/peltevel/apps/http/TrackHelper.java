/*
 * Records user-action events. track logs each event, shows it as a toast in debug builds, sends it
 * to Umeng and TalkingData, and queues it for in-house storage when its id is nonzero. A static
 * initializer starts two threads when the class loads. SaveEvents drains the queue into
 * EventDataHelper and starts an upload when addTrackEvent asks for one. UploadEventsDaemon starts
 * an upload every five minutes. Both starters must claim the uploadInProgress flag through
 * tryStartUpload first, so neither launches a second UploadEvents thread while the flag is held.
 */
package com.peltevel.apps.http;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.peltevel.apps.AppException;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.entity.TrackEventEntity;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.util.EventDataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class TrackHelper {
	private static final TrackHelper instance = new TrackHelper();
	private static volatile boolean uploadInProgress = false;

	/**
	 * Check-and-set runs under the class lock, so when two threads call at once only one gets
	 * true. The caller that gets true must start UploadEvents, whose finally clears the flag.
	 */
	private static synchronized boolean tryStartUpload() {
		if (uploadInProgress) {
			return false;
		}
		uploadInProgress = true;
		return true;
	}
	/**
	 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
	 */
	private static final int SUGARLADY_TRACK_EVENT_UPLOAD_INTERVAL = 1000 * 60 * 5;
	static {
		// Runs once, on first use of TrackHelper. Inner-class threads need an enclosing instance,
		// hence instance.new.
		instance.new UploadEventsDaemon().start();
		instance.new SaveEvents().start();
	}

	public static void track(Context context, TrackEvent e, Object... args) {
		if (e != null) {
			// For page-jump events, each TrackPages argument is logged and then replaced in place
			// by its pageId. Both the analytics calls and the queued entity therefore see the id,
			// not the object.
			if (e == TrackEvent._999_页面跳转) {// 页面
				for (int i = 0; i < args.length; i++) {
					if (args[i] instanceof TrackPages) {
						Logger.d(TrackHelper.class, "页面编号："
								+ ((TrackPages) args[i]).pageId + ",页面名称："
								+ ((TrackPages) args[i]).pageName.toString());
						args[i] = ((TrackPages) args[i]).pageId;
					}
				}
			}

			/*
			 * 数据统计
			 */
			Logger.d(TrackHelper.class, "事件：" + e.id + "," + e.event + ",["
					+ StringUtils.join(args, ",") + "]");

			if (Env.isDebug()) {
				ToastUtil
						.showToast(
								context,
								"事件：" + e.id + "," + e.event + ",["
										+ StringUtils.join(args, ",") + "]",
								1);
			}

			if (StringUtils.isNotEmpty(e.event)) {
				// Arguments are sent only when the event is flagged to carry them; otherwise, or
				// when there are no arguments, the bare event name is sent.
				if (args != null && args.length != 0 && e.友盟和TD事件有参数) {
					if (args.length == 1) {
						// A null single argument returns at once, so the event also never reaches
						// the in-house queue below.
						if (args[0] == null) {
							return;
						}
						/*
						 * 友盟(Umeng)
						 */
						MobclickAgent.onEvent(context, e.event,
								args[0].toString());

						/*
						 * TalkingData
						 */
						TCAgent.onEvent(context, e.event, args[0].toString());
					} else {
						// With several arguments only a null first one aborts. Other nulls are
						// left out of the map: args {"a", null, "c"} gives {arg0=a, arg2=c}.
						// TalkingData gets args[0] as its label plus that map.
						if (args[0] == null) {
							return;
						}
						/*
						 * 友盟(Umeng)
						 */
						HashMap<String, String> kv = new HashMap<String, String>();
						for (int i = 0; i < args.length; i++) {
							if (args[i] != null) {
								kv.put("arg" + i, args[i].toString());
							}
						}
						MobclickAgent.onEvent(context, e.event, kv);

						/*
						 * TalkingData
						 */
						TCAgent.onEvent(context, e.event, args[0].toString(),
								kv);
					}

				} else {
					/*
					 * 友盟(Umeng)
					 */
					MobclickAgent.onEvent(context, e.event);

					/*
					 * TalkingData
					 */
					TCAgent.onEvent(context, e.event);
				}
			}

			// Events with id 0 go only to Umeng and TalkingData, never into the in-house queue.
			if (e.id != 0) {
				trackSugarlady(e, args);
			}
		}
	}

	/**
	 * 苏格用户行为跟踪事件
	 */
	private static Queue<TrackEventEntity> queue = new ConcurrentLinkedQueue<TrackEventEntity>();

	/**
	 * Only enqueues; the SaveEvents thread does the storing, so track does not wait on storage.
	 */
	private static void trackSugarlady(TrackEvent e, Object... args) {
		queue.add(new TrackEventEntity(e, args));
	}

	/**
	 * 苏格用户行为跟踪事件暂存线程。
	 */
	public class SaveEvents extends Thread {
		@Override
		public void run() {
			// The outer loop logs any Throwable and re-enters the inner loop, so one failure does
			// not end the thread. The event being handled has already been removed and is not
			// retried.
			while (true) {
				try {
					while (true) {
						if (!queue.isEmpty()) {
							TrackEventEntity event = queue.remove();
							boolean shouldUpload = EventDataHelper
									.addTrackEvent(event);
							Logger.v(TrackHelper.class,
									"add track event: " + event.time + ": "
											+ event.toString());
							// tryStartUpload is evaluated second, so the flag is claimed only when
							// storage asks for an upload.
							if (shouldUpload && tryStartUpload()) {
								instance.new UploadEvents().start();
							}
						} else {
							// Interrupts are swallowed and the thread simply polls again.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
					}
				} catch (Throwable e) {
					Logger.e(TrackHelper.class, "暂存用户行为跟踪事件的守护线程发生异常。", e);
				}
			}
		}
	}

	/**
	 * 苏格用户行为跟踪事件上传守护线程。
	 * 
	 */
	public class UploadEventsDaemon extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					while (true) {
						// The first upload runs as soon as the thread starts, then one per
						// interval. A round that finds an upload in progress is skipped, not
						// delayed.
						if (tryStartUpload()) {
							instance.new UploadEvents().start();
						}
						try {
							Thread.sleep(SUGARLADY_TRACK_EVENT_UPLOAD_INTERVAL);
						} catch (InterruptedException e) {
						}
					}
				} catch (Throwable e) {
					Logger.e(TrackHelper.class, "苏格用户行为跟踪事件上传守护线程发生异常。", e);
				}
			}
		}
	}

	/**
	 * 苏格用户行为跟踪事件上传线程。
	 * 
	 */
	public class UploadEvents extends Thread {

		@Override
		public void run() {
			// Set again here, so the flag also holds when this thread is started without going
			// through tryStartUpload.
			uploadInProgress = true;
			try {
				// events[0] and events[1] are used as a pair. events[1] holds the JSON strings
				// that make up the payload; events[0] is what removeTrackEvents takes after a
				// successful parse.
				final String[][] events = EventDataHelper.getTrackEvents();
				if (events[1].length > 0) {
					// Two strings a and b give "[a,b]", a JSON array of the stored events.
					String data = "[" + StringUtils.join(events[1], ',') + "]";
					Logger.d(TrackHelper.class, "upload TrackEvent: " + data);
					LinkedHashMap<String, String> extraParams = new LinkedHashMap<String, String>();
					extraParams.put("_6_", "");
					extraParams.put("mid",
							Env.obtainMid(TaurusInitializer.getApp()));
					extraParams.put("dev", "a");
					extraParams.put("v", Env.getAppVersion());
					extraParams.put("ch", Env.getChannel());
					extraParams.put("data", data);

					HttpUtil.ajaxRequest("/th", extraParams,
							new JsonResponseHandler(Void.class) {

								@Override
								public JacksonEntity handleResponseEntity(
										HttpEntity entity)
										throws ParseException, IOException,
										AppException {
									JacksonEntity entity2 = super
											.handleResponseEntity(entity);
									// Runs only after super has parsed the body without throwing,
									// so a failed or unparseable response leaves the events stored
									// for a later upload.
									EventDataHelper.removeTrackEvents(events[0]);
									return entity2;
								}

							});
				}
			} finally {
				// Cleared in finally, so an exception cannot leave the flag set and block every
				// later upload.
				uploadInProgress = false;
			}
		}
	}
}
