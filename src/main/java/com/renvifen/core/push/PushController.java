/*
 * Handles each parsed push in order. It drops duplicates by notification GUID and drops pushes
 * meant for another user, then normalises escaped text and updates game or chat state by push
 * type. It then posts a PushEvent on the application event bus and builds the notification on a
 * new thread.
 */
package com.renvifen.core.push;

import com.renvifen.core.Application;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.util.Preferences;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringEscapeUtils;

import timber.log.Timber;

public class PushController
{
	
	private static final String TAG = PushController.class.getCanonicalName();
	/**
	 * Static, so duplicate detection covers every PushController instance. It keeps the 50 most
	 * recent GUIDs and removes the oldest first.
	 */
	private static ConcurrentLinkedQueue<UUID> recentMessageQueue = new ConcurrentLinkedQueue<>();

	public void onPush(final Message message)
	{
		if (message == null) {
            return;
        }

		UUID guid = message.getGuid();
		if ( guid != null ) {
			if (recentMessageQueue.contains(guid)) {
				Timber.w("Discarding message with duplicate Guid: %s", guid.toString());
				return;
			}
			recentMessageQueue.add(guid);
			if (recentMessageQueue.size() > 50) {
				recentMessageQueue.remove();
			}
		}

		Preferences prefs = Preferences.getInstance();
        if (message.getRecipientId() != prefs.getUserId()) {
            Timber.w("Discarding message not for me %s", message.getRecipientId());
            return;
        }
		
		if (message.getText() != null) {
			String input = message.getText().replaceAll("[\\\\/]+u([0-9a-fA-F]{4})","\\\\u$1");
			message.setText(StringEscapeUtils.unescapeJava(input));
			Timber.d("Converted to: %s", input);
			
		}

		PushEvent.Type type = PushEvent.Type.UNKNOWN;
		switch (message.getType())
		{
			case ADMIN_TEST:
			case ADMIN_BROADCAST:
            case ADMIN_MAINTENANCE:
				type = PushEvent.Type.ADMIN_MESSAGE;
				break;

			case TURN:
			case NUDGE:
			case INVITE:
			case FORFEIT:
            case TOURNAMENT_INVITE_REGULAR:
            case SIT_AND_GO_RESULTS:
                // Game-related types refresh that game before the event is posted.
                GameManager.updateGame(message.getGameId());
				type = PushEvent.Type.NEW_TURN;
				break;

			case MESSAGE_NEW:
                // A new chat message raises the unread count of the room for this sender and game
                // by one.
                Chat.getRoomForOpponentAndGameId(message.getSenderId(), message.getGameId()).incrementUnreadCount(1);
				type = PushEvent.Type.CHAT_MESSAGE;
				break;
			default:
				type = PushEvent.Type.UNKNOWN;
		}

		final PushEvent mEvent = new PushEvent();
		mEvent.gameId = message.getGameId();
		mEvent.pushType = message.getType();
		mEvent.type = type;
		mEvent.recipientId = message.getRecipientId() + "";
		mEvent.senderId = message.getSenderId() + "";
		Application.getEventBus().post(mEvent);
		
		// The notification is built on a separate thread, started after the event is posted.
		new Thread()
		{
			@Override
			public void run()
			{
				(new NotificationController()).notifyForPush(message);
			}
		}.start();
	}
	
	public static class PushEvent
	{
		public enum Type {
			CHAT_MESSAGE, NEW_TURN, ADMIN_MESSAGE, UNKNOWN
		}
		
		public Type type;
		public String gameId;
		public String senderId, recipientId;
		public PushType pushType;
	}


    public static void start() {
        PushProvider.start();
    }

}
