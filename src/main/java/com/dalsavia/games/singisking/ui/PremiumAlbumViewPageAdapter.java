/*
 * Shows the locked featured albums two to a ViewPager page and runs the purchase flow when an
 * album half is tapped. It also drives a row of up to twelve page indicator images that live in
 * the host activity's layout, not in the pages; they are found by id, either directly or by
 * reflection on the app's R class. A tap opens an operator billing dialog when operator billing is
 * enabled and the operator allows it. Otherwise it opens a coin purchase dialog or a buy-coins
 * dialog. When a purchase dialog is dismissed or a payment completes, the list is fetched again
 * from UserAlbumStore through setUpdatedAlbumList. Because getItemPosition returns POSITION_NONE,
 * that rebuilds every page and redoes the indicator setup.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavia.games.singisking.BuyAlbumDialog;
import com.dalsavia.games.singisking.BuyCoinsDialog;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.UserAlbumStore;

import java.util.List;

public class PremiumAlbumViewPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,OpBillingDialog.OnPaymentComplete {

	private int NUM_OF_PAGES = 4;
	/**
	 * Ensures setScrollers runs only once per data set; only setUpdatedAlbumList clears it.
	 */
	private boolean isScrollerSet = false;
	/**
	 * Holds the caller's list by reference, and getCount derives the page count from its size;
	 * setUpdatedAlbumList swaps in a whole new list.
	 */
	private List<PlaylistData> albumBoard;
	private LayoutInflater inflater;
	private Activity activity;
	Context ctx;
	/**
	* Number of albums per screen.
	*/	
	private int featuredAlbumPerScreen = 2;
	/**
	 * Host callback, invoked after a purchase dialog's dismiss handler has reloaded the album
	 * list.
	 */
	private OnUpdateOfUI onUpdateOfUI;


	public interface OnUpdateOfUI {
		void onUpdateOfUI();
		void reloadView();
	}
	/**
	 * The activity serves three roles: it supplies the inflater, it is searched with findViewById
	 * for the indicator images, and it hosts every dialog opened on tap.
	 */
	public PremiumAlbumViewPageAdapter(List<PlaylistData> featuredList,
			Activity activity, OnUpdateOfUI onUpdateOfUI) {
		super();
		this.albumBoard = featuredList;
		this.activity = activity;
		this.ctx = (Context) activity;
		this.onUpdateOfUI = onUpdateOfUI;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Returning POSITION_NONE makes the ViewPager treat every existing page as gone on
	 * notifyDataSetChanged, so all pages are rebuilt from the current albumBoard.
	 */
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
	
	/**
	 * Clearing isScrollerSet makes the next instantiateItem hide and show indicators again for the
	 * new page count.
	 */
	public void setUpdatedAlbumList(List<PlaylistData> featuredLockedPlaylists){

		this.albumBoard = featuredLockedPlaylists;
		isScrollerSet = false;
		notifyDataSetChanged();

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View itemView = inflater.inflate(R.layout.featured_album_page, null);
		
		// Selector setup runs for the first page instantiated after construction or
		// setUpdatedAlbumList. Pages built later skip it.
		if(!isScrollerSet)
		{
			isScrollerSet = true;
			setScrollers(position);
		}

		// Page position p covers albums 2p and 2p+1; for example, position 2 gives startIndex 4
		// and endIndex 5.
		int startIndex = position * featuredAlbumPerScreen;
		int endIndex = (startIndex+featuredAlbumPerScreen)-1;
		
		initViewData(itemView,startIndex,endIndex);

		container.addView(itemView);

		// Returns the view itself, so the identity check in isViewFromObject matches it and
		// destroyItem can cast it back to a View.
		return itemView;
	}

	/**
	 * Finds the nested R class whose name after '$' equals fieldName and reads its static int
	 * field idName; for example, ("id", "billboard_selector_3") gives R.id.billboard_selector_3.
	 * It returns 0 if the class or the field is not found, and any reflection exception is printed
	 * rather than thrown.
	 */
	private int getResourceIdByName(String fieldName, String idName) {
		int resourceID = 0;
		
					Class wantedClass = null;
			              try {
							Class[] classes = Class.forName(activity.getPackageName()+".R").getClasses();
							for (int i = 0; i < classes.length; i++)
						         {
			                    // Nested class binary names have the form package.R$id, so index 1
			                    // of the split is the simple name, such as "id".
			                    if(classes[i].getName().split("\\$")[1].equals(fieldName))
			                    {
			                        wantedClass = classes[i];
			                        break;
			                    }
			          }
							if(wantedClass != null)
						      resourceID = wantedClass.getField(idName).getInt(wantedClass);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
		
		return resourceID;
	}

	/**
	 * Hides the indicators numbered from getCount()+1 through 12, leaving one per page, and
	 * highlights the first one only when the first page built is position 0. For example, 5 albums
	 * give 3 pages, so indicators 4 to 12 are hidden. The array has 13 slots so that indices can
	 * run 1 to 12.
	 */
	private void setScrollers(int position) {

		ImageView[] selector = new ImageView[13];
		Log.d("PremiumAlbumPageAdapter", "getCount() :"+ getCount());
		for(int i=getCount()+1;i<=12;i++)
		{
			selector[i] = (ImageView) activity.findViewById(getResourceIdByName("id","billboard_selector_"+ i));
			selector[i].setVisibility(View.GONE);
		}
		
		// With zero pages, no indicator is highlighted.
		if(getCount()>0)
		{
			selector[1] = (ImageView) activity.findViewById(R.id.billboard_selector_1);
			if(position ==0)
			selector[1].setBackgroundResource(R.drawable.active_billboard_btn);
		}
	}


	/**
	 * The left half shows the album at leftIndex and the right half shows the next one.
	 */
	private void initViewData(View itemView, final int leftIndex, final int rightIndex) {
		
				View leftAlbumLayout = itemView.findViewById(R.id.left_premium_album_layout);
				setAlbumDataLeft(leftIndex, rightIndex, leftAlbumLayout);
		
				View rightAlbumlayout = itemView.findViewById(R.id.right_premium_album_layout);
				setAlbumDataRight(leftIndex+1 , rightIndex, rightAlbumlayout);
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((ViewPager) container).removeView((View) object);

	}

	/**
	 * Rounds up the division by albums per page; for example, 5 albums give 2 full pages plus a
	 * remainder of 1, so 3 pages, and an empty list gives 0.
	 */
	@Override
	public int getCount() {
		int pageCount = 0;
		int reminder = albumBoard.size()%featuredAlbumPerScreen;
		pageCount = albumBoard.size()/featuredAlbumPerScreen;
		if(reminder>0)
		{
			pageCount++;
		}
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * An index past the end of the list hides this half, which happens on the last page when the
	 * album count is odd. The rupee icon goes before the price only when rupee mode and operator
	 * billing are both on.
	 */
	void setAlbumDataLeft(int leftIndex, final int rightIndex, View leftAlbumLayout) 
	{
		if(leftIndex < albumBoard.size())
		{
			final PlaylistData album = albumBoard.get(leftIndex);
			final TextView rightAlbumName = (TextView) leftAlbumLayout.findViewById(R.id.premium_album_name_left);
			rightAlbumName.setText(album.getName());
			final TextView rightAlbumPrice = (TextView) leftAlbumLayout.findViewById(R.id.left_premium_album_price);
			if(PlayerDataSingleton.getInstance().isInRupeeMode() && GameDataSingleton.getInstance().isInAppOpBillingEnabled()){
				rightAlbumPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rupee_icon, 0, 0, 0);	
			}
			// Concatenating with "" turns the numeric price into display text.
			rightAlbumPrice.setText(""+album.getPrice());
			
			
			
			onClickOfPremiumAlbum(album, leftAlbumLayout);
			
		}
		else
		{
			leftAlbumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors setAlbumDataLeft for the right half; initViewData passes leftIndex+1 as the index
	 * used here.
	 */
	void setAlbumDataRight(int leftIndex, final int rightIndex,	View rightAlbumLayout) 
	{
		if(leftIndex < albumBoard.size())
		{
			final PlaylistData album = albumBoard.get(leftIndex);
			final TextView leftAlbumName = (TextView) rightAlbumLayout.findViewById(R.id.premium_album_name_right);
			leftAlbumName.setText(album.getName());
			final TextView leftAlbumPrice = (TextView) rightAlbumLayout.findViewById(R.id.right_premium_album_price);
			if(PlayerDataSingleton.getInstance().isInRupeeMode() && GameDataSingleton.getInstance().isInAppOpBillingEnabled()){
			leftAlbumPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rupee_icon, 0, 0, 0);	
			}
			leftAlbumPrice.setText(""+album.getPrice());
			
			
			
			onClickOfPremiumAlbum(album, rightAlbumLayout);
		}
		else
		{
			rightAlbumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the layout's tap handler. With operator billing enabled and the operator null, or set
	 * to anything other than "Others", the handler shows the first-time intro dialog until the
	 * "opBillingFTUE" preference is true, and after that the operator billing dialog. An "Others"
	 * operator or disabled operator billing falls through to the coin path.
	 */
	private void onClickOfPremiumAlbum(final PlaylistData album, final View layout) 
	{
		layout.setOnClickListener(new View.OnClickListener() {
			
			    @Override
			    public void onClick(View arg0) {
			    	Log.d("UserAlbumStore", 
							"albumID:" + album.getId() + 
							"album name:" + album.getName() + 
							"album points: " + album.getPoints() + 
							" album mastery: " + album.getMastery());
			    	
			    	// Set once an operator billing dialog is shown, so the coin dialogs below are
			    	// skipped on the same tap.
			    	boolean isOpBillingMode = false;
			    	
			     if(GameDataSingleton.getInstance().isInAppOpBillingEnabled()){
				    	
			    		if(PlayerDataSingleton.getInstance().getMobOperator() == null){
							
			    			SharedPreferences prefs = activity.getSharedPreferences("ftue", Context.MODE_PRIVATE);
							Boolean hasFTUE = prefs.getBoolean("opBillingFTUE", false);
							
							if(!hasFTUE){
								OperatorBillingFTUEDialog operatorBillingFTUEDialog = new OperatorBillingFTUEDialog(activity, album, PremiumAlbumViewPageAdapter.this);
								operatorBillingFTUEDialog.show();
								// Returning here also skips the coin path, so this tap shows only
								// the intro dialog.
								return;
							}else{
								
							OpBillingDialog buyAlbumOpBillingDialog = new OpBillingDialog(activity,album,PremiumAlbumViewPageAdapter.this);
							buyAlbumOpBillingDialog.setItemDescription("Premium_album");
							buyAlbumOpBillingDialog.setItemName("1-2");
							buyAlbumOpBillingDialog.show();
							isOpBillingMode = true;
							GameDataSingleton.getInstance().setBillingPaymnetOn(true);
							buyAlbumOpBillingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								
								// If the player left the operator billing dialog with operator
								// "Others" and no confirmed payment, the operator is reset to ""
								// and the player data is saved.
								if(PlayerDataSingleton.getInstance().getMobOperator().equals("Others") && !GameDataSingleton.getInstance().isPaymentConfirm())
								{
									PlayerDataSingleton.getInstance().setMobOperator("");
									SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
								}

								// Reloads the locked featured albums so the pages reflect any
								// purchase, then notifies the host.
								setUpdatedAlbumList(UserAlbumStore.getInstance().getFeaturedLockedPlaylists());
								notifyDataSetChanged();
								onUpdateOfUI.onUpdateOfUI();
							}
							});
							}
						}
						else if (!PlayerDataSingleton.getInstance().getMobOperator().equals("Others") ){
							SharedPreferences prefs = activity.getSharedPreferences("ftue", Context.MODE_PRIVATE);
							Boolean hasFTUE = prefs.getBoolean("opBillingFTUE", false);
							
							if(!hasFTUE){
								OperatorBillingFTUEDialog operatorBillingFTUEDialog = new OperatorBillingFTUEDialog(activity, album, PremiumAlbumViewPageAdapter.this);
								operatorBillingFTUEDialog.show();
								return;
							}
							
							OpBillingDialog buyAlbumOpBillingDialog = new OpBillingDialog(activity,album,PremiumAlbumViewPageAdapter.this);
							// Unlike the null-operator branch, this branch also registers
							// onPayment through the setter.
							buyAlbumOpBillingDialog.setOnPaymentComplete(PremiumAlbumViewPageAdapter.this);
							buyAlbumOpBillingDialog.setItemDescription("Premium_album");
							buyAlbumOpBillingDialog.setItemName("1-2");
							buyAlbumOpBillingDialog.show();
							isOpBillingMode = true;
							GameDataSingleton.getInstance().setBillingPaymnetOn(true);
							buyAlbumOpBillingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								
								if(PlayerDataSingleton.getInstance().getMobOperator().equals("Others") && !GameDataSingleton.getInstance().isPaymentConfirm())
								{
									PlayerDataSingleton.getInstance().setMobOperator("");
									SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
								}
								setUpdatedAlbumList(UserAlbumStore.getInstance().getFeaturedLockedPlaylists());
								notifyDataSetChanged();
								onUpdateOfUI.onUpdateOfUI();
							}
							});
						}
			    	}
			    	
			    	// For example, 120 coins and a price of 100 open the album purchase dialog,
			    	// while 80 coins open the buy-coins dialog.
			    	if (PlayerDataSingleton.getInstance().getCoins() >= album.getPrice() && !isOpBillingMode){
			    	    //show the buy album dialog
			    	    BuyAlbumDialog albumDialog = new BuyAlbumDialog(activity, album);
			    	    albumDialog.show();
			    	    albumDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
							    setUpdatedAlbumList(UserAlbumStore.getInstance().getFeaturedLockedPlaylists());
								notifyDataSetChanged();
								onUpdateOfUI.onUpdateOfUI();
							}
						});
			    	} else if (!isOpBillingMode){	
			    	    //show the buy coins dialog so that user can recharge
			    		BuyCoinsDialog coinDialog = new BuyCoinsDialog(activity);
			    	    coinDialog.show();
			    	}
			    }
		});

	}
	
	 @Override
     public void onPageScrollStateChanged(int arg0) {

     }

     @Override
     public void onPageScrolled(int arg0, float arg1, int arg2) {

     }

	/**
	 * Takes effect only when this adapter is registered as the pager's page change listener.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.d("PremiumAlbumAdapter", "Position :" + position);
		bindSelector(  position);
	}
	/**
	 * Resets every visible indicator and then marks indicator position+1 active; positions above
	 * 11 match no case and change nothing.
	 */
	private void bindSelector(int position) {
		
		switch(position)
		{

		
		case 0: unbindOtherSelectors();
				ImageView selector1 = (ImageView) activity.findViewById(R.id.billboard_selector_1);
				selector1.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 1: unbindOtherSelectors();
				ImageView selector2 = (ImageView) activity.findViewById(R.id.billboard_selector_2);
				selector2.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 2: unbindOtherSelectors();
				ImageView selector3 = (ImageView) activity.findViewById(R.id.billboard_selector_3);
				selector3.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 3: unbindOtherSelectors();
				ImageView selector4 = (ImageView) activity.findViewById(R.id.billboard_selector_4);
				selector4.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 4: unbindOtherSelectors();
				ImageView selector5 = (ImageView) activity.findViewById(R.id.billboard_selector_5);
				selector5.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 5: unbindOtherSelectors();
				ImageView selector6 = (ImageView) activity.findViewById(R.id.billboard_selector_6);
				selector6.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 6: unbindOtherSelectors();
				ImageView selector7 = (ImageView) activity.findViewById(R.id.billboard_selector_7);
				selector7.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 7: unbindOtherSelectors();
				ImageView selector8 = (ImageView) activity.findViewById(R.id.billboard_selector_8);
				selector8.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 8: unbindOtherSelectors();
				ImageView selector9 = (ImageView) activity.findViewById(R.id.billboard_selector_9);
				selector9.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 9: unbindOtherSelectors();
				ImageView selector10 = (ImageView) activity.findViewById(R.id.billboard_selector_10);
				selector10.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 10: unbindOtherSelectors();
				ImageView selector11 = (ImageView) activity.findViewById(R.id.billboard_selector_11);
				selector11.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
		case 11: unbindOtherSelectors();
				ImageView selector12 = (ImageView) activity.findViewById(R.id.billboard_selector_12);
				selector12.setBackgroundResource(R.drawable.active_billboard_btn);
				break;
			}
	}
	
	/**
	 * Sets the inactive drawable on visible indicators 1 through getCount(); the first exception
	 * stops the loop and is printed.
	 */
	private void unbindOtherSelectors() {
		try
		{
		ImageView[] selector = new ImageView[13];
		for(int i=1;i<=getCount();i++)
		{
			selector[i] = (ImageView) activity.findViewById(getResourceIdByName("id","billboard_selector_"+ i));
		if(selector[i].getVisibility() == View.VISIBLE)
			selector[i].setBackgroundResource(R.drawable.inactive_billboard_btn);
		}
		
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the pages after a completed payment; unlike the dismiss handlers, it does not call
	 * onUpdateOfUI.
	 */
	@Override
	public void onPayment() {
		
		setUpdatedAlbumList(UserAlbumStore.getInstance().getFeaturedLockedPlaylists());
		notifyDataSetChanged();
		
	}
	@Override
	public void onSelectOfOthers(PlaylistData playlistData) {
		
		
	}

}
