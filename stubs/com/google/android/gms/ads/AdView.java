// Stand-in for the ad SDK's banner view: ads are an outside service that can't run here, so this
// view only takes its place in the layout and accepts a request; it shows and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
