/*
 * A video view that obeys play, pause, stop, rewind, fast-forward, mute and unmute commands
 * arriving as MediaControlEvent objects on the bus. It registers with the bus only in
 * enableMediaController, which also attaches an on-screen MediaController, so a view that never
 * calls it receives no events. The MediaPlayer is captured when the video is prepared. Looping is
 * applied at that point, and mute or unmute have no effect before it.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanrozo.event.BusProvider;
import com.lanrozo.event.MediaControlEvent;

public class CustomVideoView extends VideoView implements MediaControlEvent.Handler {
	
	/**
	 * This flag is read only in onPrepared, so setLooping must be called before preparation to
	 * take effect.
	 */
	private boolean isLooping = false;
	private MediaController mediacontroller;
	private Context context;
	private String videoPlayerName;
	/**
	 * This stays null until onPrepared runs.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Incoming action names are compared with these ignoring case, and an unmatched action does
	 * nothing.
	 */
	private static final String MEDIA_ACTION_PLAY= "Play";
	private static final String MEDIA_ACTION_PAUSE= "Pause";
	private static final String MEDIA_ACTION_STOP= "Stop";
	private static final String MEDIA_ACTION_REWIND= "Rewind";
	private static final String MEDIA_ACTION_FASTFORWARD= "FastForward";
	private static final String MEDIA_ACTION_MUTE= "Mute";
	private static final String MEDIA_ACTION_UNMUTE= "Unmute";
	/**
	
	  Creates a new instance of this <code>CustomVideoView</code>
	 */

	 public CustomVideoView(Context context, String videoPlayerName) {
		super(context);
		this.context = context;
		this.videoPlayerName = videoPlayerName;
		setOnPreparedListener(new OnPreparedListener());
	 }

	 public void setLooping(boolean isLooping) {
		 this.isLooping = isLooping;
	}
	
	public void enableMediaController(){
		mediacontroller = new MediaController(context);
		mediacontroller.setAnchorView(this);
		setMediaController(mediacontroller);
		BusProvider.get().register(this, MediaControlEvent.TYPE);
	}
	
	
	@Override
	public String getMediaPlayerName() {
		return videoPlayerName;
	}

	@Override
	public void onMediaControl(MediaControlEvent event) {
		if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_PLAY)) {
			this.start();
		}else if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_PAUSE)) {
			this.pause();
		}else if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_STOP)) {
			// Stop is a pause plus a seek to the start; the player stays prepared and can be
			// started again.
			this.pause();
			this.seekTo(0);
		}else if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_REWIND)) {
			this.pause();
			// Positions are in milliseconds, so rewind jumps back 15 seconds and fast-forward
			// jumps ahead 5 seconds. For example, from 60000 a rewind seeks to 45000 and then
			// resumes playing.
			this.seekTo(this.getCurrentPosition()-15000);
			this.start();
		}else if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_FASTFORWARD)) {
			this.pause();
			this.seekTo(this.getCurrentPosition()+5000);
			this.start();
		}else if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_MUTE)) {
			if (mediaPlayer != null) {
				// Volume 0 silences both channels, and 1 restores full volume.
				mediaPlayer.setVolume(0, 0);
			}
		}else if (event.getMediaAction().equalsIgnoreCase(MEDIA_ACTION_UNMUTE)) {
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(1, 1);
			}
		}
	}
	
	/**
	 * Keeps the prepared player so that mute and unmute can reach it, and applies whatever looping
	 * flag is set at that moment.
	 */
	private final class OnPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = mp;
			mediaPlayer.setLooping(isLooping);
		}
	}
}
