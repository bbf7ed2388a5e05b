// Stand-in for the ad service (not served here): the banner is an empty grey view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The banner is only a grey box with no loadAd; the real banner fetches and shows ads.
		setBackgroundColor(Color.LTGRAY);
	}
}
