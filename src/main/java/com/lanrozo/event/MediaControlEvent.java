/*
 * Event carrying a media action string, optionally aimed at handlers by player name.
 */
package com.lanrozo.event;

public class MediaControlEvent extends BaseEvent<MediaControlEvent.Handler> {
	public static final String TYPE = MediaControlEvent.class.getSimpleName();

	private String mediaAction;
	private String mediaPlayerName;

	public MediaControlEvent(String mediaAction) {
		this.mediaAction = mediaAction;
	}

	public MediaControlEvent(String mediaPlayerName, String mediaAction) {
		this(mediaAction);
		this.mediaPlayerName = mediaPlayerName;
	}

	public String getMediaAction() {
		return mediaAction;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void dispatch(Handler mediaPlayerControlHandler) {
		// With no player name, or an empty one, every handler receives the event. Otherwise the
		// handler's name only has to appear inside the event's name, so an event for "musicplayer"
		// also reaches a handler named "player".
		if (mediaPlayerName == null || mediaPlayerName.equals("") || mediaPlayerName.contains(mediaPlayerControlHandler.getMediaPlayerName())) {
			mediaPlayerControlHandler.onMediaControl(this);
		}
	}


	public interface Handler {
		String getMediaPlayerName();

		void onMediaControl(MediaControlEvent event);
	}

}
