/*
 * Background task that refreshes the player's playlists from the app server and merges them into
 * UserAlbumStore. Back on the main thread it writes the store to the local database. It then
 * starts SendLanguagePreferences when a language callback was given, and reports the sync result
 * to the listener held by GameDataSingleton.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

public class GetUserData extends AsyncTask<String, Void, Boolean> {

    Player player;

    private Activity activity;
    private SendLanguagePreferences.OnUpdateOfLanguagePreference onUpdateOfLanguagePreference;

    /**
     * With this constructor, no language preference update follows the sync.
     */
    public GetUserData() {

    }

    public GetUserData(Activity activity, SendLanguagePreferences.OnUpdateOfLanguagePreference onUpdateOfLanguagePreference) {
        this.onUpdateOfLanguagePreference = onUpdateOfLanguagePreference;
        this.activity = activity;

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
        if (onUpdateOfLanguagePreference != null) {
            SendLanguagePreferences languagePreferences = new SendLanguagePreferences(activity, onUpdateOfLanguagePreference);
            languagePreferences.execute("");
        }

        OnUserDataSyncListener listener = GameDataSingleton.getInstance().getUserDataSyncListener();
        if (listener != null) {
            listener.OnUserDataSyncComplete(aBoolean);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            int retries = 0;
            boolean status = false;

            player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());
            Log.d("GetUserData", "User XP :" + player.getLevelXP());
            // retries grows on every pass, success or not. The loop therefore makes at most five
            // passes and stops early after the first pass where refreshPlaylist returns true.
            while (retries < 5 && !status) {


                try {

                    status = player.refreshPlaylist();

                    final Playlist[] playlists = player.getAllPlaylists();

                    Log.d("Playlist Refresh", "Playlist size :" + (playlists != null ? playlists.length : 0));

                    // A null or empty list leaves the store untouched, so a refresh that brings
                    // back nothing does not wipe the stored playlists.
                    if (playlists != null && playlists.length > 0) {
                        //Remove all the unnecessary  playlists
                        UserAlbumStore.getInstance().removeUnmatchedPlaylist(playlists);
                        UserAlbumStore.getInstance().removeLockedPlaylist();

                        // Playlists are added only after unmatched and locked entries have been
                        // removed.
                        for (int i = 0; i < playlists.length; i++) {
                            UserAlbumStore.getInstance().addPlaylist(playlists[i]);
                        }

                    }

                    retries++;
                } catch (SWAppException e) {
                    e.printStackTrace();
                    retries++;
                } catch (Exception e) {
                    retries++;
                    e.printStackTrace();
                }


            }


            // The result of the last refreshPlaylist call, which onPostExecute passes to the
            // listener.
            return status;

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }
    }


}
