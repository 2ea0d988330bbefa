package com.dalsavia.games.singisking;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, for the lat/long of new games. It asks nothing of the user
 * and never waits: without a context, a permission or a fix both values are 0.0.
 */
public class GetLocation {

	private static GetLocation instance;

	private GetLocation() {
	}

	public static synchronized GetLocation getInstance() {
		if (instance == null) {
			instance = new GetLocation();
		}
		return instance;
	}

	public double getLatitude() {
		Location location = getLastKnownLocation();
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLastKnownLocation();
		return location == null ? 0.0 : location.getLongitude();
	}

	/**
	 * The newest fix any enabled provider holds, or null.
	 */
	private Location getLastKnownLocation() {
		Context ctx = GameDataSingleton.getInstance().context;
		if (ctx == null) {
			return null;
		}
		Location best = null;
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (Exception e) {
			// No permission or no location service: unknown.
			e.printStackTrace();
		}
		return best;
	}
}
