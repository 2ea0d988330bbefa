/*
 * Shows a confirmation dialog for buying one playlist through phone billing, where the user picks
 * one of four carrier rows and enters a 10-digit number. Each row tap is written into
 * PlayerDataSingleton and saved through SQResource.getDb() straight away. Confirming builds an
 * OperatorBilling with the price, item name, description and carrier, and registers this dialog as
 * its OTP and payment-status listener. OperatorBilling then calls back: typeOTP opens a
 * TypeOTPDialog and closes this dialog, onSendOTPResult passes the code to that dialog, and
 * onPaymentCompletion unlocks and saves the album. Choosing the fourth row goes through an
 * AskOthersNetworkConfirm dialog instead, which switches the album store to coins.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.AskOthersNetworkConfirm;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.LeanplumVariables;
import com.dalsavia.games.singisking.OperatorBilling;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.TypeOTPDialog;
import com.dalsavia.games.singisking.UnlockPlaylist;
import com.dalsavia.games.singisking.UserAlbumStore;
import com.dalsavia.games.singisking.counters.Counter;
import com.leanplum.Leanplum;

/**
 * Acts as the click handler for its own buttons and rows, as OperatorBilling's OTP and
 * payment-status listener, and as the answer listener of the AskOthersNetworkConfirm dialog it
 * opens.
 */
public class OpBillingDialog extends Dialog implements View.OnClickListener, OperatorBilling.OnSendOTP, OperatorBilling.PaymentStatus, AskOthersNetworkConfirm.OnOthersMobNumConfirm {

    private Activity activity;
    private TextView title, desc;
    /**
     * itemName and itemDescription are passed unchanged to OperatorBilling on confirm, so the
     * setters must run before the user taps yes; otherwise the fields are still null.
     */
    private String itemName;
    private String itemDescription;
    /**
     * A new instance is created on every confirm tap, and the OTP dialog's dismiss listener stops
     * whichever instance this field holds at that moment.
     */
    private OperatorBilling operatorBilling;

    private EditText mobNum;
    private PlaylistData album;
    private OnPaymentComplete onPaymentComplete;
    /**
     * True when the number field was left editable in onCreate; the value is handed to
     * operatorBilling.start.
     */
    private boolean isUserEnterMobNum = false;
    /**
     * Assigned only when typeOTP receives true; onSendOTPResult relies on it already being set.
     */
    private TypeOTPDialog typeOTPDialog;
    private ProgressDialog pdia;
    /**
     * Created only when the user confirms with the fourth row selected; onConfirmOfOtherNetwork
     * dismisses it on either answer.
     */
    private AskOthersNetworkConfirm askOthersNetworkConfirm;

    /**
     * onPayment follows a successful charge, and onSelectOfOthers receives the album once the user
     * accepts the unsupported-carrier path, after this dialog has been dismissed.
     */
    public interface OnPaymentComplete {
        public void onPayment();

        public void onSelectOfOthers(PlaylistData data);
    }

    /**
     * album must not be null, because onCreate reads its price for the title and the note.
     */
    public OpBillingDialog(Activity activity, PlaylistData album, OnPaymentComplete onPaymentComplete) {
        super(activity);
        this.activity = activity;
        this.album = album;
        this.onPaymentComplete = onPaymentComplete;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public void setOnPaymentComplete(OnPaymentComplete onPaymentComplete) {
        this.onPaymentComplete = onPaymentComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ob_main);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Stretches the dialog window to the full display width and height and centres it
        // vertically.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.width = width;
        window.setAttributes(wlp);
        getWindow().setLayout(width, height);

        title = (TextView) findViewById(R.id.dialog_title);
        desc = (TextView) findViewById(R.id.ob_desc_text);

        // The same price is charged in onClick, except in debug mode, which charges 1.
        title.setText("Confirm purchase of Rs." + album.getPrice());
        desc.setText("*Rs." + album.getPrice() + " will be deducted from your mobile phone balance");

        mobNum = (EditText) findViewById(R.id.ob_mob_num);
        // The field takes at most 10 characters, and the confirm check rejects anything shorter,
        // so only exactly 10 characters get through.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(10);
        mobNum.setFilters(new InputFilter[]{maxLengthFilter});

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // The field is locked only when there is an active mobile network and it already holds
        // more than one character. The stored number is copied in at the end of onCreate, so this
        // check sees only the text the layout gives the field.
        if (activeNetInfo != null && mobNum.getText().toString().length() > 1 && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobNum.setEnabled(false);
            isUserEnterMobNum = false;
        }
        else {
            mobNum.setEnabled(true);
            isUserEnterMobNum = true;
        }

        // Runs before the click listeners are attached, greying out the rows whose carrier is
        // missing from the stored list.
        checkAvailableCarriers();

        setOnClickListeners();
        // The stored operator name decides which row is marked. Any other string, including "",
        // leaves row marking to the layout; getMobOperator must not return null here.
        String mobNetworkName = PlayerDataSingleton.getInstance().getMobOperator();

        if (mobNetworkName.equals("Airtel")) {
            selectNetwork(1);
        }
        else if (mobNetworkName.equals("Vodafone")) {
            selectNetwork(2);
        }
        else if (mobNetworkName.equals("Idea")) {
            selectNetwork(3);
        }
        else if (mobNetworkName.equals("Others")) {
            selectNetwork(4);
        }

        // Prefills the number saved by an earlier confirm tap, so a returning user does not retype
        // it.
        if (PlayerDataSingleton.getInstance().getPlayerMSIDN() != null &&
                !PlayerDataSingleton.getInstance().getPlayerMSIDN().equals("")) {
            mobNum.setText(PlayerDataSingleton.getInstance().getPlayerMSIDN());
        }

    }

