/*
 * Background task that fetches a random-player list for a game. Where a player's BSB profile has
 * an image, that image replaces the player's thumbnail. The response goes to GameDataSingleton
 * twice: right after the fetch, and again after the thumbnails are swapped.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse2;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;

import java.util.ArrayList;
import java.util.List;

public class GetRandomPlayers extends AsyncTask<String, Void, Boolean> {

    private String gameId = null;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clearing these first lets readers treat null as "not loaded yet" while the task runs.
        GameDataSingleton.getInstance().setRandomPlayers(null);
        GameDataSingleton.getInstance().setTopPlayers(null);
        GameDataSingleton.getInstance().setRandomPlayersResponse(null);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            RandomPlayerResponse2 response = SWApp.fetchRandomPlayers2(getGameId());
            GameDataSingleton.getInstance().setRandomPlayersResponse(response);
            Log.d("GetRandomPlayers", "Response :" + response.body);
            Log.d("GetRandomPlayers", "Length :" + response.body.random_players.random_player.length);
            List<String> ids = new ArrayList<String>();
            try {
                // Ids are collected in response order, which getUsers keeps, so users.get(i)
                // belongs to random_player[i].
                for (int i = 0; i < response.body.random_players.random_player.length; i++) {
                    ids.add(response.body.random_players.random_player[i].bsb_id);
                }

                List<SocialUser> users = GetBSBProfileUser.getUsers(ids);

                for (int i = 0; i < response.body.random_players.random_player.length; i++) {
                    // A null user is skipped, and that player keeps its server thumbnail.
                    BSBProfileUser user = (BSBProfileUser) users.get(i);
                    // An image URL equal to the text "null" is treated like a missing one.
                    if (user != null && user.getImageUrl() != null && !user.getImageUrl().equals("null")) {
                        String imageUrl = user.getImageUrl();
                        Log.d("RandomPlayersResponse", "Name : " + user.getFirstName() + " ,ImageUrl :" + imageUrl);
                        response.body.random_players.random_player[i].thumbnail_url = imageUrl;

                    }
                }


            } catch (Exception e) {
                // A failed profile lookup leaves the thumbnails as the server sent them, and the
                // response is still stored below.
                e.printStackTrace();
            }

            GameDataSingleton.getInstance().setRandomPlayersResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
