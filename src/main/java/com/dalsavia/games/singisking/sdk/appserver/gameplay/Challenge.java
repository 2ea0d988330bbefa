/*
 * Contract for a game challenge sent by a Player to recipients named by two id arrays, where
 * sendChallenge reports failure through SWAppException.
 */
package com.dalsavia.games.singisking.sdk.appserver.gameplay;

import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

import java.util.HashMap;

/*
 * Interface for challenge.
 */

public interface Challenge {
    public String getGameId();
    public Player getChallenger();
    public boolean sendChallenge() throws SWAppException;
    public String[] getRecipientBSBIds();
    public String[] getRecipientIds();
    public HashMap<String, String> getChallenges();
    public Player[] fetchRandomPlayers(long random);
}
