/*
 * Shows server-provided billboard boards as ViewPager pages and keeps a row of up to twelve
 * selector dots in the host activity in step with the selected page. Each page is inflated with a
 * title, message, button and optional local image, and the board's type decides what the button
 * does: open a link, show an offer wall, mark the board dismissed, or buy the Album of the Day.
 * The Album of the Day purchase runs through FeaturedAlbumListener, which picks operator billing
 * dialogs or coin dialogs. Those dialogs call back into onPayment or onSelectOfOthers, and
 * purchase paths finish by reloading the views. The shared isBought flag links a finished payment
 * to later page builds and clicks.
 */
package com.dalsavia.games.singisking.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.singisking.BillboardSingleton;
import com.dalsavia.games.singisking.BuyAlbumDialog;
import com.dalsavia.games.singisking.BuyCoinsDialog;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.UserAlbumStore;
import com.dalsavia.games.singisking.sdk.appserver.response.NewBillboardResponse;
import com.dalsavia.games.singisking.ui.OpBillingDialog.OnPaymentComplete;
import com.dalsavia.games.singisking.ui.PremiumAlbumViewPageAdapter.OnUpdateOfUI;
import com.dalsavia.games.singisking.utils.CustomImages;
import com.leanplum.Leanplum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BillBoardViewPageAdapter extends PagerAdapter implements
		OnPageChangeListener, OnPaymentComplete {

	/**
	 * Only read and written through its getter and setter; getCount uses the size of billboardList
	 * instead.
	 */
	private int NUM_OF_PAGES = 1;
	/**
	 * Replaced by the constructor argument, which getCount, getBoardForPosition and the selector
	 * code all read.
	 */
	List<NewBillboardResponse.Board> billboardList = new ArrayList<NewBillboardResponse.Board>();
	private String TAG = "BillboardViewAdapter";
	/**
	 * Set only by onPayment. After that, Album of the Day pages built later show "Bought" and
	 * FeaturedAlbumListener refuses another purchase. It lives on this adapter, so a new adapter
	 * starts unbought again.
	 */
	private boolean isBought = false;
	private Activity activity;
	private OnUpdateOfUI onUpdateOfUI;

	public BillBoardViewPageAdapter(Activity activity,
			OnUpdateOfUI onUpdateOfUI,
			List<NewBillboardResponse.Board> billboardList) {
		this.activity = activity;
		this.onUpdateOfUI = onUpdateOfUI;
		this.billboardList = billboardList;
		// The list must be assigned first because setScrollers sizes itself by getCount. Both
		// calls look up selector views in the activity, so its layout must already hold them.
		setScrollers();
		bindSelector(0);
	}

	public int getNUM_OF_PAGES() {
		return NUM_OF_PAGES;
	}

	public void setNUM_OF_PAGES(int nUM_OF_PAGES) {
		NUM_OF_PAGES = nUM_OF_PAGES;
	}

	@Override
	public int getCount() {
		return billboardList.size();
	}

	@Override
	@SuppressLint("CutPasteId")
	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Boards are matched by their order field, not by list index. With orders "0", "1", "2",
		// positions 0 to 2 map to those boards; a position with no match gives null, and reading
		// board.title then throws.
		NewBillboardResponse.Board board = getBoardForPosition(position);
		// Inflated without a parent and then added to the pager by hand; destroyItem removes this
		// same view.
		View view = inflater.inflate(R.layout.billboard_page1, null);

		TextView titleTextView = (TextView) view.findViewById(R.id.infoTitle);
		titleTextView.setText(board.title);
		TextView descTextView = (TextView) view
				.findViewById(R.id.infoDescription);
		descTextView.setText(board.message);
		TextView buttonTextView = (TextView) view
				.findViewById(R.id.infoButton);
		buttonTextView.setText(board.button);

		((ViewPager) collection).addView(view, 0);

		// Types other than the four handled here leave the button without a click listener.
		if (board.type.equals("EXTERNAL_LINK")) {
			final String link = board.link;
			buttonTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dismiss flag is the string "true", not a boolean. setDismiss then flags
					// the stored board that has the same message.
					if (board.dismiss.equals("true")) {
						setDismiss( board.message);
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));
					activity.startActivity(browserIntent);
				}
			});
		} else if (board.type.equals("OFFER_WALL")) {
			buttonTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Leanplum.track("OfferWall_Button_Clicked");
					} catch (Exception e) {
						e.printStackTrace();
					}
					PromoSingleton.getInstance().showTTROfferWall(activity);
				}
			});

		} else if (board.type.equals("GENERIC")) {
			buttonTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (board.dismiss.equals("true")) {
						setDismiss( board.message);
					}
				}
			});

		} else if (board.type.equals("AOTD")) {

			// If there is no album of the day, the board's own title and message stay and the
			// button gets no listener.
			PlaylistData album = UserAlbumStore.getInstance()
					.getAlbumOfTheDay();
			if (album != null) {
				titleTextView.setText("Album of the Day");
				descTextView.setText(album.getName() + " : " + board.message);
				// Read only while the page is being built, so only pages instantiated after
				// onPayment show "Bought".
				if (isBought) {
					buttonTextView.setText("Bought");
				}
			}
			
			if (album != null) {
				Log.d(TAG, "AOTD is present");
				buttonTextView.setOnClickListener(new FeaturedAlbumListener(
						album));
			}
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.infoImageView);
		// The image field is used as a local file path. A missing or undecodable file leaves the
		// layout's default image.
		File imgFile = new File(board.image);
		if (imgFile.exists()) {

			Bitmap myBitmap = BitmapFactory
					.decodeFile(imgFile.getAbsolutePath());
			if (myBitmap != null) {
				imageView.setBackgroundResource(R.drawable.fb_pic_bg);
				float scale = activity.getResources().getDisplayMetrics().density;
				// Converts 1 dp to pixels; at density 2.0 this gives 2 px of padding. The same
				// value is passed to getRoundedBitmap together with white.
				int pixels = (int) (1 * scale);
				imageView.setPadding(pixels, pixels, pixels, pixels);
				imageView.setAdjustViewBounds(true);
				myBitmap = CustomImages.getRoundedBitmap(myBitmap, pixels,
						Color.WHITE);
				imageView.setImageBitmap(myBitmap);
			}
		}

		return view;
	}

	/**
	 * Lets the host rebuild its own views first, then tells the pager that the data changed.
	 */
	private void reloadPageViews() {
		if (onUpdateOfUI != null) {
			onUpdateOfUI.reloadView();
		}
		notifyDataSetChanged();
	}

	/**
	 * Loads the stored response, flags every board whose message equals the given one, and writes
	 * the whole response back. Boards with duplicate messages are all flagged. String.valueOf
	 * turns a null stored message into "null" instead of throwing.
	 */
	protected void setDismiss(String message) {
		BillboardSingleton billboardSingleton = new BillboardSingleton(activity);
		NewBillboardResponse billboardResponse = billboardSingleton
				.getBillboardResponse();

		for (int i = 0; i < billboardResponse.body.boards.board.length; i++) {
			if (String.valueOf(billboardResponse.body.boards.board[i].message)
					.equals(message)) {
				billboardResponse.body.boards.board[i].hasDismissed = "true";
			}
		}
		billboardSingleton.setBillboardResponse(billboardResponse);
	}

	/**
	 * A board whose order is not a number is logged and skipped. The method returns null when no
	 * board's order equals the position.
	 */
	private NewBillboardResponse.Board getBoardForPosition(int position) {

		for (int i = 0; i < billboardList.size(); i++) {
			try {
				if (Integer.valueOf(billboardList.get(i).order) == position) {
					return billboardList.get(i);
				}
			} catch (NumberFormatException e) {

				e.printStackTrace();

			}
		}
		return null;

	}

	/**
	 * Pages 0 to 11 map to selectors 1 to 12; any other position changes nothing. Every case first
	 * resets the other dots, so only one dot is active.
	 */
	private void bindSelector(int position) {
		switch (position) {
		case 0:
			unbindOtherSelectors();
			ImageView first = (ImageView) activity
					.findViewById(R.id.billboard_selector_1);
			first.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 1:
			unbindOtherSelectors();
			ImageView second = (ImageView) activity
					.findViewById(R.id.billboard_selector_2);
			second.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 2:
			unbindOtherSelectors();
			ImageView third = (ImageView) activity
					.findViewById(R.id.billboard_selector_3);
			third.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 3:
			unbindOtherSelectors();
			ImageView fourth = (ImageView) activity
					.findViewById(R.id.billboard_selector_4);
			fourth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 4:
			unbindOtherSelectors();
			ImageView fifth = (ImageView) activity
					.findViewById(R.id.billboard_selector_5);
			fifth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 5:
			unbindOtherSelectors();
			ImageView sixth = (ImageView) activity
					.findViewById(R.id.billboard_selector_6);
			sixth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 6:
			unbindOtherSelectors();
			ImageView seventh = (ImageView) activity
					.findViewById(R.id.billboard_selector_7);
			seventh.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 7:
			unbindOtherSelectors();
			ImageView eigth = (ImageView) activity
					.findViewById(R.id.billboard_selector_8);
			eigth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 8:
			unbindOtherSelectors();
			ImageView nineth = (ImageView) activity
					.findViewById(R.id.billboard_selector_9);
			nineth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 9:
			unbindOtherSelectors();
			ImageView tenth = (ImageView) activity
					.findViewById(R.id.billboard_selector_10);
			tenth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 10:
			unbindOtherSelectors();
			ImageView eleventh = (ImageView) activity
					.findViewById(R.id.billboard_selector_11);
			eleventh.setBackgroundResource(R.drawable.active_billboard_btn);
			break;
		case 11:
			unbindOtherSelectors();
			ImageView twelveth = (ImageView) activity
					.findViewById(R.id.billboard_selector_12);
			twelveth.setBackgroundResource(R.drawable.active_billboard_btn);
			break;

		default:
			break;
		}
	}

	/**
	 * Finds the nested R class whose simple name follows the '$' in its binary name (for example
	 * "pkg.R$id" gives "id") and reads the named static int field. It returns 0 when the class or
	 * field is not found, because each exception is logged and swallowed.
	 */
	private int getResourceIdByName(String resourceName, String idType) {
		int id = 0;

		try {
			String className = activity.getPackageName() + ".R";
			Class<?> desiredClass = null;

			Class<?>[] classes = Class.forName(className).getClasses();
			for (int i = 0; i < classes.length; i++) {
				if ((classes[i].getName().split("\\$")[1]).equals(idType)) {
					desiredClass = classes[i];
					break;
				}
			}

			if (desiredClass != null) {
				id = desiredClass.getField(resourceName).getInt(desiredClass);
			}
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

		return id;
	}

	private void setScrollers() {
		// settign scroller images of size lnger than pager adapter
		ImageView[] dot = new ImageView[13];
		// Dots are numbered 1 to 12, so the array has 13 slots. With 3 boards, dots 4 to 12 are
		// hidden; with 12 or more boards, none are hidden.
		for (int i = getCount() + 1; i <= 12; i++) {
			dot[i] = (ImageView) activity.findViewById(getResourceIdByName(
					"billboard_selector_" + i, "id"));
			dot[i].setVisibility(View.GONE);
		}
	}

	private void unbindOtherSelectors() {

		try {
			ImageView[] dot = new ImageView[13];
			// Only dots that are still visible get the inactive background. Any exception during
			// lookup is logged and ends the loop early.
			for (int i = 1; i <= getCount(); i++) {
				dot[i] = (ImageView) activity.findViewById(getResourceIdByName(
						"billboard_selector_" + i, "id"));
				if (dot[i].getVisibility() == View.VISIBLE) {
					dot[i].setBackgroundResource(R.drawable.inactive_billboard_btn);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Page objects are the inflated views themselves, so identity is enough.
		return arg0 == (View) arg1;
	}

	@Override
	public Parcelable saveState() {
		// Keeps no state, so pages are rebuilt from billboardList after a restore.
		return null;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Moves the active dot before telling the host that the page changed.
		bindSelector(position);
		if (onUpdateOfUI != null) {
			onUpdateOfUI.onUpdateOfUI();
		}
	}

	/**
	 * Reached through OnPaymentComplete from billing dialogs that were given this adapter. It
	 * records the purchase and reloads the views, the same way reloadPageViews does.
	 */
	@Override
	public void onPayment() {
		Log.d(TAG, "AOTD bought");
		Toast.makeText(activity, "Added to My Albums", Toast.LENGTH_SHORT)
				.show();
		isBought = true;
		if (onUpdateOfUI != null) {
			onUpdateOfUI.reloadView();
		}
		notifyDataSetChanged();
	}

	/**
	 * Bound to the Album of the Day when its page is built.
	 */
	class FeaturedAlbumListener implements OnClickListener {

		private PlaylistData album;

		public PlaylistData getAlbum() {
			return album;
		}

		public void setAlbum(PlaylistData album) {
			this.album = album;
		}

		FeaturedAlbumListener(PlaylistData album) {
			this.album = album;
		}

		@Override
		public void onClick(View view) {
			// A purchase already completed through onPayment blocks every later purchase attempt
			// from this adapter.
			if (isBought) {
				Toast.makeText(activity, "Album bought already",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d("UserAlbumStore", "albumID:" + album.getId() + "album name:"
					+ album.getName() + "album points: " + album.getPoints()
					+ " album mastery: " + album.getMastery());

			// Becomes true only when an OpBillingDialog is shown, and that skips the coin path
			// below.
			boolean isOpBillingMode = false;
			// Operator billing is used when no operator is stored, or when one is stored and is
			// not "Others". Until the "opBillingFTUE" preference is set, the introduction dialog
			// is shown instead, and the method returns.
			if (GameDataSingleton.getInstance().isInAppOpBillingEnabled()) {
				if (PlayerDataSingleton.getInstance().getMobOperator() == null) {
					SharedPreferences mySharedPreferences = activity
							.getSharedPreferences("ftue",
									Context.MODE_PRIVATE);
					boolean isOpBillingFTUECompleted = mySharedPreferences
							.getBoolean("opBillingFTUE", false);
					if (!isOpBillingFTUECompleted) {
						OperatorBillingFTUEDialog operatorBillingFTUEDialog = new OperatorBillingFTUEDialog(
								activity, album, BillBoardViewPageAdapter.this);
						operatorBillingFTUEDialog.show();
						return;
					} else {
						OpBillingDialog buyAlbumOpBillingDialog = new OpBillingDialog(
								activity, album, BillBoardViewPageAdapter.this);
						buyAlbumOpBillingDialog
								.setItemDescription("Album_of_the_day");
						buyAlbumOpBillingDialog.setItemName("1-1");
						buyAlbumOpBillingDialog.show();
						isOpBillingMode = true;
						GameDataSingleton.getInstance()
								.setBillingPaymnetOn(true);
						buyAlbumOpBillingDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									public void onDismiss(
											DialogInterface dialog) {

										// If the user ended up on "Others" without a confirmed
										// payment, the operator is cleared to "" and saved, so
										// operator billing is off for later flows. Views reload
										// either way.
										if (PlayerDataSingleton.getInstance()
												.getMobOperator()
												.equals("Others")
												&& !GameDataSingleton
														.getInstance()
														.isPaymentConfirm()) {
											// If None disabled Operator billing
											PlayerDataSingleton.getInstance()
													.setMobOperator("");
											SQResource
													.getDb()
													.setPlayerData(
															PlayerDataSingleton
																	.getInstance());
										}
										reloadPageViews();
									}
								});
					}

				} else if (!PlayerDataSingleton.getInstance().getMobOperator()
						.equals("Others")) {
					SharedPreferences mySharedPreferences = activity
							.getSharedPreferences("ftue",
									Context.MODE_PRIVATE);
					boolean isOpBillingFTUECompleted = mySharedPreferences
							.getBoolean("opBillingFTUE", false);
					if (!isOpBillingFTUECompleted) {
						OperatorBillingFTUEDialog operatorBillingFTUEDialog = new OperatorBillingFTUEDialog(
								activity, album, BillBoardViewPageAdapter.this);
						operatorBillingFTUEDialog.show();
						return;
					} else {
						OpBillingDialog buyAlbumOpBillingDialog = new OpBillingDialog(
								activity, album, BillBoardViewPageAdapter.this);
						buyAlbumOpBillingDialog
								.setItemDescription("Album_of_the_day");
						buyAlbumOpBillingDialog.setItemName("1-1");
						buyAlbumOpBillingDialog.show();
						isOpBillingMode = true;
						GameDataSingleton.getInstance()
								.setBillingPaymnetOn(true);
						buyAlbumOpBillingDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									public void onDismiss(
											DialogInterface dialog) {

										if (PlayerDataSingleton.getInstance()
												.getMobOperator()
												.equals("Others")
												&& !GameDataSingleton
														.getInstance()
														.isPaymentConfirm()) {
											// If None disabled Operator billing
											PlayerDataSingleton.getInstance()
													.setMobOperator("");
											SQResource
													.getDb()
													.setPlayerData(
															PlayerDataSingleton
																	.getInstance());
										}
										reloadPageViews();
									}
								});

					}

				}
			}

			// With 50 coins and a price of 40, the buy dialog opens. With 30 coins, the coin store
			// opens instead and nothing is reloaded on dismiss.
			if (PlayerDataSingleton.getInstance().getCoins() >= album
					.getPrice()
					&& !isOpBillingMode) {

				BuyAlbumDialog albumDialog = new BuyAlbumDialog(activity,
						album);
				albumDialog.show();
				albumDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								reloadPageViews();
							}
						});
			} else if (!isOpBillingMode) {
				// Since the user wants to buy the album which requires coins
				// and is not sufficient, move the user to see the screen
				BuyCoinsDialog coinDialog = new BuyCoinsDialog(activity);
				coinDialog.show();
			}
		}

	}

	/**
	 * Both branches open the album dialog marked as coming from operator mode; when coins fall
	 * short it is also flagged as insufficient. Views reload when it is dismissed.
	 */
	@Override
	public void onSelectOfOthers(PlaylistData album) {

		if (PlayerDataSingleton.getInstance().getCoins() >= album.getPrice()) {

			BuyAlbumDialog albumDialog = new BuyAlbumDialog(activity, album);
			albumDialog.setDidItComeFromOpMode(true);

			albumDialog.show();
			albumDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							reloadPageViews();
						}
					});
		} else {
			BuyAlbumDialog albumDialog = new BuyAlbumDialog(activity, album);
			albumDialog.setDidItComeFromOpMode(true);
			albumDialog.setCoinsSufficient(false);
			albumDialog.show();
			albumDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							reloadPageViews();
						}
					});

		}
	}

}
