/*
 * Downloads a JSON set of reminder messages and rewards, and schedules three local notifications
 * for one, three and seven days ahead. getJson fetches the text, buildMessage parses fifteen
 * fields from it, and setupLocalNotifications picks a random evening time for each day and passes
 * each message, with its coin and power-up counts, to NotificationScheduler. A flag in the
 * activity's private preferences blocks scheduling once it has been set, and setActivity must be
 * called before execute.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.notificationscheduler.NotificationScheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupLocalNotification extends AsyncTask<String, Void, Boolean> {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The result is always null; all work and failures are handled inside buildMessage.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        buildMessage();
        return null;
    }
    /**
     * Performs a blocking HTTP GET and returns the body with its line breaks removed. On a non-200
     * status it returns nothing, and after an I/O error it returns whatever was read before the
     * error, so buildMessage's parse then fails.
     */
    private String getJson(){
        Log.v("getting","json");
        StringBuilder str = new StringBuilder();
        String url = "https://assets.example/app-notification/local_notification.json";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = client.execute(request);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                // Lines are joined without separators, which keeps JSON valid because newlines
                // between tokens carry no meaning.
                while ((line = reader.readLine()) != null) {
                    str.append(line);
                }
                reader.close();
            } else {
                Log.e("", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after each caught exception, so every call shuts down its own
            // client's connections.
            client.getConnectionManager().shutdown();
        }
        return str.toString();
    }


    private void buildMessage(){
        String json = getJson();
        Log.v("Service",json);
        try {
            // A body that is not JSON, an empty download or any missing key throws JSONException
            // here or in the getString calls, and then nothing is scheduled.
            JSONObject msg = new JSONObject(json);
            String message_day_1 = msg.getString("message_day_1");
            String message_day_3 = msg.getString("message_day_3");
            String message_day_7 = msg.getString("message_day_7");
            // getString also accepts JSON numbers and returns their text. A value that is not an
            // integer throws NumberFormatException, which is caught below, and then nothing is
            // scheduled.
            int coins_day_1 = Integer.parseInt(msg.getString("coins_day_1"));
            int coins_day_3 = Integer.parseInt(msg.getString("coins_day_3"));
            int coins_day_7 = Integer.parseInt(msg.getString("coins_day_7"));
            int fifty_powerup_day_1 = Integer.parseInt(msg.getString("fifty_powerup_day_1"));
            int fifty_powerup_day_3 = Integer.parseInt(msg.getString("fifty_powerup_day_3"));
            int fifty_powerup_day_7 = Integer.parseInt(msg.getString("fifty_powerup_day_7"));
            int double_dip_powerup_day_1 = Integer.parseInt(msg.getString("double_dip_powerup_day_1"));
            int double_dip_powerup_day_3 = Integer.parseInt(msg.getString("double_dip_powerup_day_3"));
            int double_dip_powerup_day_7 = Integer.parseInt(msg.getString("double_dip_powerup_day_7"));
            int time_freeze_powerup_day_1 = Integer.parseInt(msg.getString("time_freeze_powerup_day_1"));
            int time_freeze_powerup_day_3 = Integer.parseInt(msg.getString("time_freeze_powerup_day_3"));
            int time_freeze_powerup_day_7 = Integer.parseInt(msg.getString("time_freeze_powerup_day_7"));

            setupLocalNotifications(message_day_1,message_day_3,message_day_7,
                coins_day_1,coins_day_3,coins_day_7,
                fifty_powerup_day_1,fifty_powerup_day_3,fifty_powerup_day_7,
                double_dip_powerup_day_1,double_dip_powerup_day_3,double_dip_powerup_day_7,
                time_freeze_powerup_day_1,time_freeze_powerup_day_3,time_freeze_powerup_day_7);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a value from smallerNum up to biggerNum minus one; biggerNum must exceed smallerNum
     * or nextInt throws. For example, (23, 19) becomes nextInt(4)+19, one of 19 to 22, and (59, 1)
     * gives 1 to 58.
     */
    private int getRandomNumber(int biggerNum, int smallerNum){
        Random r = new Random();
        return r.nextInt(biggerNum-smallerNum)+smallerNum;
    }

    private void setupLocalNotifications(String msg1, String msg2, String msg3,
                                         int coin1, int coin2, int coin3,
                                         int ffpo1, int ffpo2, int ffpo3,
                                         int ddpo1,int ddpo2,int ddpo3,
                                         int tfpo1,int tfpo2,int tfpo3){
        // The whole scheduling block runs only while day1Notification is false in this activity's
        // private preferences.
        boolean localNotiStatus = activity.getPreferences(Context.MODE_PRIVATE).getBoolean("day1Notification", false);
        if (!localNotiStatus) {
            SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putBoolean("day1Notification", true);
            editor.putBoolean("localNotificationStatus", true);
            NotificationScheduler notificationScheduler = new NotificationScheduler();


            //schedule random coins for first day
            Calendar d1 = Calendar.getInstance();
            // Each time is built by moving the date forward first and then replacing the hour and
            // minute, while seconds keep their current value. A run at 10:15 on the 5th could give
            // the 6th at 21:37.
            d1.add(Calendar.DATE, 1);
            d1.set(Calendar.HOUR_OF_DAY, getRandomNumber(23, 19));
            d1.set(Calendar.MINUTE, getRandomNumber(59, 1));
            long day1Time = d1.getTimeInMillis();
            Log.d("NotificationScheduler", " Date1:" + d1.get(Calendar.DATE) + " Hour:" + d1.get(Calendar.HOUR_OF_DAY) + " Minute:" + d1.get(Calendar.MINUTE));
            //schedule random coins for 3rd day
            Calendar d3 = Calendar.getInstance();
            d3.add(Calendar.DATE, 3);
            d3.set(Calendar.HOUR_OF_DAY, getRandomNumber(23, 19));
            d3.set(Calendar.MINUTE, getRandomNumber(59, 1));
            long day3Time = d3.getTimeInMillis();
            Log.d("NotificationScheduler", " Date2:" + d3.get(Calendar.DATE) + " Hour:" + d3.get(Calendar.HOUR_OF_DAY) + " Minute:" + d3.get(Calendar.MINUTE));
            //schedule random coins for 7th day
            Calendar d7 = Calendar.getInstance();
            d7.add(Calendar.DATE, 7);
            d7.set(Calendar.HOUR_OF_DAY, getRandomNumber(23, 19));
            d7.set(Calendar.MINUTE, getRandomNumber(59, 1));
            long day7Time = d7.getTimeInMillis();
            Log.d("NotificationScheduler", " Date3:" + d7.get(Calendar.DATE) + " Hour" + d7.get(Calendar.HOUR_OF_DAY) + " Minute:" + d7.get(Calendar.MINUTE));
            // Each call passes a distinct id from 1 to 3, together with that day's time, message
            // and reward counts.
            notificationScheduler.scheduleNotificationTime(activity, 1, day1Time, msg1,coin1,ffpo1,ddpo1,tfpo1);
            notificationScheduler.scheduleNotificationTime(activity, 2, day3Time, msg2,coin2,ffpo2,ddpo2,tfpo2);
            notificationScheduler.scheduleNotificationTime(activity, 3, day7Time, msg3,coin3,ffpo3,ddpo3,tfpo3);
            // The two flags are stored only here, after all three schedule calls have returned.
            editor.commit();
        }
    }
}
