// Stand-in for Google Maps' MapFragment (not served): a plain fragment whose map keeps what it is given.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns an empty View, while the Maps fragment shows the map here.
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap() {
		return map;
	}
}
