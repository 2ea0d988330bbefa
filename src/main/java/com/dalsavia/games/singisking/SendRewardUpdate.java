/*
 * Sends a challenge's claimed points and XP to the app server in the background and settles the
 * challenge locally based on the outcome. onPreExecute sets the fetch-reward action state,
 * doInBackground looks up the server player and calls acceptRewards, and onPostExecute either
 * marks the reward claimed and deletes the challenge, or puts it back in the win state and takes
 * the claimed amounts out of the local player data.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

public class SendRewardUpdate extends AsyncTask<Void,Void,Boolean> {

    GameChallenge gc;

    public SendRewardUpdate(GameChallenge gc){
        this.gc = gc;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        gc.setChActionState(GameChallenge.ChallengeActionState.FETCH_REWARD);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(result){
            gc.setRewardClaimed(true);
            Log.d("successfully added points","ch id:"+gc.getChallengeID());
            SQAppDataMgr.getInstance().getChMgr().deleteChanllenge(gc);
        } else {
            //set challenge state back to victory
            gc.setState(SQDataType.ChallengeState.CH_WIN);
            // On failure the claimed coins and XP are subtracted from the player singleton, and
            // only after both changes is the player saved to the database, so the stored row
            // includes both.
            PlayerDataSingleton.getInstance().reduceCoins(gc.getClaimPoints());
            PlayerDataSingleton.getInstance().setExp(PlayerDataSingleton.getInstance().getExp() - gc.getClaimXP());
            SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
            Log.d("failed in updating rewards","ch id:"+gc.getChallengeID());
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {

            String cid = gc.getChallengeID();
            int points = gc.getClaimPoints();
            int xp = gc.getClaimXP();

            Player p = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());
            if(p != null){
                p.acceptRewards(cid,points,xp);
                Log.d("successfully updated","points");
            } else {
                return false;
            }


        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        // False when no server player was found or an exception occurred.
        return true;
    }
}
