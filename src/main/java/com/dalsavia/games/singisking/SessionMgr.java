/*
 * Starts an app-server session for the current player on a background task and reports the result
 * once to a listener. InitiateSession stores the listener and runs SessionTask. The task reuses an
 * existing session or starts a new one. onPostExecute then records the ID here and in
 * GameDataSingleton before notifying the listener.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;

public class SessionMgr {

    public interface SessionListener{
        void onSessionResponse(boolean bAccountReg, String sessionId);
    }

    private SessionListener sListener;

    private String sessionID = null;
    public boolean sessionActive = false;

    SessionMgr() {
    }

    public String getSessionID(){
        return this.sessionID;
    }

    public void InitiateSession(SessionListener listener){
        sListener = listener;
        new SessionTask().execute();

    }

    private class SessionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {

           try {

               //check if session is active
               if (sessionActive && sessionID != null) {
                   Log.d("SessionMgr", "Session Id already exists:" + SWApp.getSessionId());
                   return sessionID;
               }

               // A new session counts as active only when startSession returns true; on false or
               // an exception the task returns null and sessionActive keeps its previous value.
               if (SWApp.startSession(PlayerDataSingleton.getInstance().getPlayerId())) {
                   sessionActive = true;
                   Log.d("SessionMgr", "Session Id is " + SWApp.getSessionId());
                   Log.d("SessionId", "Available Languages are : "+SWApp.getlanguagesAvailable());
                   GameDataSingleton.getInstance().setLanguagesAvailable(SWApp.getlanguagesAvailable());
                   return SWApp.getSessionId();
               }
           }catch (Exception e){
               e.printStackTrace();
           }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                if (sessionActive == true) {
                    sessionID = result;
                    GameDataSingleton.getInstance().setSessionId(sessionID);
                    Log.d("User session created", "session ID:" + sessionID);
                } else {
                    Log.d("User session created", "session ID null");
                }

                // The listener always gets true as its first argument, with sessionID null if no
                // session exists. It is then cleared so a later task does not call it again.
                if(sListener != null) {
                    sListener.onSessionResponse(true,sessionID);
                    sListener = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
