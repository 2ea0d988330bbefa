/*
 * Background task that fetches the current player from the app server. It copies coins, XP, level,
 * next-level delta, the three power-up counts and the badge into PlayerDataSingleton, then writes
 * that singleton to the local database.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

public class GetPlayerData extends AsyncTask<String, Void, Boolean> {


    private Player player;

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            int retries = 0;
            boolean status = false;

            player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());

            // Makes up to five refresh attempts. Only SWAppException counts as a retry; any other
            // exception ends the loop at once.
            while (retries < 5 && !status) {


                try {

                    player.refresh();
                    status = true;

                    PlayerDataSingleton.getInstance().setCoins(player.getCoins());
                    PlayerDataSingleton.getInstance().setExp(player.getLevelXP());
                    PlayerDataSingleton.getInstance().setLevel(player.getLevel());
                    PlayerDataSingleton.getInstance().setNextLevelDelta(player.getDeltaXp());

                    Log.d("GetPlayerData", "Power ups: FF:" + player.getNumPoFF() + " DD:" + player.getNumPoDD() + " TF:" + player.getNumPoTF());
                    //setting power ups

                    PlayerDataSingleton.getInstance().setNumPoDD(player.getNumPoDD());
                    // The server's FF and TF counts are stored through setNumPoFifty and
                    // setNumPoTS.
                    PlayerDataSingleton.getInstance().setNumPoFifty(player.getNumPoFF());
                    PlayerDataSingleton.getInstance().setNumPoTS(player.getNumPoTF());
                    //Set badge
                    PlayerDataSingleton.getInstance().setBadge(player.getBadge());

                    SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                } catch (SWAppException e) {
                    e.printStackTrace();
                    retries++;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }


            // Reports true even when every refresh attempt failed; it returns false only when
            // getting the player itself throws.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }
    }


}
