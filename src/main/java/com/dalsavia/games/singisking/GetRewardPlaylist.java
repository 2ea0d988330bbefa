/*
 * Background task that fetches the reward playlist from the app server, stores it in
 * UserAlbumStore with type 0 and state 0, and hands it to a listener on the main thread.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.response.PlaylistGetResponse;

public class GetRewardPlaylist extends AsyncTask<String, Void, Boolean> {
    /**
     * Stays null when the fetch throws SWAppException, which suppresses the callback.
     */
    private PlaylistData playlistData;
    private OnRewardOfPlaylist onRewardOfPlaylist;

    public void setOnRewardOfPlaylist(OnRewardOfPlaylist onRewardOfPlaylist) {
        this.onRewardOfPlaylist = onRewardOfPlaylist;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            PlaylistGetResponse.PlaylistData playlist=SWApp.getRewardPlaylist();
            playlistData=new PlaylistData(playlist.id,playlist.name,playlist.price,playlist.url,"");
            playlistData.setType(0);
            playlistData.setState(0);
            // removePlaylist runs first, so whatever it matches for this playlist is dropped
            // before the new object is added.
            UserAlbumStore.getInstance().removePlaylist(playlistData);
            UserAlbumStore.getInstance().addPlaylistData(playlistData);
        } catch (SWAppException e) {
            e.printStackTrace();

        }

        return null;

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // No callback is made when no listener was set or when the fetch failed.
        if(onRewardOfPlaylist!=null&&playlistData!=null){
            onRewardOfPlaylist.OnRewardOfPlaylist(playlistData);
        }
    }

    public interface OnRewardOfPlaylist{

        void OnRewardOfPlaylist(PlaylistData playlistData);

    }
}
