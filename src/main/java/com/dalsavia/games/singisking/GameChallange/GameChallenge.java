/*
 * Holds one challenge's data: opponent, album, badge, reward amounts, and two state fields, the
 * ChallengeState and the ChallengeActionState that ChallengeMgr filters on. The constructor fills
 * in a fresh, unplayed challenge and stamps it with the current local time. Every other member is
 * a plain getter and setter pair.
 */
package com.dalsavia.games.singisking.GameChallange;

import android.text.format.Time;

import com.dalsavia.games.singisking.SQDataType.ChallengeState;
import com.dalsavia.games.singisking.SQDataType.SocialType;

public class GameChallenge
{
	int						badgeId;
	String					alubumID;
	Time					time;
	/**
	 * Defaults to SELF, so a challenge is treated as one this user started unless set otherwise.
	 */
	Initiater				initiater			= Initiater.SELF;

	public int getBadgeId()
	{
		return badgeId;
	}

	public void setBadgeId(int badgeId)
	{
		this.badgeId = badgeId;
	}

	SocialType				userType			= SocialType.BSB;
	String					challengeID;

	public Initiater getInitiater()
	{
		return initiater;
	}

	public void setInitiater(Initiater initiater)
	{
		this.initiater = initiater;
	}

	public SocialType getUserType()
	{
		return userType;
	}

	public void setUserType(SocialType userType)
	{
		this.userType = userType;
	}

	public String getChallengeID()
	{
		return challengeID;
	}

	public void setChallengeID(String challengeID)
	{
		this.challengeID = challengeID;
	}

	ChallengeState	state;

	public ChallengeState getState()
	{
		return state;
	}

	public void setState(ChallengeState state)
	{
		this.state = state;
	}

	String	oppntID;
	String	oppntName;
	String	avatarUrl;
	String	alubumName;

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	public String getOppntID()
	{
		return oppntID;
	}

	public void setOppntID(String oppntID)
	{
		this.oppntID = oppntID;
	}

	/**
	 * These flags are boxed: the constructor sets them to false, but a setter may still store
	 * null.
	 */
	Boolean					rewardClaimed;

	public Boolean getRewardClaimed()
	{
		return rewardClaimed;
	}

	public void setRewardClaimed(Boolean rewardClaimed)
	{
		this.rewardClaimed = rewardClaimed;
	}

	int	claimPoints;
	int	claimXP;

	public int getClaimPoints()
	{
		return claimPoints;
	}

	public void setClaimPoints(int claimPoints)
	{
		this.claimPoints = claimPoints;
	}

	public int getClaimXP()
	{
		return claimXP;
	}

	public void setClaimXP(int claimXP)
	{
		this.claimXP = claimXP;
	}

	public Boolean getResultUpdated()
	{
		return resultUpdated;
	}

	public Boolean getRematchON()
	{
		return rematchON;
	}

	public void setRematchON(Boolean rematchON)
	{
		this.rematchON = rematchON;
	}

	public void setResultUpdated(Boolean resultUpdated)
	{
		this.resultUpdated = resultUpdated;
	}

	Boolean	resultUpdated;
	Boolean	rematchON;

	public String getOppntName()
	{
		return oppntName;
	}

	public void setOppntName(String oppntName)
	{
		this.oppntName = oppntName;
	}

	public String getAlubumName()
	{
		return alubumName;
	}

	public void setAlubumName(String alubumName)
	{
		this.alubumName = alubumName;
	}

	public String getAlubumID()
	{
		return alubumID;
	}

	public void setAlubumID(String alubumID)
	{
		this.alubumID = alubumID;
	}

	ChallengeActionState	chActionState;

	/**
	 * Records the moment of creation in the device's current timezone; only the constructor calls
	 * it.
	 */
	private void setTime()
	{
		time = new Time(Time.getCurrentTimezone());
		time.setToNow();
	}

	public Time getTime()
	{
		return time;
	}

	public ChallengeActionState getChActionState()
	{
		return chActionState;
	}

	public void setChActionState(ChallengeActionState action)
	{
		this.chActionState = action;
	}

	/**
	 * Starts as CH_NEW with action state NEW, no opponent or avatar, zero claim amounts and all
	 * flags false; badgeId, album ID and user type keep their field defaults (0, null, BSB).
	 */
	public GameChallenge(String cid)
	{
		challengeID = cid;
		state = ChallengeState.CH_NEW;
		oppntID = null;
		oppntName = null;
		avatarUrl = null;
		chActionState = ChallengeActionState.NEW;
		rewardClaimed = false;
		claimPoints = 0;
		claimXP = 0;
		resultUpdated = false;
		alubumName = null;
		rematchON = false;
		setTime();
	}

	/**
	 * NEW and VIEWED are the stages ChallengeMgr treats as open; getNewNotificationCount counts
	 * only NEW.
	 */
	public enum ChallengeActionState
	{
		NEW, VIEWED, PROGRESS, PLAYED, FETCH_REWARD, DONE,
	}

	/**
	 * ChallengeMgr's filters never match SERVER, so such challenges appear in none of its lists or
	 * counts.
	 */
	public enum Initiater
	{
		SELF, OTHER, SERVER
	};
}
