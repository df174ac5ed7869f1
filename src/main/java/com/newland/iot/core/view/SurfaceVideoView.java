/*
 * Video view built on MediaPlayer that serves as its own SurfaceHolder callback. openVideo acts
 * only when a path is set and the surface exists, so calling setVideoPath before the surface is
 * ready just stores the path, and surfaceCreated opens it later. Each open releases any previous
 * player, creates a new one wired to the stored listeners and volume, and prepares it
 * asynchronously. Playback begins only when a caller invokes start. Destroying the surface
 * releases the player and marks it released until an open runs again.
 */
package com.newland.iot.core.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.newland.iot.core.utils.LogUtil;

/**
 * 基于 MediaPlayer 的视频播放控件：surface 就绪后打开 setVideoPath 设置的视频流，
 * surface 销毁时释放播放器（isRelease() 为 true，可 reOpen() 重新打开）
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "SurfaceVideoView";

	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	private MediaPlayer mMediaPlayer;
	private String mPath;
	/**
	 * True between surfaceCreated and surfaceDestroyed; openVideo returns early while it is false.
	 */
	private boolean mSurfaceReady = false;
	private boolean mReleased = false;
	/**
	 * -1 means no volume has been set, so the player keeps its default. Any value of 0 or more is
	 * reapplied on every open.
	 */
	private float mVolume = -1;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private OnPlayStateListener mOnPlayStateListener;

	public SurfaceVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		mPath = path;
		openVideo();
	}

	// 重新打开当前视频流
	public void reOpen() {
		openVideo();
	}

	private void openVideo() {
		if (TextUtils.isEmpty(mPath) || !mSurfaceReady) {
			return;
		}
		// Releasing first means reOpen or a new path never leaves two players alive.
		releasePlayer();
		mReleased = false;
		try {
			mMediaPlayer = new MediaPlayer();
			// Listeners are read at open time, so a listener set later reaches the player only on
			// the next open.
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The display is attached before preparing so frames render on this surface.
			mMediaPlayer.setDisplay(getHolder());
			mMediaPlayer.setDataSource(mPath);
			if (mVolume >= 0) {
				mMediaPlayer.setVolume(mVolume, mVolume);
			}
			// prepareAsync returns at once, and the prepared listener fires when the stream is
			// ready. Calling start before that raises IllegalStateException, which start catches
			// and logs.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtil.e(TAG, "打开视频失败：" + mPath, e);
			if (mOnErrorListener != null) {
				// Reports MEDIA_ERROR_UNKNOWN with extra 0. The player passed along is the one
				// created in this attempt, or null if the constructor itself threw.
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		if (mMediaPlayer == null) {
			return;
		}
		// Illegal-state errors are logged, not thrown, and the state listener is told the actual
		// playing state either way.
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "start", e);
		}
		notifyState();
	}

	public void pause() {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			mMediaPlayer.pause();
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "pause", e);
		}
		notifyState();
	}

	public boolean isPlaying() {
		try {
			// A player in an illegal state counts as not playing.
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	// 播放器是否已释放
	public boolean isRelease() {
		return mReleased;
	}

	public void release() {
		releasePlayer();
		// The flag becomes true only here, including through surfaceDestroyed. openVideo resets it
		// when it actually opens.
		mReleased = true;
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void notifyState() {
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(isPlaying());
		}
	}

	public void setVolume(float volume) {
		mVolume = volume;
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(volume, volume);
		}
	}

	// 当前媒体音量占最大音量的比例（0~1）
	public static float getSystemVolumn(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ratio of current to maximum media volume; for example, 7 of 15 gives about 0.47. A
		// maximum of 0 returns 0 instead of dividing by zero.
		return max > 0 ? (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
	}

	// 音量键：播放器音量跟随系统媒体音量
	public boolean dispatchKeyEvent(Context context, KeyEvent event) {
		// Not an override of View.dispatchKeyEvent because of the extra Context parameter, so the
		// host must call it. It returns true for volume keys and only applies the current media
		// volume to the player; it does not change the system volume.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setVolume(getSystemVolumn(context));
			return true;
		default:
			return false;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		mOnPlayStateListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before openVideo so that a path stored earlier opens now.
		mSurfaceReady = true;
		openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// Goes through release, so isRelease reports true and callers know to call reOpen.
		release();
	}
}
