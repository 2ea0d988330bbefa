/*
 * Pairs a power-up type with a count; PlayerImpl keeps one per type and changes counts in place
 * through setNumPu.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;

public class PowerUpNum {

	private PowerUp.PowerupType puType;
	private int numPu;
	public PowerUp.PowerupType getPuType() {
		return puType;
	}
	public void setPuType(PowerUp.PowerupType puType) {
		this.puType = puType;
	}
	public int getNumPu() {
		return numPu;
	}
	public void setNumPu(int numPu) {
		this.numPu = numPu;
	}
}
