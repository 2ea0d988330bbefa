/*
 * Wraps one shared, static in-app billing helper for the whole app. setupGooglePlaybilling must
 * run first: it creates the helper and, once setup succeeds, queries owned items and consumes
 * them. purchaseItem starts a purchase whose result comes back through handleActivityResult. On
 * success the registered GPlayListener gets the SKU and owned items are consumed again, so each
 * product can be bought repeatedly. queryGoogleInventory only logs the prices of two products, and
 * errors are logged or printed rather than passed on.
 */
package com.dalsavia.games.singisking.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.singisking.gplay.utils.IabHelper;
import com.dalsavia.games.singisking.gplay.utils.IabResult;
import com.dalsavia.games.singisking.gplay.utils.Inventory;
import com.dalsavia.games.singisking.gplay.utils.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GPlayPayments {

	private static final String TAG = "GOOGLEPLAY";
	/**
	 * Created lazily by getIabHelper and shared by every static method; all methods except
	 * handleActivityResult assume it is already set.
	 */
	private static volatile IabHelper mGoogleBillingHelper = null;
	
	private static volatile GPlayListener mGPlayListener = null;
	 // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 6001;
	
	/*
     * Query Finished Listener
     */
    private static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = 
    		new IabHelper.QueryInventoryFinishedListener() {
                // Only logs the prices of the first two products; a failed query returns without
                // logging.
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Is it a failure?
                    if (result.isFailure()) {
                    	Log.d(TAG,"Query inventory falied !!!");
                        return;
                    }

                    String priceOfManoos001 = inventory.getSkuDetails(GPlayProducts.SKU_MAN_001.toString()).getPrice();
                    String priceOfManoos002 = inventory.getSkuDetails(GPlayProducts.SKU_MAN_002.toString()).getPrice();
                    Log.d(TAG, GPlayProducts.SKU_MAN_001.toString()+" : " + priceOfManoos001);
                    Log.d(TAG, GPlayProducts.SKU_MAN_002.toString()+" : " + priceOfManoos002);
                }
            };
	
	/*
     * ITEM PURCHASE LISTENER
     */
      private static IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener 
                 = new IabHelper.OnIabPurchaseFinishedListener() {
         // On success the listener is told first, then owned purchases are queried and consumed; a
         // failed purchase does neither.
         public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
             if (result.isFailure()) {
            	 Log.d(TAG,"Error purchasing: " + result);
                 return;
             }
            	 if(mGPlayListener != null)
            		 mGPlayListener.onPurchaseComplete(purchase.getSku());
            	 
            	 queryAndConsumePurchasedItems();
         }
     };
     
     /*
      * Item Consumption Listener
      */
       private static IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener
                   = new IabHelper.OnConsumeMultiFinishedListener() {
          public void onConsumeMultiFinished(List<Purchase> purchase, List<IabResult> result) {
        	  Log.d(TAG, "All items consumed !!!");
          }
      };
    	
      private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener
      = new IabHelper.QueryInventoryFinishedListener() {
  public void onQueryInventoryFinished(IabResult result,
                                       Inventory inv) {
      if (result.isFailure()) {
    	  Log.d(TAG,"Query Failed !!!");
          return;
      }

      // Collects any owned purchase among all declared products, in enum order, so that it can be
      // consumed.
      List<String> skus = GPlayProducts.getAllProducts();
      List<Purchase> skuPurchase = new ArrayList<Purchase>();
      for(String sku : skus){
    	  if(inv.getPurchase(sku) != null)
    		  skuPurchase.add(inv.getPurchase(sku));
      }
      
      Log.d(TAG, "Start consuming all purchased Items : "+skuPurchase.toString());
      try{
    	  // Consuming clears ownership so the same SKU can be purchased again; an empty list is
    	  // still passed on.
    	  mGoogleBillingHelper.consumeAsync(skuPurchase, mConsumeFinishedListener);
      }catch(Exception e){
    	  e.printStackTrace();
      }
  }
};
	
	private static String getUniqString(){
	    // A random UUID string becomes the developer payload of the purchase, different on each
	    // call.
	    UUID uuid = UUID.randomUUID();
	    String myRandom = uuid.toString();
	    return myRandom;
	}
	
	private static IabHelper getIabHelper(Context ctx){
		// Creates the helper once and returns the same instance afterwards, so the public key is
		// only read on first use.
		if(mGoogleBillingHelper != null)
			return mGoogleBillingHelper;
		
		//Initialize the Google Libs
		mGoogleBillingHelper = new IabHelper(ctx, GPlayConstants.BASE64_PUBLIC_KEY);
		
		return mGoogleBillingHelper;
	}
	
	/**
	 * Set only after a successful setup, so a failed setup leaves it false and the next call
	 * retries startSetup.
	 */
	private static volatile boolean alreadySetup = false;
   public static void setupGooglePlaybilling(Context ctx){
	   // The helper is created even when setup has already run, so the static field is non-null
	   // after this call.
	   mGoogleBillingHelper = getIabHelper(ctx);

       // Start setup. This is asynchronous and the specified listener
       // will be called once setup completes.
       if(alreadySetup)
    	   return;
       
       try{
       mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           public void onIabSetupFinished(IabResult result) {
               if (!result.isSuccess()) {
                   // Oh noes, there was a problem.
                   Log.d(TAG, "Problem setting up In-app Billing: " + result);
               } else {
            	   Log.d(TAG, "Hooray, IAB is fully set up" + "!!!");
            	   alreadySetup = true;
            	   /** 
            	    * Get a combined list of available items and purchased items.
            	    * If any item is purchased, we need to consume them before we can allow 
            	    * puchase of another item
            	    */
            	   queryAndConsumePurchasedItems();
               }
           }
       });
       
       } catch(Exception e){
    	   e.printStackTrace();
       }
   }
   
   
   
   public static void queryGoogleInventory(){
	   List<String> additionalSkuList = new ArrayList<String>();
       additionalSkuList.add(GPlayProducts.SKU_MAN_001.toString());
       additionalSkuList.add(GPlayProducts.SKU_MAN_002.toString());
       // Passing true asks for product details of the two listed SKUs, which
       // mQueryFinishedListener reads; exceptions from this call reach the caller.
       mGoogleBillingHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
   
   }
   
   public static void queryAndConsumePurchasedItems(){
		   try{
		   // Queries owned items only; mGotInventoryListener then consumes them.
		   mGoogleBillingHelper.queryInventoryAsync(mGotInventoryListener);
		   } catch(Exception e){
			   e.printStackTrace();
		   }
   }
   
   
   public static void purchaseItem(Activity act, String skuId) {

       String uniqString = getUniqString();

       try{
       // RC_REQUEST lets handleActivityResult route the returned activity result back to the
       // listener for this flow.
       mGoogleBillingHelper.launchPurchaseFlow(act, skuId, RC_REQUEST,
    		   mIabPurchaseFinishedListener, uniqString);
       } catch(Exception e){
    	   e.printStackTrace();
       }
   }
   
	/**
	 * Must be called from the activity's onActivityResult; it returns false when billing was never
	 * set up, meaning the result was not handled here.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(mGoogleBillingHelper != null){
			return mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			return false;
		}
		
	}

	public static GPlayListener getGPlayListener() {
		return mGPlayListener;
	}

	/**
	 * The listener is static, so one registration serves every purchase until it is replaced.
	 */
	public static void setGPlayListener(GPlayListener mGPlayListener) {
		GPlayPayments.mGPlayListener = mGPlayListener;
	}
	
	   
}
