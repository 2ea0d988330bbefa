/*
 * Converts challenge notifications between a NotiMessage object and a flat string map for a push
 * payload, and back again from the received Bundle. Keys come from string resources, so sender and
 * receiver must share the same resource values. Enums travel by name so that valueOf can restore
 * them. Encoding and decoding must cover the same twelve fields.
 */
package com.dalsavia.games.singisking.NotiMessage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQDataType.ChallengeState;

import java.util.HashMap;
import java.util.Map;

public class NotificationMessage
{
	/**
	 * Any null enum or Integer field, such as badgeId, makes name() or toString() throw, and the
	 * whole encode then returns null instead of a partial map; null String fields are stored as
	 * null values.
	 */
	public static Map<String, String> encodeGCMPaylod(Context ctx, NotiMessage notiMsg)
	{
		try
		{
			Map<String, String> message = new HashMap<String, String>();
			message.put(ctx.getResources().getString(R.string.challenge_id),
				notiMsg.challengeID);
			message.put(ctx.getResources().getString(R.string.message_type),
				notiMsg.mType.name());
			message.put(ctx.getResources().getString(R.string.message), notiMsg.info);
			message.put(ctx.getResources().getString(R.string.sender_name),
				notiMsg.challngerName);
			message.put(ctx.getResources().getString(R.string.sender_id),
				notiMsg.chanllengerID);
			message.put(ctx.getResources().getString(R.string.album_name),
				notiMsg.albumName);
			message.put(ctx.getResources().getString(R.string.sender_url),
				notiMsg.avatarUrl);
			message.put(ctx.getResources().getString(R.string.challenge_state),
				notiMsg.state.name());
			message.put(ctx.getResources().getString(R.string.coins_gained),
				notiMsg.coinsGained.toString());
			message.put(ctx.getResources().getString(R.string.xp_gained),
				notiMsg.xpGained.toString());
			message.put(ctx.getResources().getString(R.string.album_id), notiMsg.albumID);
			message.put(ctx.getResources().getString(R.string.badge_id),
				notiMsg.badgeId.toString());
			return message;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike encode, nothing is caught here. A missing key gives valueOf a null, which throws, and
	 * a missing or non-numeric count makes parseInt throw NumberFormatException, so the caller
	 * sees the exception. For example, a coins value of "15" becomes the Integer 15.
	 */
	public static NotiMessage decodeGCMPaylod(Context ctx, Bundle b)
	{
		NotiMessage notiMsg = new NotiMessage();
		Log.d("decodeGCMPaylod", b.toString());

		notiMsg.challengeID = b.getString(ctx.getResources().getString(R.string.challenge_id));
		notiMsg.mType = MessageType.valueOf(b.getString(ctx.getResources().getString(
			R.string.message_type)));
		notiMsg.info = b.getString(ctx.getResources().getString(R.string.message));
		notiMsg.challngerName = b.getString(ctx.getResources().getString(R.string.sender_name));
		notiMsg.chanllengerID = b.getString(ctx.getResources().getString(R.string.sender_id));
		notiMsg.albumName = b.getString(ctx.getResources().getString(R.string.album_name));
		notiMsg.avatarUrl = b.getString(ctx.getResources().getString(R.string.sender_url));
		notiMsg.state = ChallengeState.valueOf(b.getString(ctx.getResources().getString(
			R.string.challenge_state)));
		notiMsg.coinsGained = Integer.parseInt(b.getString(ctx.getResources().getString(
			R.string.coins_gained)));
		notiMsg.xpGained = Integer.parseInt(b.getString(ctx.getResources().getString(
			R.string.xp_gained)));
		notiMsg.albumID = b.getString(ctx.getResources().getString(R.string.album_id));
		notiMsg.badgeId = Integer.parseInt(b.getString(ctx.getResources().getString(
			R.string.badge_id)));

		return notiMsg;
	}

	/**
	 * Each constant is carried as its name string, so renaming a constant breaks decoding of
	 * payloads that still use the old name.
	 */
	public enum MessageType
	{
		GENERAL,
		CH_SEND, CH_RECEIVED, CH_SELF_PLAYED, CH_CHALLENGER_PLAYED, VR_UPDATE,
		GENERIC_NOTI, REWARD_RECEIVE, X_PROMO, REWARD_ALBUM
	}

	/**
	 * Plain data holder with public fields; encode and decode read and write them directly.
	 */
	public static class NotiMessage
	{
		public Integer			badgeId;
		public String			challengeID			= null;
		public MessageType		mType				= null;
		public String			info				= null;
		public String			chanllengerID		= null;
		public String			challngerName		= null;
		public String			albumName			= null;
		public String			avatarUrl			= null;
		public ChallengeState	state				= null;
		public Integer			coinsGained			= null;
		public Integer			xpGained			= null;
		public String			albumID				= null;

		/**
		 * The parameters list the sender name before the sender ID, the reverse of the field
		 * order, so callers must pass them in this order; each value is stored as given, nulls
		 * included.
		 */
		public void init(String challengeID, MessageType mType, String info, String challngerName,
			String chanllengerID, String albumName, String avatarUrl, ChallengeState state,
			Integer coinsGained, Integer xpGained, String albumID, Integer badgeId)
		{
			this.challengeID = challengeID;
			this.mType = mType;
			this.info = info;
			this.chanllengerID = chanllengerID;
			this.challngerName = challngerName;
			this.albumName = albumName;
			this.avatarUrl = avatarUrl;
			this.state = state;
			this.coinsGained = coinsGained;
			this.xpGained = xpGained;
			this.albumID = albumID;
			this.badgeId = badgeId;
		}
	}
}
