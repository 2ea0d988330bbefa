/*
 * Shows a full-screen dialog that sells four coin packs through Google Play and credits coins when
 * a purchase completes. onCreate sizes the window to the display and sets up billing. It registers
 * the dialog as the GPlayListener, so purchase outcomes arrive at onPurchaseComplete and onError.
 * onClick maps each of four fixed item views to a SKU and starts that purchase. On completion, a
 * recognised SKU logs a Counter event, adds a fixed coin amount to the shared player singleton and
 * saves it to the database, and then the optional PaymentCompletion callback runs.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsavia.games.singisking.BundleStore;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.gplay.GPlayListener;
import com.dalsavia.games.singisking.gplay.GPlayPayments;
import com.dalsavia.games.singisking.gplay.GPlayProducts;
import com.leanplum.Leanplum;

public class InAppBillingPopup extends Dialog implements OnClickListener, GPlayListener {

	/**
	 * Host activity: it supplies the window service and the shared preferences, and it is the
	 * context passed to every GPlayPayments purchase call.
	 */
	private Activity activity;
	private String TAG = this.getClass().getName();
	private PaymentListAdapter paymentAdapter; 
	/**
	 * May be null, in which case onPurchaseComplete skips the notification.
	 */
	private PaymentCompletion paymentCompletion;

	/**
	 * Told which SKU was bought, after any coins are credited and saved; it is called for every
	 * completed purchase, even one whose SKU matches none of the four packs.
	 */
	public interface PaymentCompletion  {
		public void onCompletionOfPayment(String sku);
	}


	public InAppBillingPopup(Activity activity,PaymentCompletion paymentCompletion) {
		super(activity);
		this.activity = activity;
		this.paymentCompletion = paymentCompletion;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_popup);
		// Colour 0 is fully transparent, so only the layout's own drawables show around the popup.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//Dimension setup
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		Window window = getWindow();

		// Width is set to the full screen width and centred vertically, then setLayout applies the
		// full width and height; a 1080x1920 display gives a 1080x1920 window.
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER_VERTICAL;
		wlp.width = screenWidth;
		window.setAttributes(wlp);
		getWindow().setLayout(screenWidth, screenHeight);

		


		// Billing is set up again each time the dialog is created, and the dialog registers itself
		// so results reach onPurchaseComplete and onError.
		GPlayPayments.setupGooglePlaybilling(activity);
		GPlayPayments.setGPlayListener(InAppBillingPopup.this);

		Log.d(TAG,"Width: " + screenWidth + " Height: " + screenHeight);
		// Analytics failures are swallowed so they cannot stop the dialog from finishing setup.
		try{
			Leanplum.track("google_wallet_start");
		}catch(Exception e){

		}

		setupOnClickListeners();
	}



	/**
	 * All four item views share this dialog as their listener; onClick tells them apart by view
	 * id.
	 */
	private void setupOnClickListeners() {

		findViewById(R.id.payment_item1).setOnClickListener(this);
		findViewById(R.id.payment_item2).setOnClickListener(this);
		findViewById(R.id.payment_item3).setOnClickListener(this);
		findViewById(R.id.payment_item4).setOnClickListener(this);

	}



	@Override
	public void onPurchaseComplete(String sku) {
		// Written before the SKU is checked, so the flag is set for any completed purchase; commit
		// writes it synchronously.
		activity.getSharedPreferences("is_paying_google",Context.MODE_PRIVATE).edit().putBoolean("is_paying_google", true).commit();
		Log.d("Payment", "Payment done");
		// Each known SKU credits a fixed amount: 001 gives 500 coins, 002 gives 1000, 003 gives
		// 5000 and 004 gives 10000. A SKU matching none of them adds no coins and sends no Counter
		// event.
		if(sku.equals(GPlayProducts.SKU_MAN_001.toString()))
		{


			try{
				Leanplum.track("google_wallet_complete");
			}catch(Exception e)
			{

			}
			// The event carries the player id, SKU, unique payment string, session id and the coin
			// amount as text, and it is sent before the coins are added.
			Counter c = new Counter();
			c.execute("currency_name","source","buy_page","google_wallet",PlayerDataSingleton.getInstance().getPlayerId(),sku,GameDataSingleton.getInstance().getUniquePaymentString(),GameDataSingleton.getInstance().getSessionId(),String.valueOf("500"),"");
			// The balance changes in the in-memory singleton first, and then the whole player
			// record is written to the database so the new total is persisted.
			PlayerDataSingleton.getInstance().addCoins(500);
			SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());


		}
		else if(sku.equals(GPlayProducts.SKU_MAN_002.toString()))
		{

			try{
				Leanplum.track("google_wallet_complete");
			}catch(Exception e)
			{

			}
		
			Counter c = new Counter();
			c.execute("currency_name","source","buy_page","google_wallet",PlayerDataSingleton.getInstance().getPlayerId(),sku,GameDataSingleton.getInstance().getUniquePaymentString(),GameDataSingleton.getInstance().getSessionId(),String.valueOf("1000"),"");
			// The same credit-then-save order as the first pack, here with 1000 coins.
			PlayerDataSingleton.getInstance().addCoins(1000);
			SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
		}
		else if(sku.equals(GPlayProducts.SKU_MAN_003.toString()))
		{
			try{
				Leanplum.track("google_wallet_complete");
			}catch(Exception e)
			{

			}

			Counter c = new Counter();
			c.execute("currency_name","source","buy_page","google_wallet",PlayerDataSingleton.getInstance().getPlayerId(),sku,GameDataSingleton.getInstance().getUniquePaymentString(),GameDataSingleton.getInstance().getSessionId(),String.valueOf("5000"),"");
			PlayerDataSingleton.getInstance().addCoins(5000);
			SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
		}
		else if(sku.equals(GPlayProducts.SKU_MAN_004.toString()))
		{
			try{
				Leanplum.track("google_wallet_complete");
			}catch(Exception e)
			{

			}
			
			Counter c = new Counter();
			c.execute("currency_name","source","buy_page","google_wallet",PlayerDataSingleton.getInstance().getPlayerId(),sku,GameDataSingleton.getInstance().getUniquePaymentString(),GameDataSingleton.getInstance().getSessionId(),String.valueOf("10000"),"");
			PlayerDataSingleton.getInstance().addCoins(10000);
			SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
		}
		// Runs after the save, so a listener that reads the player data sees the new balance.
		if (paymentCompletion != null)
			paymentCompletion.onCompletionOfPayment(sku);
	}

	/**
	 * Purchase errors are ignored: no coins, no paying flag and no completion callback.
	 */
	@Override
	public void onError(String errorMerssage) {

	}


	@Override
	public void onClick(View v) {
		// Item ids 1 to 4 map to SKUs 001 to 004. The initiate event is tracked only after the
		// purchase call, and its failures are just printed.
		if(v.getId() == R.id.payment_item1)
		{
			GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_001.toString());
			try{
				Leanplum.track("google_wallet_initiate");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(v.getId() == R.id.payment_item2)
		{
			GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_002.toString());

			try{
				Leanplum.track("google_wallet_initiate");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(v.getId() == R.id.payment_item3)
		{
			GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_003.toString());
			try{
				Leanplum.track("google_wallet_initiate");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(v.getId() == R.id.payment_item4)
		{
			GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_004.toString());
			try{
				Leanplum.track("google_wallet_initiate");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}





	/**
	 * Lists BundleStore's bundles, with one row per bundle showing its coin count; tapping a row
	 * starts the purchase matching the bundle's identifier.
	 */
	private class PaymentListAdapter extends BaseAdapter{

		private Context context;

		PaymentListAdapter(Context ctx)
		{
			context = ctx;
			
		}

		@Override
		public int getCount() {
			// Reads the store on every call, so the row count follows changes to the bundle list.
			return BundleStore.getInstance().getAllBundles().size();
		}

		@Override
		public Object getItem(int position) {
			return BundleStore.getInstance().getAllBundles().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convetView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			final int pos = position;
			// A fresh row is inflated on every call; the recycled view argument is not used.
			View singlePayment = inflater.inflate(
					R.layout.payment_item, parent, false);

			TextView bundleNumber = (TextView) singlePayment.findViewById(R.id.payment_price);
			bundleNumber.setText(String.valueOf(BundleStore.getInstance().getAllBundles().get(position).getNumCoins()));

			singlePayment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try{
						// Set before the identifier is matched, so even an unknown identifier
						// turns the flag on.
						GameDataSingleton.getInstance().setBillingPaymnetOn(true);
						// Identifiers bundle1 to bundle4 map to SKUs 001 to 004, and any other
						// identifier starts no purchase. The outer catch keeps a bad cast or index
						// from crashing the click.
						if("bundle1".equals(((BundleStore.BundleData) BundleStore.getInstance().getAllBundles().get(pos)).getIdentifier()))
						{
							GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_001.toString());

							try{
								Leanplum.track("google_wallet_initiate");
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						else if("bundle2".equals(((BundleStore.BundleData) BundleStore.getInstance().getAllBundles().get(pos)).getIdentifier()))
						{
							GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_002.toString());
							try{
								Leanplum.track("google_wallet_initiate");
							}catch(Exception e)
							{
								e.printStackTrace();
							}

						}
						else if("bundle3".equals(((BundleStore.BundleData) BundleStore.getInstance().getAllBundles().get(pos)).getIdentifier()))
						{

							GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_003.toString());
							try{
								Leanplum.track("google_wallet_initiate");
							}catch(Exception e)
							{

							}

						}
						else if("bundle4".equals(((BundleStore.BundleData) BundleStore.getInstance().getAllBundles().get(pos)).getIdentifier()))
						{

							GPlayPayments.purchaseItem(activity, GPlayProducts.SKU_MAN_004.toString());
							try{
								Leanplum.track("google_wallet_initiate");
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}


					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			return singlePayment;
		}



	}






}
