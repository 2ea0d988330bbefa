/*
 * Contract a wheel view uses to ask its data source for the item count, the view for each item or
 * for an empty slot, and to register observers of data changes.
 */
package com.dalsavia.games.singisking.meter.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public int getItemsCount();

	public View getItem(int number, View convertView, ViewGroup parent);

	public View getEmptyItem(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);

}
