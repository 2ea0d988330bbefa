/*
 * Keeps the app-wide, in-memory list of the user's playlists as PlaylistData entries, reached
 * through the lazily created singleton from getInstance or one installed with setInstance.
 * addPlaylist turns server Playlist objects into entries, encoding state as 0 unlocked or 1 locked
 * and type as 0 normal, 1 featured or 2 album of the day, and the filter methods then select by
 * those codes. Locked normal playlists met in addPlaylist are queued in nextUnlockIds, and each
 * unlockPlaylists call unlocks the head of that queue and moves its entry to the end of the list.
 * updatePlaylistPoints adds points and recomputes mastery, while validatePlayListData and
 * removeUnmatchedPlaylist drop entries and delete their thumbnail files. Only the two singleton
 * accessors are synchronized; nothing here locks the list itself.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserAlbumStore {

    /**
     * Single shared store; null until getInstance first runs or setInstance installs one.
     */
    private static UserAlbumStore instance = null;

    /**
     * All entries in insertion order; lookups scan it by id and take the first match, so order
     * decides which entry getAlbumOfTheDay returns and which locked playlist getDashboardPlaylists
     * shows.
     */
    private List<PlaylistData> playlistMap = new ArrayList<PlaylistData>();
    /**
     * FIFO queue of ids of locked normal playlists waiting to unlock: addLockedPlaylist appends
     * without zero or repeats, unlockPlaylists consumes index 0, removeLockedPlaylist empties it.
     * It is public, so other code may change it directly.
     */
    public List<Integer> nextUnlockIds = new ArrayList<>();
    /**
     * Set by unlockPlaylists to the id it last unlocked; 0 until then.
     */
    private int unlockPLaylistId = 0;
    private int recentlyUnlockedId = 0;
    /**
     * Changed only through its setter; no method here sets it.
     */
    private int recentlyBoughtId = 0;

    public int getRecentlyUnlockedId() {
        return recentlyUnlockedId;
    }
    public int getRecentlyBoughtId() {
        return recentlyBoughtId;
    }
    public void setRecentlyBoughtId(int id) {
        recentlyBoughtId = id;
    }

    public void setRecentlyUnlockedId(int id) {
        recentlyUnlockedId = id;
    }

    public int getUnlockPLaylistId() {
        return unlockPLaylistId;
    }

    public void setUnlockPLaylistId(int unlockPLaylistId) {
        this.unlockPLaylistId = unlockPLaylistId;
    }

    private UserAlbumStore() {
        UserAlbumStore.removeDuplicates(playlistMap);
    }

    /**
     * Compacts the list in place, keeping the first occurrence of each element as PlaylistData's
     * equals and hashCode define it, in order. Kept items are copied forward to index out, then
     * the tail is trimmed from the end. Example: [A,B,A,C] becomes [A,B,C,C] after the loop with
     * out 3, and one remove leaves [A,B,C]. The list must support set and remove.
     */
    public static void removeDuplicates(List<PlaylistData> li) {
        int size = li.size();
        int out = 0;
        Set<PlaylistData> encountered = new HashSet<PlaylistData>();
        for (int in = 0; in < size; in++) {
            PlaylistData t = li.get(in);
            final boolean first = encountered.add(t);
            if (first) {
                li.set(out++, t);
            }
        }
        while (out < size) {
            li.remove(--size);
            Log.d("removeDuplicates","Removed one duplicate");
        }
    }

    /**
     * function to add playlist in the list of user playlist.
     *
     * @param playlist , the playlist object from web response.
     */

    public void addPlaylist(Playlist playlist) {
        // A null playlist is ignored.
        if(playlistMap == null || playlist == null)
            return;
        Log.d("UserAlbumData","PlaylistMap size "+playlistMap.size());
        // Empty store: builds a new entry directly; the else branch handles a non-empty list,
        // where the id may already be present.
        if(playlistMap.size()<1) {

            PlaylistData pd = new PlaylistData(playlist.getId(), playlist.getName(), playlist.getPrice(), playlist.getThumbnail(), playlist.getDesc());

            // The state string must name a PlaylistType constant, otherwise valueOf throws
            // (NullPointerException for null), addPlaylist does not catch it, and nothing is
            // added. For an unlocked playlist, nonzero server points and mastery are copied in.
            switch (Playlist.PlaylistType.valueOf(playlist.getState())) {
                case LOCKED:
                    pd.setState(1);
                    Log.d("UserAlbumStore", "Locked Playlist added");
                    break;
                case UNLOCKED:
                    pd.setState(0);
                    if (playlist.getPoints() != 0)
                        pd.addPoints(playlist.getPoints());
                    if(playlist.getMastery()!=0)
                    {
                        pd.setMastery(playlist.getMastery());
                        Log.d("Mastery", "Playlist name:" + playlist.getName() + " Playlist Mastery:" + playlist.getMastery());
                    }
                    Log.d("UserAlbumStore", "UnLocked Playlist added");
                    break;
                default:
                    break;
            }
            // Maps the server type to codes 0, 1 and 2; a locked normal playlist is also queued
            // for unlocking. Other types leave the type as PlaylistData's constructor sets it.
            if (playlist.getType() == Playlist.PlaylistType.NORMAL) {
                pd.setType(0);
                if(playlist.getState().equals("LOCKED")) {
                    Log.d("LockedPlaylist","Added a locked playlist");
                    addLockedPlaylist(playlist.getId());
                    pd.setState(1);
                }
                Log.d("UserAlbumStore", "Normal Playlist added");
            } else if (playlist.getType() == Playlist.PlaylistType.FEATURED) {
                pd.setType(1);
                Log.d("UserAlbumStore", "Feature Playlist added");
            } else if (playlist.getType() == Playlist.PlaylistType.ALBUM_OF_THE_DAY) {
                pd.setType(2);
                Log.d("UserAlbumStore", "Album Of the Day playlist added");
            }
            playlistMap.add(pd);

        }
        else {
            // Searches for an entry with the same id, so a repeated call merges server data into
            // it instead of adding a second entry.
            boolean playlistExists = false;
            PlaylistData pd = null;
            for (int i = 0; i < playlistMap.size(); i++) {
                if (playlist.getId() == playlistMap.get(i).getId()) {
                    Log.d("UserAlbumStore", "Playlist already present in DB");
                    pd = playlistMap.get(i);
                    playlistExists = true;
                    break;
                }
            }

            // pd stays null only when no match was found, so this appends a new entry.
            if (!playlistExists || pd == null) {
                pd = new PlaylistData(playlist.getId(), playlist.getName(), playlist.getPrice(), playlist.getThumbnail(), playlist.getDesc());
                playlistMap.add(pd);
            }
            if (pd != null) {
                // Price is refreshed from the server for existing and new entries alike.
                pd.setPrice(playlist.getPrice());
                switch (Playlist.PlaylistType.valueOf(playlist.getState())) {
                    case LOCKED:
                        pd.setState(1);
                        Log.d("UserAlbumStore", "Locked Playlist added");
                        break;
                    case UNLOCKED:
                        pd.setState(0);
                        // Points and mastery are copied only into a new entry; an existing entry
                        // keeps its own points and mastery, and a locked-to-unlocked change only
                        // flips its state.
                        if (!playlistExists) {
                            if (playlist.getPoints() != 0)
                                pd.addPoints(playlist.getPoints());
                            if (playlist.getMastery() != 0) {
                                pd.setMastery(playlist.getMastery());
                                Log.d("Mastery", "Playlist name:" + playlist.getName() + " Playlist Mastery:" + playlist.getMastery());
                            }
                        }
                        Log.d("UserAlbumStore", "UnLocked Playlist added");
                        break;
                    default:
                        break;
                }
                // Same type codes as the empty-store branch; addLockedPlaylist skips ids already
                // queued, so re-adding a locked normal playlist does not queue it twice.
                if (playlist.getType() == Playlist.PlaylistType.FEATURED) {
                    pd.setType(1);
                    Log.d("UserAlbumStore", "Feature Playlist added");
                } else if (playlist.getType() == Playlist.PlaylistType.NORMAL) {
                    if (playlist.getState().equals("LOCKED")) {
                        Log.d("LockedPlaylist", "Added a locked playlist");
                        addLockedPlaylist(playlist.getId());
                        pd.setState(1);
                    }
                    pd.setType(0);
                    Log.d("UserAlbumStore", "Normal Playlist added");
                } else if (playlist.getType() == Playlist.PlaylistType.ALBUM_OF_THE_DAY) {
                    pd.setType(2);
                    Log.d("UserAlbumStore Album Of the day", "Album Of the Day playlist added");
                }
            }
        }

        Log.v("UserAlbumStore", "Playlist size is :" + playlistMap.size());
    }

    /**
     * Returns the first entry with this id, or null.
     */
    public PlaylistData getPlaylistFromId(int id) {
        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getId() == id) {
                return playlistMap.get(i);
            }
        }
        return null;
    }

    /**
     * Mastery of the first entry with p's id, or -1 when none matches; p must not be null.
     */
    public int getPlaylistMastery(Playlist p) {
        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getId() == p.getId()) {

                Log.d("UserAlbum", "The mastery picked is " + playlistMap.get(i).getMastery());

                return playlistMap.get(i).getMastery();
            }
        }
        return -1;
    }
    /**
     * Same lookup for a PlaylistData: null gives 0 while an unknown id gives -1, so callers can
     * tell the two apart.
     */
    public int getPlaylistMastery(PlaylistData p) {
        if(p == null)
            return 0;
        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getId() == p.getId()) {

                Log.d("UserAlbum", "The mastery picked is " + playlistMap.get(i).getMastery());

                return playlistMap.get(i).getMastery();
            }
        }
        return -1;
    }

    /**
     * Replaces the first entry with p's id by a fresh one built from p, with mapped type and the
     * given mastery, appended at the end so its position changes. The new entry takes no points or
     * state from the removed one. With no match nothing changes; the break right after the list
     * edit keeps the loop from reading shifted indices.
     */
    public void setPlaylistMastery(Playlist p, int mastery) {
        for (int i = 0; i < playlistMap.size(); i++) {
            if (p.getId() == playlistMap.get(i).getId()) {
                playlistMap.remove(i);
                PlaylistData pd = new PlaylistData(p.getId(), p.getName(), p.getPrice(), p.getThumbnail(), p.getDesc());
                if (p.getType() == Playlist.PlaylistType.FEATURED) {
                    pd.setType(1);
                } else if (p.getType() == Playlist.PlaylistType.ALBUM_OF_THE_DAY) {

                    pd.setType(2);
                } else if (p.getType() == Playlist.PlaylistType.NORMAL) {
                    pd.setType(0);
                }
                pd.setMastery(mastery);
                playlistMap.add(pd);
                break;

            }
        }

        Log.v("UserAlbumStore", "Playlist size is :" + playlistMap.size());
    }

    /**
     * Removes only the first entry with p's id; p must not be null.
     */
    public void removePlaylist(PlaylistData p) {
        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getId() == p.getId()) {
                playlistMap.remove(i);
                break;
            }
        }
    }

    /**
     * Adds points to the first stored entry matching the playlist's id and recomputes its mastery
     * from the new total. The lock check reads the state of the passed object, not of the stored
     * entry. A null playlist or no match changes nothing, and any exception is printed and
     * swallowed.
     */
    void updatePlaylistPoints(PlaylistData playlist, int points) {
       try {

            for (int i = 0; i < playlistMap.size(); i++) {

                if (playlistMap.get(i) != null&& playlist!=null && playlist.getId() == playlistMap.get(i).getId()&&playlist.getState()!=1) {
                    PlaylistData pd = playlistMap.get(i);
                    Log.d("UserAlbumStore mastery", "The total points for playlist is " + playlistMap.get(i).getPoints());
                    playlistMap.get(i).addPoints(points);
                    // Mastery is recomputed from the total alone, so a level set earlier, such as
                    // from the server in addPlaylist, is overwritten. Example with baseScore 10: a
                    // total of 850 plus 100 points gives 950, which falls in level 2.
                    int totalPoints = playlistMap.get(i).getPoints();
                    // Mastery is set from the total points measured in multiples of baseScore.
                    // With baseScore 10, totals between 300 and 900 give level 1, between 900 and
                    // 1500 give 2, between 1500 and 2300 give 3, between 2300 and 3000 give 4, and
                    // 3000 or more give 5. Each lower bound is included. Anything else gives 0.
                    if (totalPoints >= PointsDataSingleton.getInstance().baseScore * 30 && totalPoints < PointsDataSingleton.getInstance().baseScore * 90) {
                        playlistMap.get(i).setMastery(1);
                    } else if (totalPoints >= PointsDataSingleton.getInstance().baseScore * 90 && totalPoints < PointsDataSingleton.getInstance().baseScore * 150) {
                        playlistMap.get(i).setMastery(2);
                    } else if (totalPoints >= PointsDataSingleton.getInstance().baseScore * 150 && totalPoints < PointsDataSingleton.getInstance().baseScore * 230) {
                        playlistMap.get(i).setMastery(3);
                    } else if (totalPoints >= PointsDataSingleton.getInstance().baseScore * 230 && totalPoints < PointsDataSingleton.getInstance().baseScore * 300) {
                        playlistMap.get(i).setMastery(4);
                    } else if (totalPoints >= PointsDataSingleton.getInstance().baseScore * 300) {
                        playlistMap.get(i).setMastery(5);
                    } else {
                        playlistMap.get(i).setMastery(0);
                    }
                    // Stops after the first match; the log below runs once for each entry before
                    // it that did not match.
                    return;
                }

                Log.v("UserAlbumStore", "Playlist size is :" + playlistMap.size());
            }
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Every entry with type code 1, in list order, whatever its state.
     */
    public List<PlaylistData> getFeaturedPlaylists() {

        List<PlaylistData> featuredPlaylist = new ArrayList<PlaylistData>();
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist is a featured list.
            if (playlistMap.get(i).getType() == 1) {
                featuredPlaylist.add(playlistMap.get(i));
            }

        }
        return featuredPlaylist;

    }

    /**
     * Updates every entry with the given id, not only the first.
     */
    public void setState(PlaylistData playlist, int state) {

        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getId() == playlist.getId()) {
                playlistMap.get(i).setState(state);
            }
        }

    }
    /**
     * Featured entries still locked, state 1.
     */
    public List<PlaylistData> getFeaturedLockedPlaylists() {

        List<PlaylistData> featuredPlaylist = new ArrayList<PlaylistData>();
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist is a featured list.
            if (playlistMap.get(i).getType() == 1&&playlistMap.get(i).getState() == 1) {
                featuredPlaylist.add(playlistMap.get(i));
            }

        }
        return featuredPlaylist;

    }
    /**
     * Featured entries that are unlocked, state 0.
     */
    public List<PlaylistData> getFeaturedUnlockedPlaylists() {

        List<PlaylistData> featuredPlaylist = new ArrayList<PlaylistData>();
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist is a featured list.
            if (playlistMap.get(i).getType() == 1&&playlistMap.get(i).getState() == 0) {
                featuredPlaylist.add(playlistMap.get(i));
            }

        }
        return featuredPlaylist;

    }

    /**
     * Like setState, touches every entry sharing the id.
     */
    public void setType(PlaylistData playlist, int type) {

        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getId() == playlist.getId()) {
                playlistMap.get(i).setType(type);
            }
        }

    }
    /**
     * First album-of-the-day entry in state 1, or null when none.
     */
    public PlaylistData getAlbumOfTheDay() {

        for (int i = 0; i < playlistMap.size(); i++) {
            if (playlistMap.get(i).getType() == 2 && playlistMap.get(i).getState() == 1) {
                return playlistMap.get(i);
            }
        }
        return null;

    }

    /**
     * Entries at the top level 5; returns null rather than an empty list when none, so callers
     * must check for null.
     */
    public List<PlaylistData> getMasteredPlaylists() {
        List<PlaylistData> masteredPlaylists = new ArrayList<>();
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist has mastery 5.
            if (playlistMap.get(i).getMastery() == 5) {
                masteredPlaylists.add(playlistMap.get(i));
            }

        }
        if (masteredPlaylists.size()> 0)
            return masteredPlaylists;
        else
            return null;

    }

    /**
     * Only normal entries (type 0) in state 0; unlocked featured and album-of-the-day entries are
     * left out, unlike getDashboardPlaylists.
     */
    public List<PlaylistData> getUnlockedPlaylists() {

        List<PlaylistData> unlockedPlaylist = new ArrayList<PlaylistData>();
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist is a unlocked list and user has access this should be playable.
            if (playlistMap.get(i).getType() == 0&&playlistMap.get(i).getState() == 0) {
                unlockedPlaylist.add(playlistMap.get(i));
            }
        }
        Log.d("UserAlbumStore", "Unlocked playlists size " + unlockedPlaylist.size());

        return unlockedPlaylist;

    }

    /**
     * Every unlocked entry of any type in list order, then at most one locked normal entry, the
     * last one found since later matches overwrite lockedPd. Example: [A normal 0, B normal 1, C
     * featured 0, D normal 1] gives [A, C, D].
     */
    public List<PlaylistData> getDashboardPlaylists() {
        List<PlaylistData> unlockedPlaylist = new ArrayList<PlaylistData>();
        PlaylistData lockedPd = null;
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist is a unlocked list and user has access this should be playable.
            if (playlistMap.get(i).getState() == 0) {
                unlockedPlaylist.add(playlistMap.get(i));
            } else if((playlistMap.get(i).getType() == 0 && playlistMap.get(i).getState() == 1)){
                // remember the last locked normal playlist.
                lockedPd = playlistMap.get(i);
            }
        }
        if(lockedPd != null)
        {
            unlockedPlaylist.add(lockedPd);
            Log.d("LockedPlaylist","Added locked playlist at the end");
        }
        Log.d("UserAlbumStore", "Unlocked playlists size " + unlockedPlaylist.size());
        // LinkedHashSet drops repeated elements by equals while keeping first-occurrence order,
        // e.g. [A,B,A] gives [A,B]; adding the same list again changes nothing.
        Set<PlaylistData> hs = new LinkedHashSet<>(unlockedPlaylist);
        hs.addAll(unlockedPlaylist);
        unlockedPlaylist.clear();
        unlockedPlaylist.addAll(hs);
        return unlockedPlaylist;
    }


    /**
     * Appends as given, with no id check and no unlock queueing, so it can create a second entry
     * with an existing id.
     */
    public void addPlaylistData (PlaylistData pd) {
        playlistMap.add(pd);
    }


    //Unlocks
    public void removeLockedPlaylist()
    {
        // Empties the whole unlock queue, not just one id.
        nextUnlockIds.clear();
    }

    /**
     * Appends pid unless it is 0 or already queued, so each id appears once, in the order
     * playlists were first seen locked.
     */
    private void addLockedPlaylist(int pid)
    {
        if(pid != 0 && !nextUnlockIds.contains(pid))
        {
            nextUnlockIds.add(pid);
        }
    }

    /**
     * Sum of all entries' mastery; entries at 5, 2 and 0 give 7.
     */
    public int getTotalMasteryCount() {
        int masteryCount =0;
        for (int i=0; i <playlistMap.size(); i++) {
            masteryCount += playlistMap.get(i).getMastery();
        }
        return masteryCount;
    }

    /**
     * Advances the unlock queue by one: the head id's entry gets state 0, its id goes into
     * unlockPLaylistId and recentlyUnlockedId, an UnlockPlaylist task starts with that id, and the
     * id is dequeued. If the head id has no entry, nothing changes and that id stays at the head,
     * ahead of later ids. Exceptions are logged and swallowed.
     */
    public void unlockPlaylists() {
        try {
            if(nextUnlockIds!=null&&nextUnlockIds.size()>0) {
                Log.d("UnlockPlaylist", "In unlockPlaylist");
                for (int i = 0; i < playlistMap.size(); i++) {
                    PlaylistData temp = null;
                    // The loop stops once the head is unlocked, so one call unlocks one playlist.
                    if (nextUnlockIds != null && nextUnlockIds.size() > 0 && playlistMap.get(i).getId() == Integer.valueOf(nextUnlockIds.get(0))) {
                        Log.d("UnlockPlaylist", "Found the playlist to unlock");
                        playlistMap.get(i).setState(0);
                        setUnlockPLaylistId(playlistMap.get(i).getId());
                        UnlockPlaylist unlock = new UnlockPlaylist();
                        setRecentlyUnlockedId(playlistMap.get(i).getId());
                        unlock.setPid(playlistMap.get(i).getId());
                        unlock.execute("");
                        temp = playlistMap.get(i);
                        Log.d("UnlockPlaylist", "UnlockPlaylist: " + playlistMap.get(i).getName());
                        // removePlaylist removes the first entry with this id, which is the one at
                        // i since earlier entries did not match; the break below ends the loop
                        // before shifted indices are read.
                        removePlaylist(playlistMap.get(i));
                        nextUnlockIds.remove(0);

                    }
                    // move the unlocked playlist to the end of the list
                    if (temp != null) {
                        playlistMap.add(temp);
                        break;

                    }
                }

            }
        } catch (Exception e) {
            Log.d("UnlockPlaylist", "Something went wrong, check stack trace");
            e.printStackTrace();
        }
    }

    /**
     * Puts the given object at the position of every entry with the same id, keeping list order;
     * with no match it is not added.
     */
    public void replacePlaylistData(PlaylistData playlist) {
        for (int i=0; i<playlistMap.size(); i++) {
            if (playlist.getId() == playlistMap.get(i).getId()) {
                playlistMap.remove(i);
                playlistMap.add(i, playlist);
            }
        }
    }

    //Get locked playlists.

    public List<PlaylistData> getLockedPlaylists() {
        // Normal entries in state 1, in list order; getDashboardPlaylists shows only the last of
        // these.
        List<PlaylistData> lockedPlaylist = new ArrayList<PlaylistData>();
        for (int i = 0; i < playlistMap.size(); i++) {
            // if a playlist is a normal list and still locked.
            if (playlistMap.get(i).getType() == 0 && playlistMap.get(i).getState() == 1) {
                lockedPlaylist.add(playlistMap.get(i));
            }
        }
        return lockedPlaylist;
    }

    /**
     * Sum of points across all entries.
     */
    int getTotalPoints() {
        int totalScore  = 0;
        for (int i=0; i<playlistMap.size(); i++) {
            totalScore += playlistMap.get(i).getPoints();
        }
        return  totalScore;
    }


    /**
     * Installs the given store as the singleton; passing null makes the next getInstance build a
     * new, empty one. Synchronized on the class like getInstance, so the two calls never
     * interleave.
     */
    public static synchronized void setInstance(UserAlbumStore albumStore) {
        UserAlbumStore.instance = albumStore;
    }

    /**
     * Drops entries with id 0 or a null name and deletes their thumbnail files. Invalid entries
     * are gathered first and removed afterwards, because removing inside the for-each loop would
     * throw ConcurrentModificationException. Each removal has its own try, so one failure does not
     * stop the rest, and file.delete results are not checked before the entry is removed.
     */
    void validatePlayListData() {
        try {
            List<PlaylistData> invalidList = new ArrayList<PlaylistData>();
            if (playlistMap != null) {
                for (PlaylistData pd : playlistMap) {
                    Log.e("UserAlbumStorePrint","id:"+pd.getId()+"albumName"+pd.getName());

                    if (pd.getId() == 0||pd.getName()==null) {
                        Log.e("UserAlbumStorePrint","adding album for deletion");
                        invalidList.add(pd);
                    }
                }
            } else {
                return;
            }
            while (invalidList.size() > 0) {
                try {
                    PlaylistData invalidPlayList = invalidList.remove(0);
                    if (invalidPlayList.getThumbnailPicLocation() != null) {
                        File file = new File(invalidPlayList.getThumbnailPicLocation());
                        boolean deleted = file.delete();
                    }
                    if (invalidPlayList.getThumbnailDiscLoaction() != null) {
                        File file = new File(invalidPlayList.getThumbnailDiscLoaction());
                        boolean deleted = file.delete();
                    }
                    // remove(Object) drops the first element equal to this one by equals.
                    playlistMap.remove(invalidPlayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * function to provide singleton instance of UserAlbumStore
     *
     */

    public static synchronized UserAlbumStore getInstance() {
        // Lazy creation; synchronized so concurrent first calls still build only one store.
        if (instance == null) {
            instance = new UserAlbumStore();
        }
        return instance;
    }

    //Switches the player from rupee mode to coin mode

    public void switchCurrencyToCoins() {
        // The flag must be set before the save, because the whole shared player data object is
        // written to the database.
        PlayerDataSingleton.getInstance().setInRupeeMode(false);
        SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());


    }


    /**
     * Mirror of switchCurrencyToCoins: sets rupee mode on, then persists the player data.
     */
    public void switchCoinsToCurrency() {
        PlayerDataSingleton.getInstance().setInRupeeMode(true);
        SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
    }

    /**
     * Returns the store's own list, not a copy, so a caller's changes alter the store and are seen
     * by every method here.
     */
    public List <PlaylistData> getAllPlayList() {
        return playlistMap;
    }


    /**
     * Keeps only entries whose id appears in the given server array, deleting the thumbnails of
     * the rest. A null or empty array returns at once, so it never empties the store. Example:
     * stored ids 3, 5 and 8 with server ids 3 and 8 removes the entry with id 5.
     */
    public void removeUnmatchedPlaylist(Playlist[] playlists) {

        if(playlists == null || playlists.length == 0) {
            return;
        }
        List <PlaylistData> unMatchList = new ArrayList<PlaylistData>();
        // Unmatched entries are collected first and removed afterwards, so indices stay valid
        // during the scan.
        for(int i = 0; i < playlistMap.size(); i++) {
            int playlistId = playlistMap.get(i).getId();
            boolean notExist = true;
            for (int j = 0; j < playlists.length; j++) {
                if(playlists[j].getId() == playlistId) {
                    notExist = false;
                    break;
                }
            }
            if(notExist) {
                unMatchList.add(playlistMap.get(i));
            }
        }

        // Each removal has its own try, so one failing file delete or removal does not stop the
        // others.
        while (unMatchList.size() > 0) {
            try {
                PlaylistData unMatchPlayList = unMatchList.remove(0);
                if (unMatchPlayList.getThumbnailPicLocation() != null) {
                    File file = new File(unMatchPlayList.getThumbnailPicLocation());
                    boolean deleted = file.delete();
                }
                if (unMatchPlayList.getThumbnailDiscLoaction() != null) {
                    File file = new File(unMatchPlayList.getThumbnailDiscLoaction());
                    boolean deleted = file.delete();
                }
                playlistMap.remove(unMatchPlayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
