/*
 * Keeps one process-wide, in-memory list of game challenges, loaded from the database and filtered
 * into views for the UI. getInstance hands out the shared instance, and init must run before any
 * other call. Until then the list is null, so every list method's loop throws, and the catch
 * blocks swallow it, leaving a zero count, an empty list or null. Lookups match IDs without regard
 * to case. Deletes touch both the list and the database, while create and update change only the
 * list.
 */
package com.dalsavia.games.singisking.GameChallange;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.singisking.GameChallange.GameChallenge.ChallengeActionState;
import com.dalsavia.games.singisking.GameChallange.GameChallenge.Initiater;
import com.dalsavia.games.singisking.SQDb;
import com.dalsavia.games.singisking.SQResource;
import com.db4o.ObjectSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChallengeMgr
{
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static ChallengeMgr	chMgr	= null;

	List<GameChallenge>			challengeStore;
	Context						ctx		= null;

	ChallengeMgr()
	{
		challengeStore = null;
	}

	/**
	 * Rebuilds the list from scratch, copying every challenge the database result yields; a null
	 * result leaves the list empty.
	 */
	public void init(Context ctx)
	{
		this.ctx = ctx;
		challengeStore = null;
		challengeStore = new ArrayList<GameChallenge>();

		SQDb db = SQResource.getDb();
		ObjectSet<GameChallenge> result = db.getChallengeStore();
		if (result != null)
		{
			while (result.hasNext())
			{
				GameChallenge ch = result.next();
				challengeStore.add(ch);
			}
		}
	}

	public List<GameChallenge> getChallengeStore()
	{
		return challengeStore;
	}

	/**
	 * Counts challenges still in NEW state whose initiator is OTHER or SELF; SERVER-initiated ones
	 * never add to the count.
	 */
	public int getNewNotificationCount()
	{
		int count = 0;
		try
		{
			for (GameChallenge ch : challengeStore)
			{
				if (ch.getInitiater() == Initiater.OTHER
					&& ch.getChActionState() == ChallengeActionState.NEW)
				{
					count++;
				} else if (ch.getInitiater() == Initiater.SELF
					&& ch.getChActionState() == ChallengeActionState.NEW)
				{
					count++;
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * Collects challenges from OTHER that are NEW or VIEWED, then reverses them so the last one in
	 * store order comes first.
	 */
	public List<GameChallenge> getOpenChallenges()
	{
		List<GameChallenge> openCh = new ArrayList<GameChallenge>();
		try
		{
			for (GameChallenge ch : challengeStore)
			{
				if (ch.getInitiater() == Initiater.OTHER
					&& (ch.getChActionState() == ChallengeActionState.NEW || ch
						.getChActionState() == ChallengeActionState.VIEWED))
				{
					openCh.add(ch);
				}
			}
			Collections.reverse(openCh);
			return openCh;

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return openCh;
	}

	/**
	 * Applies the same filter to SELF-initiated challenges and keeps them in store order.
	 */
	public List<GameChallenge> getRewardChallenges()
	{
		List<GameChallenge> rewardCh = new ArrayList<GameChallenge>();
		try
		{
			for (GameChallenge ch : challengeStore)
			{
				if (ch.getInitiater() == Initiater.SELF
					&& (ch.getChActionState() == ChallengeActionState.NEW || ch
						.getChActionState() == ChallengeActionState.VIEWED))
				{
					rewardCh.add(ch);
				}
			}
			return rewardCh;

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return rewardCh;
	}

	/**
	 * Builds a challenge with the constructor's defaults and appends it to the list; a null ID
	 * returns null without adding anything.
	 */
	public GameChallenge createChallenge(String cid)
	{
		GameChallenge ch = null;

		if (cid == null)
		{
			return null;
		}
		try
		{
			ch = new GameChallenge(cid);
			if (ch != null)
			{
				challengeStore.add(ch);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ch;
	}

	public GameChallenge findChanllenge(String cid)
	{
		try
		{
			if (cid != null)
			{
				for (GameChallenge ch : challengeStore)
				{
					if (cid.equalsIgnoreCase(ch.getChallengeID()) == true)
					{
						return ch;
					}
				}
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Swaps the stored entry whose ID matches, ignoring case, for the given object; if none
	 * matches, nothing changes.
	 */
	public void updateChanllenge(GameChallenge updatedChallenge)
	{
		GameChallenge updateOnCh;
		try
		{
			updateOnCh = findChanllenge(updatedChallenge.getChallengeID());
			if (updateOnCh != null)
			{
				challengeStore.set(challengeStore.indexOf(updateOnCh), updatedChallenge);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void deleteChanllenge(String cid)
	{
		if (cid == null)
		{
			return;
		}
		try
		{
			GameChallenge ch = null;
			ch = findChanllenge(cid);
			// Passing null to remove is harmless when no entry was found; in that case the
			// database is asked to delete by ID instead.
			challengeStore.remove(ch);
			SQDb db = SQResource.getDb();
			if (ch != null)
			{
				Log.d("deleteChanllenge", "object to remove for cid:" + cid);
				db.deleteChallenge(ch);
			} else
			{
				db.deleteChallenge(cid);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the challenge's locally cached avatar file, if any, then drops the challenge from
	 * the list and the database.
	 */
	public void deleteChanllenge(GameChallenge ch)
	{
		if (ch == null)
		{
			return;
		}
		try
		{
			String localUrl = ch.getAvatarUrl();
			// a leading slash marks a locally cached avatar file
			if (localUrl != null && localUrl.startsWith("/"))
			{
				File file = new File(ch.getAvatarUrl());
				file.delete();
			}

			Log.d("deleteChanllenge", "object to remove for cid:" + ch.getChallengeID());

			challengeStore.remove(ch);
			SQDb db = SQResource.getDb();
			db.deleteChallenge(ch);

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static synchronized ChallengeMgr getInstance()
	{
		if (chMgr == null)
		{
			chMgr = new ChallengeMgr();
		}
		return chMgr;
	}
}
