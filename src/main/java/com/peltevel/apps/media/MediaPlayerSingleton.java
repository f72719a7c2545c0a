/*
 * Plays audio files on the music stream, keeping one MediaPlayer for each caller-supplied
 * IsPauseWraper key in a map that every method shares. initialize replaces any player for a key
 * and prepares it asynchronously; onPrepared then starts it unless the key reports a pause, while
 * pause, play and stop look the player up by key. Errors, the end of non-looping audio and failed
 * calls all go through release, which drops the map entry and frees the player. fadeOutToChean
 * detaches a player from the map and fades it out on a background task before freeing it.
 */
package com.peltevel.apps.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.peltevel.apps.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaPlayerSingleton implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static MediaPlayerSingleton sInstance;
	
	/**
	 * The instance is created once from the first context passed in, which is used only to obtain
	 * the AudioManager; contexts from later calls are ignored.
	 */
	public static MediaPlayerSingleton getSingleInstance(Context context) {
		if (sInstance == null) {
			synchronized (MediaPlayerSingleton.class) {
				if (sInstance == null) {
					sInstance = new MediaPlayerSingleton(context);
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Entries are looked up by the wrapper's equals/hashCode, but release and onPrepared find an
	 * entry from its player by identity.
	 */
	private Map<IsPauseWraper, MediaPlayer> mMediaPlayerHashMap;

	private AudioManager mAudioManager;
	
	private MediaPlayerSingleton(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		mMediaPlayerHashMap = new HashMap<MediaPlayerSingleton.IsPauseWraper, MediaPlayer>();
	}

	class FadeOutCleanTask extends AsyncTask<Void, Integer, Void> {
		private MediaPlayer mediaPlayer;
		FadeOutCleanTask(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if (mediaPlayer != null) {
				// The starting stream level is both where the fade begins and the level put back
				// once the player is freed.
				float maxVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				// The fade has twenty equal steps: with a stream level of 10, each step lowers by
				// 0.5, and truncating to int gives stream indexes 9, 9, 8, 8 and so on down to 0.
				float poi =  maxVolume / 20;
				Logger.i(MediaPlayerSingleton.class, "播放器开始音量:" + maxVolume);
				float index = maxVolume;
				// The loop stops early if the player stops playing, and a starting level of 0
				// skips it entirely.
				for (int i = 0; i < 20 && index > 0 && mediaPlayer != null && mediaPlayer.isPlaying(); i++) {
					index = Math.max(index - poi, 0);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)index, 0);
					mediaPlayer.setVolume(index, index);
					Logger.i(MediaPlayerSingleton.class, "播放器音量设置:" + index);
					
					// There is no sleep after the last step, so a full fade takes about 19 × 50
					// ms.
					if (i < 19) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (IllegalStateException e) {
						Logger.e(getClass(), e.getMessage(), e);
					} finally {
						// The player is released even when stop throws, and the stream level is
						// restored so that only this player's sound was faded.
						mediaPlayer.release();
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)maxVolume, 0);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * The entry is removed first, so later pause, play or stop calls for this key find nothing;
	 * the lock only serialises calls that share the same wrapper object.
	 */
	public void fadeOutToChean(IsPauseWraper pauseWraper) {
		synchronized (pauseWraper) {
			MediaPlayer mediaPlayer = mMediaPlayerHashMap.get(pauseWraper);
			mMediaPlayerHashMap.remove(pauseWraper);
			new FadeOutCleanTask(mediaPlayer).execute();
		}
	}
	
	private void release(MediaPlayer mediaPlayer) {
		// The map is keyed by wrapper, so the player's entry is found by scanning the values by
		// identity; only the first match is removed.
		Iterator<Map.Entry<IsPauseWraper, MediaPlayer>> iterator = mMediaPlayerHashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<IsPauseWraper, MediaPlayer> entry = iterator.next();
			if (entry.getValue() == mediaPlayer) {
				mMediaPlayerHashMap.remove(entry.getKey());
				break;
			}
		}
		
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException in states such as idle or preparing; the
				// finally block still frees the player.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Logger.e(getClass(), e.getMessage(), e);
			} finally {
				mediaPlayer.release();
			}
		}
	}
	
	/**
	 * 初始化
	 * @param path
	 * @param isLoop
	 * @throws Exception
	 */
	public void initialize(IsPauseWraper wraper, String path, boolean isLoop) throws Exception {
		if (wraper == null) {
			throw new Exception(IsPauseWraper.class.getName() + "不能为空，否则就无法进行初始化播放。");
		}
		// Any player already held for this wrapper is stopped and freed before the new one takes
		// its place.
		release(mMediaPlayerHashMap.get(wraper));
		final MediaPlayer mediaPlayer = new MediaPlayer();
		// The player is registered before prepareAsync so that onPrepared can find its wrapper.
		mMediaPlayerHashMap.put(wraper, mediaPlayer);
		mediaPlayer.setLooping(isLoop);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			// Each failure frees the new player and removes its entry, leaving the wrapper with no
			// player.
			Logger.e(getClass(), e.getMessage(), e);
			release(mediaPlayer);
		} catch (SecurityException e) {
			Logger.e(getClass(), e.getMessage(), e);
			release(mediaPlayer);
		} catch (IllegalStateException e) {
			Logger.e(getClass(), e.getMessage(), e);
			release(mediaPlayer);
		} catch (IOException e) {
			Logger.e(getClass(), e.getMessage(), e);
			release(mediaPlayer);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Looping players are left alone, while a non-looping one that has finished is removed and
		// freed.
		if (mediaPlayer != null && !mediaPlayer.isLooping()) {
			release(mediaPlayer);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Only the unknown and server-died codes free the player and claim the error; any other
        // code returns false, which lets MediaPlayer go on to call onCompletion.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
        		Logger.e(MediaPlayerSingleton.class, "MEDIA_ERROR_UNKNOWN");
        		release(mediaPlayer);
        		return true;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
        		Logger.e(MediaPlayerSingleton.class, "MEDIA_ERROR_SERVER_DIED");
        		release(mediaPlayer);
            	return true;
            }
        }
        return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		IsPauseWraper pauseWraper = null;
		for (Iterator<Map.Entry<IsPauseWraper, MediaPlayer>> iterator = mMediaPlayerHashMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<IsPauseWraper, MediaPlayer> entry = iterator.next();
			if (entry.getValue() == mediaPlayer) {
				pauseWraper = entry.getKey();
				break;
			}
		}
		// A player with no entry in the map counts as not paused; when isPause() is true, the
		// player stays prepared until play() is called.
		boolean isPause = pauseWraper != null ? pauseWraper.isPause() : false;
		if (mediaPlayer != null && !mediaPlayer.isPlaying() && !isPause) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				Logger.e(getClass(), e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 暂停
	 */
	public void pause(IsPauseWraper pauseWraper) {
		MediaPlayer mediaPlayer = mMediaPlayerHashMap.get(pauseWraper);
		if (mediaPlayer == null) {
			Logger.w(getClass(), "MediaPlayer未初始化，不能执行暂停操作");
			return ;
		}
		// Pausing a player that is not playing does nothing, and a state error frees the player.
		if (mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
				Logger.e(getClass(), e.getMessage(), e);
				release(mediaPlayer);
			}
		}
	}
	
	/**
	 * 播放
	 */
	public void play(IsPauseWraper pauseWraper) {
		MediaPlayer mediaPlayer = mMediaPlayerHashMap.get(pauseWraper);
		if (mediaPlayer == null) {
			Logger.w(getClass(), "MediaPlayer未初始化，不能执行播放操作");
			return ;
		}
		// A stopped player cannot be started without preparing again, so start throws in that case
		// and the player is freed.
		if (!mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				Logger.e(getClass(), e.getMessage(), e);
				release(mediaPlayer);
			}
		}
	}
	
	/**
	 * 停止
	 */
	public void stop(IsPauseWraper pauseWraper) {
		MediaPlayer mediaPlayer = mMediaPlayerHashMap.get(pauseWraper);
		if (mediaPlayer == null) {
			Logger.w(getClass(), "MediaPlayer未初始化，不能执行停止操作");
			return ;
		}
		try {
			// The player stays in the map after stopping.
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			Logger.e(getClass(), e.getMessage(), e);
			release(mediaPlayer);
		}
	}
	
	/**
	 * Callers implement this to serve both as the map key and as the switch that keeps a freshly
	 * prepared player from starting.
	 */
	public interface IsPauseWraper {
		boolean isPause();
	}
}
