/*
 * Manages two MoPub interstitial ad slots, numbered 1 and 2. The androidAdSystem entry points only
 * post messages, slot 1 to handler and slot 2 to handler2. The handlers then run init,
 * loadFullScreenAd or showFullScreenAd on their own thread. The MoPub listener callbacks update
 * each slot's loaded and loading flags by comparing the reporting interstitial with each slot, and
 * a dismissed ad reloads its slot. init must run first, because load and show skip any slot whose
 * interstitial is still null.
 */
package com.fenvono.rlhOnline;

import android.os.Handler;
import android.os.Message;

import com.fenvono.framework.MassAdSystem;
import com.fenvono.framework.MassAndroidActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MassAdSystemFinal extends MassAdSystem implements MoPubInterstitial.InterstitialAdListener
{
	/**
	 * These codes travel in Message.arg1, and both handlers switch on arg1, so the values must
	 * stay distinct.
	 */
	public final static int HANDLER_INIT_AD= 100;
	public final static int HANDLER_LOAD_FULL_SCREEN_AD = 110;
	public final static int HANDLER_SHOW_FULL_SCREEN_AD = 120;
	
	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * builds this object. Posted work for initialisation and slot 1 therefore runs there,
	 * whichever thread sent it.
	 */
	protected final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
				case HANDLER_INIT_AD:
					init();
					break;
					
				case HANDLER_LOAD_FULL_SCREEN_AD:
					loadFullScreenAd(1);
					break;
					
				case HANDLER_SHOW_FULL_SCREEN_AD:
					showFullScreenAd(1);
					break;
			}
		}
	};
	
	/**
	 * Does the same for slot 2, but it has no HANDLER_INIT_AD case, so an init message sent here
	 * would be dropped.
	 */
	protected final Handler handler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
				case HANDLER_LOAD_FULL_SCREEN_AD:
					loadFullScreenAd(2);
					break;
					
				case HANDLER_SHOW_FULL_SCREEN_AD:
					showFullScreenAd(2);
					break;
			}
		}
	};
	
	/**
	 * Per-slot state. The interstitial is null before init and after shutdown. The loading flag is
	 * set when a load starts and cleared by the loaded, failed or dismissed callbacks. The loaded
	 * flag is set on load and cleared on dismissal.
	 */
	MoPubInterstitial mopubInterstitial_ = null;
	boolean mopubInterstitialIsLoaded_ = false;
	boolean mopubInterstitialIsLoading_ = false;	
	
	MoPubInterstitial mopubInterstitial2_ = null;
	boolean mopubInterstitialIsLoaded2_ = false;
	boolean mopubInterstitialIsLoading2_ = false;
	
	public MassAdSystemFinal(MassAndroidActivity _activity)
	{
		super(_activity);
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}
	
	@Override
	public void onDestroy()
	{

	}

	@Override
	public boolean onBackPressed()
	{	
		// Always returns false, so this ad system never claims the back press.
		return false;
	}

	@Override
	public void init()
	{
		// The null checks let repeated init calls keep the existing interstitials and listeners.
		if (mopubInterstitial_ == null) 
		{
			mopubInterstitial_ = new MoPubInterstitial(activity_, "YOUR_MOPUB_AD_UNIT_ID_1");
			// This object is the listener for both slots, and the callbacks tell the slots apart
			// by reference.
			mopubInterstitial_.setInterstitialAdListener(this);
		}
		
		if (mopubInterstitial2_ == null) 
		{
			mopubInterstitial2_ = new MoPubInterstitial(activity_, "YOUR_MOPUB_AD_UNIT_ID_2");
			mopubInterstitial2_.setInterstitialAdListener(this);
		}
	}
	
	@Override
	public void shutdown()
	{
		// Destroys each interstitial and resets its flags, so a later init creates fresh
		// instances.
		if (mopubInterstitial_ != null)
		{
			mopubInterstitial_.destroy();
			mopubInterstitial_ = null;
			mopubInterstitialIsLoaded_ = false;
			mopubInterstitialIsLoading_ = false;
		}
		
		if (mopubInterstitial2_ != null)
		{
			mopubInterstitial2_.destroy();
			mopubInterstitial2_ = null;
			mopubInterstitialIsLoaded2_ = false;
			mopubInterstitialIsLoading2_ = false;
		}		
	}
	
	public void loadFullScreenAd(int _adType)
	{
		// Ad types other than 1 and 2, and slots not yet initialised, are ignored.
		switch (_adType)
		{
		case 1:
			if (mopubInterstitial_ != null)
			{
				// The loading flag is set before load() and is cleared only by a later loaded,
				// failed or dismissed callback.
				mopubInterstitialIsLoading_ = true;
				mopubInterstitial_.load();			
			}
			break;
			
		case 2:
			if (mopubInterstitial2_ != null)
			{
				mopubInterstitialIsLoading2_ = true;
				mopubInterstitial2_.load();			
			}
			break;
		}
	}
	
	public void showFullScreenAd(int _adType)
	{
		switch (_adType)
		{
		case 1:
			if (mopubInterstitial_ != null)
			{
				// When the slot is not ready, a load starts instead of a show, so the caller must
				// ask to show again once loading finishes. For example, the first show request
				// after init only loads.
				if (!mopubInterstitial_.isReady())
				{
					loadFullScreenAd(_adType);
				}
				else if (mopubInterstitial_.isReady())
				{
					mopubInterstitial_.show();
				}
				else if (!mopubInterstitialIsLoading_)
				{
					loadFullScreenAd(_adType);
				}			
			}
			break;
			
		case 2:
			if (mopubInterstitial2_ != null)
			{
				if (!mopubInterstitial2_.isReady())
				{
					loadFullScreenAd(_adType);
				}
				else if (mopubInterstitial2_.isReady())
				{
					mopubInterstitial2_.show();
				}
				else if (!mopubInterstitialIsLoading2_)
				{
					loadFullScreenAd(_adType);
				}			
			}
			break;
		}
	}
	
	public void hideFullScreenAd()
	{
	}
	
	@Override
	public void androidAdSystemInit(int _adSystemId)
	{
		// The message is posted rather than called directly so that init runs on the handler's
		// thread. _adSystemId is not used.
		Message msg = handler.obtainMessage();
		msg.arg1 = HANDLER_INIT_AD;	
		handler.sendMessage(msg);
	}
	
	@Override
	public void androidAdSystemShutdown(int _adSystemId)
	{
	}

	@Override
	public void androidAdSystemLoadFullScreenAd(int _adSystemId, int _adType)
	{
		// Type 1 goes to handler and type 2 to handler2. Any other value sends nothing.
		switch (_adType)
		{
		case 1:
			{
			  Message msg = handler.obtainMessage();
			  msg.arg1 = HANDLER_LOAD_FULL_SCREEN_AD;	
			  handler.sendMessage(msg);
			}
			break;
			
		case 2:
			{
			  Message msg = handler2.obtainMessage();
			  msg.arg1 = HANDLER_LOAD_FULL_SCREEN_AD;	
			  handler2.sendMessage(msg);
			}
			break;
		}
	}
	
	@Override
	public void androidAdSystemShowFullScreenAd(int _adSystemId, int _adType)
	{
		switch (_adType)
		{
		case 1:
			{
				Message msg = handler.obtainMessage();
				msg.arg1 = HANDLER_SHOW_FULL_SCREEN_AD;	
				handler.sendMessage(msg);
			}
			break;
			
		case 2:
			{
				Message msg = handler2.obtainMessage();
				msg.arg1 = HANDLER_SHOW_FULL_SCREEN_AD;	
				handler2.sendMessage(msg);
			}
			break;
		}
	}
	
	@Override
	public void androidAdSystemHideFullScreenAd(int _adSystemId)
	{
		// Only delegates to hideFullScreenAd, which does nothing for these interstitials.
		hideFullScreenAd();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial)
	{
		MassAndroidActivity.MASS_LOG("onInterstitialLoaded");
		
		// The identity check picks the slot. After shutdown both fields are null, so a late
		// callback matches neither and is only logged.
		if (interstitial == mopubInterstitial_)
		{
			MassAndroidActivity.MASS_LOG("interstitialDidLoadAd1");
			mopubInterstitialIsLoaded_ = true;
			mopubInterstitialIsLoading_ = false;
		}
		else if (interstitial == mopubInterstitial2_)
		{
			MassAndroidActivity.MASS_LOG("interstitialDidLoadAd2");
			mopubInterstitialIsLoaded2_ = true;
			mopubInterstitialIsLoading2_ = false;				
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
	{
		MassAndroidActivity.MASS_LOG("onInterstitialFailed");
		
		if (interstitial == mopubInterstitial_)
		{
			MassAndroidActivity.MASS_LOG("interstitialDidFailToLoadAd1");
			// Only the loading flag is cleared, and loaded keeps its previous value.
			mopubInterstitialIsLoading_ = false;
		}
		else if (interstitial == mopubInterstitial2_)
		{
			MassAndroidActivity.MASS_LOG("interstitialDidFailToLoadAd2");
			mopubInterstitialIsLoading2_ = false;	
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial)
	{
		MassAndroidActivity.MASS_LOG("onInterstitialShown");
		
		if (interstitial == mopubInterstitial_)
		{
			MassAndroidActivity.MASS_LOG("onInterstitialShown1");
		}
		else if (interstitial == mopubInterstitial2_)
		{
			MassAndroidActivity.MASS_LOG("onInterstitialShown2");
		}
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) 
	{
	}
	
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
	{
		MassAndroidActivity.MASS_LOG("interstitialDidDisappear");
		
		// Both flags reset and the slot reloads at once so the next show can find an ad ready. For
		// example, dismissing slot 2 calls loadFullScreenAd(2), which sets loading2 to true until
		// the next callback.
		if (interstitial == mopubInterstitial_)
		{
			mopubInterstitialIsLoaded_ = false;
			mopubInterstitialIsLoading_ = false;
			MassAndroidActivity.MASS_LOG("interstitialDidDisappear1");
			loadFullScreenAd(1);
		}
		else if (interstitial == mopubInterstitial2_)
		{
			mopubInterstitialIsLoaded2_ = false;
			mopubInterstitialIsLoading2_ = false;
			MassAndroidActivity.MASS_LOG("interstitialDidDisappear2");
			loadFullScreenAd(2);
		}
	}
}
