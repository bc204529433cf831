// Stand-in for Google Play Games services, which no registry here serves: there are no pop-ups to place.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
	public void setViewForPopups(View view) {
	}

	public void setGravityForPopups(int gravity) {
	}
}
