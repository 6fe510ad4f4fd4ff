/*
 * Plays one preview URL at a time with MediaPlayer and reports state changes, plus progress once a
 * second while playing, to RingTone. playUrl prepares on the calling thread; progress ticks run on
 * the main looper. mediaPlayer and musicId are guarded by the Player's lock, and a null
 * mediaPlayer means nothing is loaded, which turns play, pause and stop into no-ops.
 */
package com.aldaza.magicmusic;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 试听播放器：播放一个地址，并把状态和进度报给RingTone。
 */
public class Player
{
	public static final int STATE_PLAYING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_ERROR = 3;

	private RingTone ringtone;
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private String musicId;

	//播放时每秒报一次进度
	private Runnable progress = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (Player.this)
			{
				// A tick already waiting for the lock when stop released the player sees null and
				// ends the chain.
				if (mediaPlayer == null)
					return;
				ringtone.updatePreListenProgress(musicId, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(RingTone ringtone)
	{
		this.ringtone = ringtone;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 停止当前的播放，再播放url；不能播放时报error
	 */
	public void playUrl(String musicId, String url)
	{
		stop();
		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(url);
			mp.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mp.release();
			ringtone.updatePreListenState(musicId, STATE_ERROR);
			return;
		}
		//播放完毕
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer completed)
			{
				// Completion goes through stop, so a clip's end reports STOPPED and ends the
				// ticks.
				stop();
			}
		});
		synchronized (this)
		{
			this.musicId = musicId;
			mediaPlayer = mp;
		}
		play();
	}

	public synchronized void play()
	{
		if (mediaPlayer == null || mediaPlayer.isPlaying())
			return;
		mediaPlayer.start();
		// The immediate tick reports position 0 right after PLAYING.
		handler.post(progress);
		ringtone.updatePreListenState(musicId, STATE_PLAYING);
	}

	public synchronized void pause()
	{
		if (mediaPlayer == null || !mediaPlayer.isPlaying())
			return;
		mediaPlayer.pause();
		handler.removeCallbacks(progress);
		ringtone.updatePreListenState(musicId, STATE_PAUSED);
	}

	public synchronized void stop()
	{
		if (mediaPlayer == null)
			return;
		handler.removeCallbacks(progress);
		mediaPlayer.release();
		mediaPlayer = null;
		ringtone.updatePreListenState(musicId, STATE_STOPPED);
	}
}
