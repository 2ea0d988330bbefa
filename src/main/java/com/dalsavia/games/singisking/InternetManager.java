/*
 * Sends game results and player saves to the app server, holding them in two in-memory FIFO queues
 * while offline or after a failure. A GameResultSend task publishes each game result. It then
 * works out rewards through LevelUp, sends level actions through SQTapJoyTags and pushes coins and
 * power-ups. On the main thread it queues the result again if publishing threw, and hands rewards
 * to a listener. Whenever send runs online, queued results go out before the new one, and the
 * manager is persisted through updateImQueue.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.GameResult;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

import java.util.LinkedList;
import java.util.Queue;

public class InternetManager {
    GameResultQueue grQueue = new GameResultQueue();
    PlayerDataQueue pQueue = new PlayerDataQueue();
    GameResultSend gameSend;
    /**
     * Shared by every GameResultSend: each task's doInBackground replaces it, and the reward
     * methods read whatever it holds.
     */
    private LevelUp lvlUp;


    /**
     * Queues the result when offline, when creating or starting the task throws, or when publishing
     * throws inside the task. When online, earlier queued results are sent first.
     */
    public void send(GameResult gameResult) {

        if (checkInternetConnectivity()) {
            try {
                boolean drained = grQueue.contains();
                // Each queued result gets its own task. If creating or starting one throws, that
                // result goes back to the tail and the loop stops, leaving the rest queued for the
                // next online send.
                while (grQueue.contains()) {
                    GameResult queued = grQueue.removeFromQueue();
                    try {
                        GameResultSend queuedSend = new GameResultSend();
                        queuedSend.setGameResult(queued);
                        queuedSend.execute("");
                    } catch (Exception e) {
                        grQueue.addToQueue(queued);
                        break;
                    }
                }
                // The caller stores the queue only while it is not empty, so a drained queue is stored here.
                if (drained)
                    SQResource.getDb().updateImQueue(this);

                gameSend = new GameResultSend();

                gameSend.setGameResult(gameResult);
                gameSend.execute("");
            } catch (Exception e) {
                grQueue.addToQueue(gameResult);
                e.printStackTrace();
            }

        } else {
            grQueue.addToQueue(gameResult);
        }

    }

    /**
     * True only when both the player queue and the game-result queue are empty.
     */
    public boolean isEmpty() {
        return !(pQueue.contains()) && !(grQueue.contains());
    }

    /**
     * Player saves run on the calling thread. When online, every queued player is tried once
     * before the given one. Any player whose save throws, the given one included, ends up in the
     * queue.
     */
    public void send(Player player) {

        if (checkInternetConnectivity()) {
            try {
                // players whose save failed are queued again only after the pass
                Queue<Player> failed = new LinkedList<Player>();
                while (pQueue.contains()) {
                    Player p = pQueue.removeFromQueue();
                    try {
                        p.save();
                    } catch (Exception e) {
                        failed.add(p);
                    }

                }
                // Requeuing inside the while loop would make it spin forever on a save that keeps
                // failing.
                for (Player p : failed) {
                    pQueue.addToQueue(p);
                }

                player.save();
            } catch (Exception e) {
                pQueue.addToQueue(player);
            }

        } else {
            pQueue.addToQueue(player);
        }

    }

    /**
     * Needs the context in GameDataSingleton to be set, since getSystemService is called on it.
     */
    public boolean checkInternetConnectivity() {
        return isNetworkAvailable(GameDataSingleton.getInstance().context);
    }

    /**
     * Checks that an active network exists and is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    class GameResultQueue {
        Queue<GameResult> grQueue = new LinkedList<GameResult>();

        void addToQueue(GameResult gameResult) {
            this.grQueue.add(gameResult);
        }

        GameResult removeFromQueue() {
            // Queue.remove throws on an empty queue, so callers check contains first.
            return this.grQueue.remove();
        }

        boolean contains() {
            return !this.grQueue.isEmpty();
        }
    }

    class PlayerDataQueue {
        Queue<Player> pQueue = new LinkedList<Player>();

        void addToQueue(Player player) {
            this.pQueue.add(player);
        }

        Player removeFromQueue() {
            return this.pQueue.remove();
        }

        boolean contains() {
            return !this.pQueue.isEmpty();
        }
    }


    public class GameResultSend extends AsyncTask<String, Void, Boolean> {

        private GameResult gameResult;
        private OnRewardListener rewardListener;

        private int retries = 0;
        private boolean status = false;
        /**
         * Set only when publish throws. A publish that returns false leaves it unset, so that
         * result is not queued again.
         */
        private boolean publishFailed = false;

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("GameResult", "Sending game moves to server");

            try {


                // If publish throws, status stays false, and that false is what GameDataSingleton
                // and LevelUp see next.
                status = gameResult.publish();
                Log.d("GameResultXML", gameResult.ToXml());


            } catch (Exception e) {
                publishFailed = true;
                e.printStackTrace();


            }


            // Each of the three steps has its own try, so a failure in publishing or level-up
            // still lets coins and power-ups be sent.
            try {
                GameDataSingleton.getInstance().setGameResultPublishStatus(status);
                //get level stat
                lvlUp = new LevelUp();
                lvlUp.setGameResult(gameResult);
                lvlUp.setGameResultPublishStatus(status);
                lvlUp.checkLevelUp();

                sendTapJoyActionsUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }


            //publish coins and powerups
            try {
                SWApp.setCoins(PlayerDataSingleton.getInstance().getCoins());
                SWApp.setPowerups(PlayerDataSingleton.getInstance().getNumPoFifty(), PlayerDataSingleton.getInstance().getNumPoDD(), PlayerDataSingleton.getInstance().getNumPoTS());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        void sendTapJoyActionsUpdate() {
            // A level reward of -1 means none was won.
            if (lvlUp.getLevelReward() != -1) {

                SQTapJoyTags.sendTapJoyLevelActions(lvlUp.getPreviousLevel());

            }


        }


        /**
         * Read in onPostExecute. The results screen sets it after execute(), so a send that has
         * already finished gives its rewards here.
         */
        void setListener(OnRewardListener rewardListener) {
            Log.d("InternetManager", "RewardListener is set");
            this.rewardListener = rewardListener;
            if (getStatus() == Status.FINISHED) {
                giveRewards();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Runs on the main thread after doInBackground, so the requeue and the stored queue
            // both follow the failed publish.
            if (publishFailed) {
                grQueue.addToQueue(gameResult);
                SQResource.getDb().updateImQueue(InternetManager.this);
            }
            giveRewards();
        }

        private void giveRewards() {
            // Does nothing until a listener is set. It needs lvlUp from doInBackground, and -1 or
            // null marks a reward that was not won.
            if (rewardListener != null) {
                //if won level reward
                if (lvlUp.getLevelReward() != -1) {
                    rewardListener.onLevelUp(lvlUp.getPreviousLevel(), lvlUp.getLevelReward());
                }

                //if won playlist reward
                if (lvlUp.getPlaylistReward() != null) {

                    rewardListener.onUnlockPlaylist(lvlUp.getPlaylistReward());

                }
                //if won any badge reward
                if (lvlUp.getBadgeReward() != -1) {

                    rewardListener.onBadgeGot(lvlUp.getBadgeReward(), lvlUp.getBadgeDelta(), lvlUp.getPoDDnum(), lvlUp.getPoFFnum(), lvlUp.getPoTFnum(), lvlUp.getCoinsRewarded());

                }

            }


        }

        public GameResult getGameResult() {
            return gameResult;
        }

        public void setGameResult(GameResult gameResult) {
            this.gameResult = gameResult;
        }
    }


}
