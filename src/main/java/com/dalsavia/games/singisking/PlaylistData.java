/*
 * Holds one playlist's catalogue data (id, name, price, description, type, state) and the player's
 * points and mastery on it, and finds its album art on disk. Building an instance at once starts a
 * background copy of the thumbnail URL into the app-private "data" directory, under a file named
 * after the playlist. A finished copy raises the album-art flag in GameDataSingleton. getPrice
 * reads the player and game singletons on each call and can switch UserAlbumStore between coin and
 * currency mode as a side effect.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PlaylistData implements OnDownloadComplete {

    private int id;
    private int price;
    private int points=0;
    private String name;
    private String description = "";

    private String thumbnailPicLocation = null;
    private String thumbnailDiscLoaction = null;

    private String thumbnailUrl;
    private int mastery=0;
    private int type;
    private int state;


    public PlaylistData(int id, String name, int price, String thumbnailUrl, String description) {
        this.id = id;
        this.name = name;
        this.price = price;

        // A null description falls back to the playlist name, so a newly built object never has a
        // null description.
        this.description = description != null ? description : name;
        this.thumbnailUrl = thumbnailUrl;

        String url =  thumbnailUrl;
        // GameDataSingleton must already hold a Context here, or construction fails before any
        // download starts.
        File directory = GameDataSingleton.getInstance().context.getDir("data", Context.MODE_PRIVATE);
        File myFile = new File(directory, String.valueOf(this.name));
        // The name becomes a file name, so a name that resolves outside the directory is refused,
        // no download starts and thumbnailPicLocation stays null.
        if (isInsideDirectory(directory, myFile)) {
            DownloadAlbumArt r = this.new DownloadAlbumArt();
            r.execute(url, myFile.getAbsolutePath());
            // The path is recorded as soon as the task is queued, before the file has been
            // written.
            thumbnailPicLocation = myFile.getAbsolutePath();
        } else {
            Log.w("PlaylistData", "Album art file name is outside the data directory");
        }
        thumbnailDiscLoaction = null;
    }

    /**
     * Compares canonical paths, so '..' and symbolic links are resolved first. The separator is
     * added so that a base of /x/app_data does not accept /x/app_data2/y. An IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPoints() {
        return points;
    }

    public void addPoints(int points) {
        this.points += points;
    }

    public int getMastery() {
        return mastery;
    }

    public void setMastery(int Count) {
        mastery = Count;
    }


    /**
     * Two playlists are equal when their ids match, since hashCode returns the id; name, price and
     * other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o instanceof PlaylistData) {
            PlaylistData obj = (PlaylistData) o;
            return obj.hashCode() == this.hashCode();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getThumbnailPicLocation() {
        return thumbnailPicLocation;
    }

    public void setThumbnailPicLocation(String thumbnailPicLocation) {
        Log.d("UserAlbumStore", "ThumbnailUrl is set");
        this.thumbnailPicLocation = thumbnailPicLocation;
    }

    public String getThumbnailDiscLoaction() {
        return thumbnailDiscLoaction;
    }

    public void setThumbnailDiscLoaction(String thumbnailDiscLoaction) {
        this.thumbnailDiscLoaction  = thumbnailDiscLoaction ;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        Log.d("UserAlbumStore", "ThumbnailUrl is set");
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A qualifying playlist (type 1, or type 2 with state 1) gets price divided by
     * inrToCoinsMultiplier whenever in-app billing is enabled; every other case gets the raw
     * price. The division is integer, so with a multiplier of 10 a price of 55 gives 5.
     */
    public int getPrice() {
        Log.d("Leanplum","isInRupeeMode: "+ String.valueOf(PlayerDataSingleton.getInstance().isInRupeeMode()));

            if(PlayerDataSingleton.getInstance().isInRupeeMode() == false && GameDataSingleton.getInstance().isInAppOpBillingEnabled() == false
                    &(getType()==1 || (getType()==2 && getState()==1))){
                return price;
            }
        if( PlayerDataSingleton.getInstance().isInRupeeMode() == false && GameDataSingleton.getInstance().isInAppOpBillingEnabled() == true
                &(getType()==1 || (getType()==2 && getState()==1)) ) {
            UserAlbumStore.getInstance().switchCoinsToCurrency();
            return (price / LeanplumVariables.getInstance().inrToCoinsMultiplier);
                }

            // Reached by non-qualifying playlists, or by qualifying ones in rupee mode with
            // billing off; the store is switched to coins only when billing is off.
            if((getType() != 1 && !(getType() == 2 && getState() == 1)) || GameDataSingleton.getInstance().isInAppOpBillingEnabled() == false){
                if (!GameDataSingleton.getInstance().isInAppOpBillingEnabled()){
                    UserAlbumStore.getInstance().switchCurrencyToCoins();
                }
                return price;
            }
        UserAlbumStore.getInstance().switchCoinsToCurrency();
        return (price / LeanplumVariables.getInstance().inrToCoinsMultiplier);
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Copies a URL to a file off the main thread; the parameters are the source URL, then the
     * absolute destination path.
     */
    private class DownloadAlbumArt extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; a failed copy leaves the shared flag as it was.
            if (result == true) {
                GameDataSingleton.getInstance().setAlbumArtDownloaded(true);
            }
        };

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;

            try {
                // Any IOException, including a malformed URL, is logged and reported as false.
                flag = this.saveImage(params[0], params[1]);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return flag;
        }

        /**
         * Streams the body in 2048-byte chunks; the nested finally blocks close the output and
         * then the input even when a read or write throws.
         */
        public Boolean saveImage(String imageUrl, String destinationFile) throws IOException {
            URL url = new URL(imageUrl);
            InputStream is = url.openStream();
            try {
            OutputStream os = new FileOutputStream(destinationFile);
            try {

            byte[] b = new byte[2048];
            int length;

            while ((length = is.read(b)) != -1) {
                os.write(b, 0, length);
            }

            } finally {
                os.close();
            }
            } finally {
                is.close();
            }
            Log.d("UserAlbumStore", "Download of AlbumArt complete");
            return true;
        }

    }


    @Override
    public void downloadCompleted(DataFile df) {
        // Only a DataFile whose urlPath matches this thumbnail URL is taken; TextUtils.equals is
        // null-safe and treats two nulls as equal.
        if(TextUtils.equals(df.urlPath, thumbnailUrl)) {
            Log.v("PlaylistData", "Downloaded the album art");
            thumbnailPicLocation = df.localPath;
            SQResource.getDb().getUserAlbumStore();
        }
    }
}
