/*
 * Shows the shared buddy list sorted by first name in a dialog, lets the user narrow it by a
 * first-name prefix and tick rows, and gives the ticked buddies to the host activity when the done
 * button is pressed. The adapter keeps the full sorted list and a filtered copy for display. Tick
 * state is keyed by each buddy's index in the full list, so ticks survive filtering. The host
 * activity must implement the selection listener, which onAttach checks. Separately, download
 * callbacks post UI work that decodes a downloaded image into one of three image views when its
 * URL matches one of the first three entries of another buddy list.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MFSFBSelectFragment extends DialogFragment implements View.OnClickListener, OnDownloadComplete {
	
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface MFSFBSelectionListener {
        public void onDone(DialogFragment dialog, List<PlayerBuddy> selectedBuddies);
    }

    // Use this instance of the interface to deliver action events
    MFSFBSelectionListener mListener;

    /**
     * Stores the game id in the arguments bundle under the key "gameid", so the value is kept when
     * the system re-creates the fragment.
     */
    public static MFSFBSelectFragment newInstance(int gameId) {
        MFSFBSelectFragment f = new MFSFBSelectFragment();
        Bundle args = new Bundle();
        args.putInt("gameid", gameId);
        f.setArguments(args);
        return f;        
    }
    
    // Override the Fragment.onAttach() method to instantiate the MFSFBSelectionListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the MFSFBSelectionListener so we can send events to the host
            mListener = (MFSFBSelectionListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement FBNoticeDialogListener");
        }
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Cleared so the fragment holds no reference to an activity it has left. The done button
    	// reads this field, so it only works while attached.
    	mListener = null;
    }
    
    View rootView;
    Context context; 
    LayoutInflater inflater;
    List<PlayerBuddy> buddyLst;
    FriendListAdapter friendListAdapter;
    TextView searchText;
    List<String> sendFBUsers = new ArrayList<String>();
    
    // Comparator used to sort buddies by first name
    public static final Comparator<PlayerBuddy> PLAYER_BUDDY = new Comparator<PlayerBuddy>() {
        // A null first name compares as "", so it sorts before every non-empty name.
        // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
        public int compare(PlayerBuddy pb1, PlayerBuddy pb2) {
          String fname1 = pb1.getFirstName();
          String fname2 = pb2.getFirstName();
          if (fname1 == null ) fname1 = ""; 
          if (fname2 == null ) fname2 = "";
          return fname1.compareTo(fname2);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.open_fb_challenge_mfs, container);
        Dialog dlg = this.getDialog();
        // The dialog's context is kept for the adapter; getDialog() is non-null here only because
        // the fragment is being shown as a dialog.
        context = getDialog().getContext();
        //remove title bar
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make dialog itself transparent
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        searchText = (TextView) rootView.findViewById(R.id.nameSearchText);
        rootView.findViewById(R.id.mfsSelectDone).setOnClickListener(this);
        
        buddyLst = GameDataSingleton.getInstance().getLargebuddyLst();
        // Sorts the list returned by the singleton in place rather than a copy taken here.
        Collections.sort(buddyLst, PLAYER_BUDDY);
        ListView friendList = (ListView) rootView.findViewById(R.id.mfsFBList);

        friendList.setItemsCanFocus(false);

        Log.d("MFSFBList", "Buddy list size: "+buddyLst.size());
        friendListAdapter = new FriendListAdapter(context,buddyLst);
        friendList.setAdapter(friendListAdapter);

        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int position, long id) {
				
				// The position is in the filtered list; setSelectedItem maps it back to the
				// full-list index before toggling.
				Log.v("testing here......",position+"");
				((FriendListAdapter) parentView.getAdapter()).setSelectedItem(position);
				Log.v("testing after here......",position+"");
			}
            
        });
        
        /* Add text change listener for searchtext box.*/
        searchText.addTextChangedListener(new TextWatcher() {
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than the changed span, so every keystroke re-filters
                // from the full list.
                String text = searchText.getText().toString().toLowerCase();
                friendListAdapter.filter(text);
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
 
            @Override
            public void afterTextChanged(Editable s) {
            }         
        });
        return rootView;
    }
    
    /**
     * Positions passed to getView and setSelectedItem index the filtered list, while tick state
     * and getCheckedItems use indexes in the full list.
     */
    private class FriendListAdapter extends BaseAdapter 
    {
        Context context;

        /**
         * The visible, filtered copy; filter clears and refills it.
         */
        List<PlayerBuddy> buddies  = new ArrayList<PlayerBuddy>();
        /**
         * Holds the list passed in, not a copy, so its order and indexes fix the keys of the tick
         * state.
         */
        List<PlayerBuddy> originBuddies;
        /**
         * Maps full-list index to ticked; a missing key reads as false, so every row starts
         * unticked.
         */
        SparseBooleanArray mSparseBooleanArray;

        public FriendListAdapter(Context context, List<PlayerBuddy> data) 
        {
            this.buddies.addAll(data);
            this.originBuddies = data;
            this.context = context;
            mSparseBooleanArray = new SparseBooleanArray();
        }
        /**
         * An empty string restores every buddy. Otherwise a buddy is kept when its lower-cased
         * first name starts with the text, so "jo" keeps "John" and "Joan" but not "Bojo", and
         * null first names are dropped. Full-list order is kept, and tick state is untouched.
         */
        public void filter(String charText) {
			charText = charText.toLowerCase();
			buddies.clear();
			if (charText.length() == 0) {
				buddies.addAll(originBuddies);
			} else {
				for (PlayerBuddy pb : originBuddies) {
					if (pb.getFirstName() != null && pb.getFirstName().toLowerCase().startsWith(charText)) {
						buddies.add(pb);
					}
				}
			}
			notifyDataSetChanged();
		}
        
        /**
         * Ticks only the rows currently visible. indexOf returns the first equal entry, so two
         * equal buddies share one key.
         */
        void selectAllRows()
        {
            for(PlayerBuddy pb: buddies)
            {
            	int index = originBuddies.indexOf(pb);
                mSparseBooleanArray.put(index, true);
            }
            notifyDataSetChanged();
        }
        void clearAllRows()
        {
        	for(PlayerBuddy pb: buddies)
            {
                int index = originBuddies.indexOf(pb);
                mSparseBooleanArray.put(index, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Walks the full list, not the visible one, so buddies hidden by the search stay in the
         * result, in sorted order.
         */
        public ArrayList<PlayerBuddy> getCheckedItems() 
        {
            ArrayList<PlayerBuddy> mTempArry = new ArrayList<PlayerBuddy>();

            for(int i=0;i<originBuddies.size();i++) 
            {
                if(mSparseBooleanArray.get(i)) 
                {
                    mTempArry.add(originBuddies.get(i));
                }
            }
            return mTempArry;
        }

        @Override
        public int getCount() {
            return buddies.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the buddy; getBuddies gives the visible
            // buddies.
            return position;
        }

        public List<PlayerBuddy> getBuddies(){
        	return buddies;
        }

        public void setSelectedItem(int position)
        {
        	
        	// Converts the visible position to the full-list index and flips the stored tick;
        	// notifyDataSetChanged then redraws the checkbox and colours.
        	PlayerBuddy pb = buddies.get(position);
        	 int indexmain = originBuddies.indexOf(pb);
        	 boolean checked = mSparseBooleanArray.get(indexmain);
        	 Log.v("checked",position+"....."+checked);
        	 mSparseBooleanArray.put(indexmain,!checked);
			notifyDataSetChanged();
		}
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clicking a row toggles its checkbox, which fires mCheckedChangeListener to record the
         * new state and recolour the row.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
	                CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_view_msf_row_select);
	                checkBox.setChecked(!checkBox.isChecked());
				
			}
		};
        CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
			    // The tag is the full-list index that getView set before binding.
			    Integer mainIndex = (Integer) buttonView.getTag();
			    Log.d("item checked at buddies","index:"+mainIndex);
                // Set the status based on isChecked
                mSparseBooleanArray.put(mainIndex,isChecked);
                // Recolours the row straight away, without notifyDataSetChanged. It relies on the
                // checkbox's direct parent holding the text view and the row layout.
                View row = (View) buttonView.getParent();
                if(isChecked){
                    ((TextView) row.findViewById(R.id.list_view_mfs_row_text_view)).setTextColor(Color.WHITE);
                    row.findViewById(R.id.mfs_select_row_layout).setBackgroundColor(Color.parseColor("#00aeff"));
                }
                else{
                    ((TextView) row.findViewById(R.id.list_view_mfs_row_text_view)).setTextColor(Color.parseColor("#787878"));
                    row.findViewById(R.id.mfs_select_row_layout).setBackgroundColor(Color.parseColor("#ffffff"));
                }
			}
		};
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            FriendRowHolder holder = null;

            if(row == null) 
            {
                // Uses the inflater kept by onCreateView.
                row = inflater.inflate(R.layout.mfs_select_row, parent, false);
                holder = new FriendRowHolder(row);
                row.setTag(holder);
            }
            else 
            {
                holder = (FriendRowHolder) row.getTag();
            }

            PlayerBuddy gc = buddies.get(position);
            String name = gc.getFirstName();
            // The last name is appended after a space only when it is non-empty. For example,
            // "Ann" and "Lee" give "Ann Lee", and "Ann" and "" give "Ann".
            if (gc.getLastName().length() > 0){
            	name = name + " " + gc.getLastName();
            }
            holder.text.setText(name);
            
            int indexmain = originBuddies.indexOf(gc);
            // The tag is set before setChecked. A recycled row still has the listener attached,
            // and setChecked can fire it, so the callback must write to this buddy's index, not
            // the old one.
            holder.check.setTag(indexmain);
            boolean checked = mSparseBooleanArray.get(indexmain);
            holder.check.setChecked(checked);
            
            // The same colours as mCheckedChangeListener, so rows drawn fresh match rows toggled
            // in place.
            if(checked){
                holder.text.setTextColor(Color.WHITE);
                holder.layout.setBackgroundColor(Color.parseColor("#00aeff"));
            }
            else{
                holder.text.setTextColor(Color.parseColor("#787878"));
                holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            holder.check.setOnCheckedChangeListener(mCheckedChangeListener);
            holder.layout.setOnClickListener(mOnClickListener);
            return row;
        }

        class FriendRowHolder 
    	{
            private TextView text=null;
            private CheckBox check=null;
            private RelativeLayout layout = null;

            FriendRowHolder(View row) 
            {
                text = (TextView) row.findViewById(R.id.list_view_mfs_row_text_view);
                check = (CheckBox) row.findViewById(R.id.list_view_msf_row_select);
                layout = (RelativeLayout) row.findViewById(R.id.mfs_select_row_layout);
            }
        }
    }


    @Override
	public void onClick(View v) {
		// Only the done button is registered with this listener.
		int id = v.getId();
		switch(id){
		case R.id.mfsSelectDone:
			// Passes every ticked buddy from the full list, including any hidden by the current
			// search.
			mListener.onDone(this, friendListAdapter.getCheckedItems());

			break;
		}	
	}
    /**
     * The work is posted to the root view, so the image views are changed on the UI thread
     * whatever thread calls this.
     */
    @Override
    public void downloadCompleted(DataFile dfile) {
    	
    	class SetUIImage implements Runnable {
        	DataFile df;
        	SetUIImage(DataFile df){
        		this.df = df;
        	}
       	 
        	@Override
        	public void run() {
        		
           		Log.d("MFS", "download done");

        		if (df == null)
        			return;
        		
           		// Matches against PlayerBuddySingleton's list, not the list shown in this dialog.
           		// URLs are compared case-insensitively.
           		List<PlayerBuddy> buddyLst = PlayerBuddySingleton.getInstance().getFbBuddyList();
           		for (PlayerBuddy pb : buddyLst) {
           			if (df.urlPath.equalsIgnoreCase(pb.getImageUrl())) {
           				// Only indexes 0 to 2 have an image view; a match at any other index is
           				// decoded and then ignored.
           				int count = buddyLst.indexOf(pb);
           				Bitmap bm = decodeFile(df.localPath, 50);
           				if (bm != null) {
   							switch (count) {
   							case 0:
   								((ImageView) rootView.findViewById(R.id.challenge_fb_player1_image)).setImageBitmap(bm);
   								break;
   							case 1:
   								((ImageView) rootView.findViewById(R.id.challenge_fb_player2_image)).setImageBitmap(bm);
   								break;
   							case 2:
   								((ImageView) rootView.findViewById(R.id.challenge_fb_player3_image)).setImageBitmap(bm);
   								break;
   							}
   						}
           			}
           		}
        	}
    	}
    
    	SetUIImage si = new SetUIImage(dfile);
    	rootView.post(si);  		   		
    }      	
    		
    /**
     * Decodes in two passes: first only the bounds, then the pixels, subsampled by the larger side
     * divided by requiredSize. For a 400x300 file and 50, the sample size is 8, giving roughly one
     * eighth of each side. A file smaller than requiredSize gives a sample size of 0, which
     * BitmapFactory treats as 1, so it decodes at full size.
     */
    public static Bitmap decodeFile(String file, int requiredSize) {
    	Bitmap bitmapImage;
    	
    	// Decode image size
    	BitmapFactory.Options o = new BitmapFactory.Options();
    	o.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(file, o);
 
        // Scale down by the larger dimension
        int max_dim = 0;

        // The bounds pass leaves -1 in outWidth and outHeight when the file cannot be decoded, so
        // null is returned without a second read.
        if ((o.outWidth == -1)||(o.outHeight == -1)){
        		bitmapImage = null;
        }
        else {
        	if (o.outHeight > o.outWidth){
        		max_dim = o.outHeight;
        	} else {
        		max_dim = o.outWidth;
         	}
        
        	BitmapFactory.Options o2 = new BitmapFactory.Options();
        	// Integer division rounds down, and BitmapFactory uses powers of two, so 120/50 gives
        	// 2 and a 120-wide image decodes 60 wide.
        	o2.inSampleSize = max_dim/requiredSize;
        	bitmapImage = BitmapFactory.decodeFile(file, o2);
        }
	    
	    return bitmapImage;

    }
}
