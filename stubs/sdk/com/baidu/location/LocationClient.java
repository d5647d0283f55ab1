// Stand-in for the Baidu Location SDK (no registry serves it): start() delivers, on the main
// thread, one fix built from the platform's newest last known location (nothing when there is none);
// the city comes from android.location.Geocoder when it answers. Coordinates stay as the platform gives them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation loc = locate();
			if (loc != null)
				for (BDLocationListener l : listeners)
					l.onReceiveLocation(loc);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored in this stub, unlike the Baidu SDK, where it sets things such as the
	 * coordinate type and the scan interval.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String p : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		if (best == null)
			return null;
		String city = null;
		try {
			List<Address> a = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (a != null && !a.isEmpty())
				city = a.get(0).getLocality();
		} catch (Exception e) {
			// no geocoder answer: city stays null
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), city);
	}
}
