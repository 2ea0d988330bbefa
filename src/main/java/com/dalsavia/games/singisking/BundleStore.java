/*
 * Keeps one process-wide, price-sortable list of coin bundles, each holding a coin count, a price
 * and an identifier. The list starts with four fixed entries when the singleton is first built.
 */
package com.dalsavia.games.singisking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BundleStore {
	
	/**
	 * This is an inner, non-static class, so each BundleData has to be created through a
	 * BundleStore instance.
	 */
	public class BundleData {
		int numCoins;
		int price;
		String identifier;
		
		public int getNumCoins() {
			return numCoins;
		}
		public void setNumCoins(int numCoins) {
			this.numCoins = numCoins;
		}
		public int getPrice() {
			return price;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public String getIdentifier() {
			return identifier;
		}
		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}
		
		BundleData(int coins, int prc, String ident) {
			numCoins = coins; price = prc; identifier = ident;
		}
	}
	
	private static BundleStore instance = null;
	private List<BundleData> bundlesMap;
	
	private BundleStore () {
		
		bundlesMap = new ArrayList<BundleData>();
		
		bundlesMap.add(new BundleData(500, 50, "bundle1"));
		bundlesMap.add(new BundleData(1000, 100, "bundle2"));
		bundlesMap.add(new BundleData(5000, 450, "bundle3"));
		bundlesMap.add(new BundleData(10000, 750, "bundle4"));
};
	
	public static synchronized void setInstance(BundleStore copyFrom) {
		instance = copyFrom;
	};
	
	/**
	 * The store is created on first use and kept, so later calls return the same one until
	 * setInstance replaces it.
	 */
	public static synchronized BundleStore getInstance() {
		if (instance == null) {
			instance = new BundleStore();
		}
		return instance;
	};
	
	/**
	 * campaignID becomes the bundle's identifier, and duplicate identifiers are not checked.
	 */
	public void addBundle(int coins, int price, String campaignID) {
		
		BundleData theBundle = new BundleData(coins, price, campaignID);
		
		bundlesMap.add(theBundle);

	};
		
	public List<BundleData> getAllBundles() {
				
		// Sorts the stored list in place by ascending price and returns that same list, so callers
		// see the store's live contents. For example, a bundle added with price 200 ends up
		// between the entries priced 100 and 450.
		Collections.sort(bundlesMap, new Comparator<BundleData>() {
			@Override
			public int compare(BundleData b1, BundleData b2) {
				return b1.getPrice() - b2.getPrice();
			}
		});
		
		return bundlesMap;
	}
		
	public  void addBundlesFromServer() {

	};
		
	


}