    /**
     * Reads a comma-separated list from the "payments" preferences under "availableCarriers" and
     * matches each token exactly, case-sensitive and untrimmed. For "Airtel, Vodafone" the second
     * token is " Vodafone", so only the first row stays enabled. An empty or missing list splits
     * to a single "" token, which disables the first three rows. The fourth row is never disabled
     * here.
     */
    private void checkAvailableCarriers() {
        SharedPreferences payment = activity.getSharedPreferences("payments", Context.MODE_PRIVATE);
        String carriers = payment.getString("availableCarriers", "");
        Log.d("AvailableCarrier", "carriers: " + carriers);
        String[] carrier = carriers.split(",");
        boolean isAirtelAvail = false, isVodafoneAvail = false, isIdeaAvail = false;
        for (String s : carrier) {
            Log.d("AvailableCarrier", "Carrier :" + s);
            if (s.equals("Airtel")) {
                isAirtelAvail = true;
            }
            else if (s.equals("Vodafone")) {
                isVodafoneAvail = true;
            }
            else if (s.equals("Idea")) {
                isIdeaAvail = true;
            }
        }
        if (!isAirtelAvail) {
            Log.d("AvailableCarrier", "Airtel not available");
            disableOperator(1);
        }
        if (!isVodafoneAvail) {
            Log.d("AvailableCarrier", "Vodafone not available");
            disableOperator(2);
        }
        if (!isIdeaAvail) {
            Log.d("AvailableCarrier", "Idea not available");
            disableOperator(3);
        }

    }

    /**
     * Positions 1 to 4 map to the same four rows in this method, selectNetwork and
     * unselectNetwork, and callers pass only those values. The row is greyed and its checkbox
     * hidden.
     */
    private void disableOperator(int position) {
        RelativeLayout networkLayout = null;
        switch (position) {
            case 1:
                networkLayout = (RelativeLayout) findViewById(R.id.airtelNetworkLayout);
                break;
            case 2:
                networkLayout = (RelativeLayout) findViewById(R.id.vodafoneNetworkLayout);
                break;
            case 3:
                networkLayout = (RelativeLayout) findViewById(R.id.ideaNetworkLayout);
                break;
            case 4:
                networkLayout = (RelativeLayout) findViewById(R.id.othersNetworkLayout);
                break;
            default:
                break;
        }

        networkLayout.setClickable(false);
        networkLayout.setBackgroundColor(Color.parseColor("#aaaaaa"));
        ImageView checkBox = (ImageView) networkLayout.findViewById(R.id.mobnetwork_checkbox);
        checkBox.setVisibility(View.GONE);
        checkBox.setClickable(false);
    }

    private void setOnClickListeners() {
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_yes).setOnClickListener(this);

