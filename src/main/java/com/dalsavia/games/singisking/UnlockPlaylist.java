/*
 * Asks the app server in the background to unlock the playlist whose id was set with setPid.
 * SWAppException failures are retried for up to five attempts in total, and any other exception
 * ends the loop at once. The task's result is null in every case.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;

public class UnlockPlaylist extends AsyncTask<String, Void, Boolean> {
    int pid;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        int retries = 0;
        boolean status = false;
        while (retries < 5 && !status) {
            try {
                SWApp.unlockPlaylist(getPid());
                status = true;
                break;
            } catch (SWAppException e) {
                retries++;
                e.printStackTrace();
            } catch (Exception e) {
                break;
            }
        }
        return null;
    }
}
