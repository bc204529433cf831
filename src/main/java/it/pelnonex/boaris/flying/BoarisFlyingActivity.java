package it.pelnonex.boaris.flying;

import android.os.Bundle;
import android.util.DisplayMetrics;

import it.pelnonex.boaris.flying.fragment.Splashscreen;
import it.calleto.application.UlActivity;
import it.calleto.application.UlScreenOrientation;

public class BoarisFlyingActivity extends UlActivity
{
	private Globals mGlobals=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// window, orientation and services are read by the superclass method
		setFullscreen(true);
		setKeepScreenOn(true);
		setScreenOrientation(UlScreenOrientation.LANDSCAPE);
		enablePlayServicesSupport(false);
		enableBillingSupport("YOUR_BASE64_ENCODED_PUBLIC_KEY");
		enableRewardedVideoSupport("YOUR_REWARDED_VIDEO_AD_UNIT_ID");
		super.onCreate(savedInstanceState);
		// the layout is built for a viewport 2 high, as wide as the screen's aspect
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		setViewport(2.0f*metrics.widthPixels/metrics.heightPixels,2.0f);
		mGlobals=new Globals(this,null);
		mGlobals.load(this);
		setLocale(mGlobals.getLocalSettings().getLocale());
		// a fragment retained over a configuration change goes on running
		if (getLastNonConfigurationInstance()==null)
			setFragment(new Splashscreen(this,mGlobals));
	}
}