        findViewById(R.id.airtelNetworkLayout).setOnClickListener(this);
        findViewById(R.id.vodafoneNetworkLayout).setOnClickListener(this);
        findViewById(R.id.ideaNetworkLayout).setOnClickListener(this);
        findViewById(R.id.othersNetworkLayout).setOnClickListener(this);

    }

    /**
     * Bolds and marks the chosen row, then resets every other row, so at most one row shows as
     * selected. For example, selectNetwork(2) unselects rows 1, 3 and 4.
     */
    private void selectNetwork(int position) {
        RelativeLayout networkLayout = null;
        switch (position) {
            case 1:
                networkLayout = (RelativeLayout) findViewById(R.id.airtelNetworkLayout);
                break;
            case 2:
                networkLayout = (RelativeLayout) findViewById(R.id.vodafoneNetworkLayout);
                break;
            case 3:
                networkLayout = (RelativeLayout) findViewById(R.id.ideaNetworkLayout);
                break;
            case 4:
                networkLayout = (RelativeLayout) findViewById(R.id.othersNetworkLayout);
                break;
            default:
                break;
        }
        TextView networkName = (TextView) networkLayout.findViewById(R.id.mobnetwork_text);
        networkName.setTypeface(null, Typeface.BOLD);
        ImageView checkBox = (ImageView) networkLayout.findViewById(R.id.mobnetwork_checkbox);
        checkBox.setBackgroundResource(R.drawable.mfs_selected);

        for (int i = 1; i <= 4; i++) {
            if (i != position) {
                unselectNetwork(i);
            }
        }
    }

    /**
     * Restores the normal typeface and the mfs_addmore icon, undoing what selectNetwork applied.
     */
    private void unselectNetwork(int position) {
        RelativeLayout networkLayout = null;
        switch (position) {
            case 1:
                networkLayout = (RelativeLayout) findViewById(R.id.airtelNetworkLayout);
                break;
            case 2:
                networkLayout = (RelativeLayout) findViewById(R.id.vodafoneNetworkLayout);
                break;
            case 3:
                networkLayout = (RelativeLayout) findViewById(R.id.ideaNetworkLayout);
                break;
            case 4:
                networkLayout = (RelativeLayout) findViewById(R.id.othersNetworkLayout);
                break;
            default:
                break;
        }
        TextView networkName = (TextView) networkLayout.findViewById(R.id.mobnetwork_text);
        networkName.setTypeface(null, Typeface.NORMAL);
        ImageView checkBox = (ImageView) networkLayout.findViewById(R.id.mobnetwork_checkbox);
        checkBox.setBackgroundResource(R.drawable.mfs_addmore);
    }

    @Override
    public void onConfirmOfOtherNetwork(boolean isConfirm) {
        // On accept, it stores "Others", saves the player, switches the album store to coins and
        // saves it, and clears isOperatorBillingOn in memory. Both dialogs close before
        // onSelectOfOthers runs.
        if (isConfirm) {
            PlayerDataSingleton.getInstance().setMobOperator("Others");

            GameDataSingleton.getInstance().setPaymentConfirm(true);
            SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
            UserAlbumStore.getInstance().switchCurrencyToCoins();
            SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
            Toast.makeText(activity, "Sorry. We don't support all carriers now. We're working on it", Toast.LENGTH_SHORT).show();

            LeanplumVariables.getInstance().isOperatorBillingOn = false;
            askOthersNetworkConfirm.dismiss();
            dismiss();
            onPaymentComplete.onSelectOfOthers(album);
        }
        else {
            // On decline only the confirm dialog closes, so this dialog stays open with the fourth
            // row still selected.
            askOthersNetworkConfirm.dismiss();
        }
    }

    @Override
    public void onPaymentCompletion(boolean isCompleted) {

        if (isCompleted) {

            // State and the recently-bought id are set before the store is saved further down, so
            // the save includes them.
            UserAlbumStore.getInstance().setState(album, 0);
            UserAlbumStore.getInstance().setRecentlyBoughtId(album.getId());
            // Analytics and Leanplum failures are caught and printed, so the unlock, save and
            // callback below still run.
            try {
                // The two analytics events differ only in their last field: type 1 sends
                // "Featured" and type 2 sends "AlbumOfDay". Any other type sends no event.
                if (album.getType() == 1) {
                    new Counter().execute(
                            new String[]{
                                    "currency_name"
                                    , "payment_completed"
                                    , PlayerDataSingleton.getInstance().getMobOperator()
                                    , album.getName()
                                    , PlayerDataSingleton.getInstance().getPlayerId()
                                    , String.valueOf(GameDataSingleton.getInstance().getSessionId())
                                    , PlayerDataSingleton.getInstance().getPlayerMSIDN()
                                    , getConnectionType()
                                    , String.valueOf(album.getPrice())
                                    , "Featured"
                            });
                }
                else if (album.getType() == 2) {
                    new Counter().execute(
                            new String[]{
                                    "currency_name"
                                    , "payment_completed"
                                    , PlayerDataSingleton.getInstance().getMobOperator()
                                    , album.getName()
                                    , PlayerDataSingleton.getInstance().getPlayerId()
                                    , String.valueOf(GameDataSingleton.getInstance().getSessionId())
                                    , PlayerDataSingleton.getInstance().getPlayerMSIDN()
                                    , getConnectionType()
                                    , String.valueOf(album.getPrice())
                                    , "AlbumOfDay"
                            });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Leanplum.track("payment_complete");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // commit writes the flag synchronously before the method goes on.
            activity.getSharedPreferences("is_paying_operator", Context.MODE_PRIVATE).edit().putBoolean("is_paying_operator", true).commit();

            UserAlbumStore.getInstance().removePlaylist(album);
            UserAlbumStore.getInstance().addPlaylistData(album);

            // Asks for the unlock by playlist id; the single "" argument is what this call passes
            // to execute.
            UnlockPlaylist unlockPlaylist = new UnlockPlaylist();
            unlockPlaylist.setPid(album.getId());
            unlockPlaylist.execute(new String[]{""});

            // Saved after every store change above, then the caller is notified.
            SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());

            onPaymentComplete.onPayment();
        }
        else {
            Toast.makeText(activity, "Payment Unsuccessful. Try again", Toast.LENGTH_SHORT).show();
        }
        // Runs on both outcomes; the failure branch only shows a toast before the dialog closes.
        try {
            dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "3G" for any active mobile network, whatever its generation, and "Wifi" for
     * everything else, including no active network.
     */
    private String getConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "3G";
        }
        return "Wifi";
    }

    @Override
    public void onSendOTPResult(String result) {
        if (pdia != null && pdia.isShowing()) {
            pdia.cancel();
        }
        // typeOTP(true) must have run first, since that is the only place typeOTPDialog is
        // created.
        typeOTPDialog.onUpdateOTPCode(result);
    }

    @Override
    public void typeOTP(boolean status) {
        // On true, the OTP dialog gets the same operatorBilling, and closing it stops billing.
        // This dialog closes in both cases, so later results arrive while only the OTP dialog is
        // open.
        if (status) {
            typeOTPDialog = new TypeOTPDialog(activity, PlayerDataSingleton.getInstance().getMobOperator(), operatorBilling);
            typeOTPDialog.show();
            typeOTPDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    operatorBilling.stop();
                }
            });
        }
        else {
            Toast.makeText(activity, "Payment Unsuccessful. Try again", Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }

    @Override
    public void onOTPValidateResult(boolean result) {
        Toast.makeText(activity, "Wrong code entered/Code expired. Try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no: {
                // Clearing "Others" on cancel means the next onCreate marks no row for that
                // choice. Other carrier names stay stored.
                if (PlayerDataSingleton.getInstance().getMobOperator().equals("Others")) {
                    PlayerDataSingleton.getInstance().setMobOperator("");
                    SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                }
                dismiss();
            }
            break;
            case R.id.btn_yes:
                // Checks run in order: carrier chosen, number non-empty, number length. For
                // example, "98765" passes the first two and fails the third with length 5.
                if (PlayerDataSingleton.getInstance().getMobOperator().equals("")) {
                    Toast.makeText(activity, "Please select any of the mobile operators", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobNum.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please input the mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobNum.getText().toString().length() < 10) {
                    Toast.makeText(activity, "Please enter a correct Mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fourth row never starts OperatorBilling; the number goes to
                // AskOthersNetworkConfirm, whose answer comes back through
                // onConfirmOfOtherNetwork.
                if (PlayerDataSingleton.getInstance().getMobOperator().equals("Others")) {

                    askOthersNetworkConfirm = new AskOthersNetworkConfirm(activity, mobNum.getText().toString());
                    askOthersNetworkConfirm.setOnOthersMobNumConfirm(this);
                    askOthersNetworkConfirm.show();
                    return;
                }
                // A failed Leanplum call is ignored so the purchase still proceeds.
                try {
                    Leanplum.track("payment_start");
                }
                catch (Exception e) {

                }
                // The number is saved before billing starts, so onCreate prefills it next time
                // even if the payment fails.
                PlayerDataSingleton.getInstance().setPlayerMSIDN(mobNum.getText().toString());
                SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());

                operatorBilling = new OperatorBilling(activity);
                if (LeanplumVariables.getInstance().isDebugMode) {
                    operatorBilling.setPrice(1);
                }
                else {
                    operatorBilling.setPrice(album.getPrice());
                }
                operatorBilling.setItemName(itemName);
                operatorBilling.setItemDescription(itemDescription);
                operatorBilling.setCarrier(PlayerDataSingleton.getInstance().getMobOperator());
                operatorBilling.setOnSendOTP(this);
                operatorBilling.setPaymentStatus(this);
                // Listeners are registered before start, so every callback reaches this dialog.
                operatorBilling.start(isUserEnterMobNum);
                break;
            // Each row tap marks the row and saves the carrier at once. Cancelling later clears
            // only "Others".
            case R.id.airtelNetworkLayout:
                selectNetwork(1);
                PlayerDataSingleton.getInstance().setMobOperator("Airtel");
                SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                break;
            case R.id.vodafoneNetworkLayout:
                selectNetwork(2);
                PlayerDataSingleton.getInstance().setMobOperator("Vodafone");
                SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                break;
            case R.id.ideaNetworkLayout:
                selectNetwork(3);
                PlayerDataSingleton.getInstance().setMobOperator("Idea");
                SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                break;
            case R.id.othersNetworkLayout:
                selectNetwork(4);
                PlayerDataSingleton.getInstance().setMobOperator("Others");
                SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                break;
            default:
                break;
        }
    }

}
