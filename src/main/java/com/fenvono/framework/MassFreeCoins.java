/*
 * Bridges a native game to three reward-ad systems (Flurry, AdColony, Tapjoy), crediting coins to
 * the native side through activity_.mGLView.nativeAddFreeCoins. Callers post init and start
 * requests through handlerFreeCoins, which runs freeCoinsInit or freeCoinsStart on the Handler's
 * thread. freeCoinsInit ranks the systems by their position in a comma-separated key and sets up
 * each listed one once. freeCoinsStart then walks that ranking, and a system that cannot show an
 * ad hands over to the next rank. SDK callbacks share the flag and amount fields with the start
 * methods.
 */
package com.fenvono.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class MassFreeCoins implements FlurryAdListener,
                               AdColonyV4VCListener, AdColonyAdListener,
                               TapjoyNotifier, TapjoySpendPointsNotifier {
	/**
	 * Codes carried in Message.arg1 rather than Message.what; handleMessage compares arg1 against
	 * these two values and ignores any other.
	 */
	public static final int HANDLER_FREE_COINS_INIT = 1000;
	public static final int HANDLER_FREE_COINS_START = 2000;
	
	/**
	 * Container view handed to every Flurry fetchAd and displayAd call; it is created in
	 * freeCoinsInitFlurryVideoAds.
	 */
	FrameLayout freeCoinsFlurryBanner_;
	/**
	 * Set when Flurry reports a received ad, cleared when one is shown or closed;
	 * freeCoinsStartFlurryVideoAds displays at once only while it is true.
	 */
	boolean freeCoinsInitFlurryVideoAdsLoadedAd_;
	boolean freeCoinsInitFlurryVideoAdsStartAd_;
	//MassAdCOLONY
	protected int adSystemId_;
	boolean freeCoinsInitAdColonyVideoAds_;
	//MassTAPJOY
	boolean freeCoinsInitTapjoyOfferwall_;
	/**
	 * Set when the Tapjoy offer wall is shown; getTapjoyPoints acts only while it is true and
	 * clears it, so it queries once per showing.
	 */
	boolean freeCoinsTapjoyOfferwallStarted_;
	/**
	 * Point total from the last Tapjoy balance query; it is spent back to Tapjoy and then credited
	 * in getSpendPointsResponse, and each failure callback zeroes it.
	 */
	int freeCoinsTapjoyOfferwallAmount_;
	
	boolean freeCoinsInitFlurryVideoAds_;
	/**
	 * Each priority is the system's index in the init key, or -1 when the key does not list it; -1
	 * never equals a walk index, so that system is never started.
	 */
	int freeCoinsInitFlurryVideoAdsPriority_;
	int freeCoinsInitAdColonyVideoAdsPriority_;
	int freeCoinsInitTapjoyOfferwallPriority_;
	int freeCoinsInitTapjoyFreeCoinsAmount_;
	
	/**
	 * Exclusive upper bound of the priority walk; while it is -1, before any freeCoinsInit,
	 * freeCoinsStartWithPriority(0) does nothing.
	 */
	int freeCoinsInitPriorityMaximum_;
	public MassAndroidActivity activity_;
	public MassFreeCoins(final MassAndroidActivity _activity) {
		activity_ = _activity;
		freeCoinsCreate();
	}
	
	public void freeCoinsCreate() {
		freeCoinsInitPriorityMaximum_ = -1;
		freeCoinsInitFlurryVideoAds_ = false;
		freeCoinsInitFlurryVideoAdsPriority_ = -1;
		
		freeCoinsInitAdColonyVideoAds_ = false;
		freeCoinsInitAdColonyVideoAdsPriority_ = -1;
		
		freeCoinsInitTapjoyOfferwall_ = false;
		freeCoinsInitTapjoyOfferwallPriority_ = -1;
		freeCoinsInitTapjoyFreeCoinsAmount_ = 0;
	}
	
	/**
	 * A Handler built without a Looper binds to the thread constructing this object, so both
	 * commands run there whatever thread posts them.
	 */
	protected final Handler handlerFreeCoins = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int command = msg.arg1;
			if (command == HANDLER_FREE_COINS_INIT) {
				final Bundle _bundle = msg.getData(); 
				final String _key = _bundle.getString("key");
				freeCoinsInit(_key);
			}
			else if (command == HANDLER_FREE_COINS_START) {
				freeCoinsStart();
			}
		}
	};
	
	/**
	 * Returns at once; the key travels in the message Bundle and freeCoinsInit runs later when the
	 * Handler processes it.
	 */
	public void androidFreeCoinsInit(final String key) {
	    // Create a bundle with the data
		Bundle _bundle = new Bundle();
	    _bundle.putString("key", key);
	    // Send a message to the Handler
		final Message msg = handlerFreeCoins.obtainMessage();
		msg.arg1 = HANDLER_FREE_COINS_INIT;
		msg.setData(_bundle);
		handlerFreeCoins.sendMessage(msg);
	}
	
	public void androidFreeCoinsStart() {
		// Send a message to the Handler
		final Message msg = handlerFreeCoins.obtainMessage();
		msg.arg1 = HANDLER_FREE_COINS_START;
		handlerFreeCoins.sendMessage(msg);
	}
	
	/**
	 * Example: key "TapjoyOfferwall,Foo,FlurryVideoAds" gives Tapjoy 0, Flurry 2, AdColony -1; an
	 * unknown entry still takes up an index, and a repeated name keeps its last index.
	 */
	public void freeCoinsInit(final String key) {
		freeCoinsInitFlurryVideoAdsPriority_ = -1;
		freeCoinsInitAdColonyVideoAdsPriority_ = -1;
		freeCoinsInitTapjoyOfferwallPriority_ = -1;
		MassAndroidActivity.MASS_LOG("freeCoinsInit key: " + key);
		final String[] configArray = key.split(",");
		for (int i = 0; i < configArray.length; i++) {
			if (configArray[i].equalsIgnoreCase("FlurryVideoAds")) {
				freeCoinsInitFlurryVideoAdsPriority_ = i;
			}
			else if (configArray[i].equalsIgnoreCase("AdColonyVideoAds")) {
				freeCoinsInitAdColonyVideoAdsPriority_ = i;
			}
			else if (configArray[i].equalsIgnoreCase("TapjoyOfferwall")) {
				freeCoinsInitTapjoyOfferwallPriority_ = i;
			}
		}
		// Stays 3 whatever the key holds, so a system at index 3 or later is never reached by the
		// start walk.
		freeCoinsInitPriorityMaximum_ = 3;
		
		// The init flags stay true across calls, so a later freeCoinsInit only re-ranks systems
		// and sets up just those not yet initialised.
		if (freeCoinsInitFlurryVideoAds_ == false &&
			freeCoinsInitFlurryVideoAdsPriority_ >= 0) {
			freeCoinsInitFlurryVideoAds();
		}
		if (freeCoinsInitAdColonyVideoAds_ == false &&
			freeCoinsInitAdColonyVideoAdsPriority_ >= 0) {
			freeCoinsInitAdColonyVideoAds();
		}
		if (freeCoinsInitTapjoyOfferwall_ == false &&
			freeCoinsInitTapjoyOfferwallPriority_ >= 0) {
			freeCoinsInitTapjoyOfferwall();
		}
	}
	
	public void freeCoinsStart() {
		MassAndroidActivity.MASS_LOG("freeCoinsStart");
		freeCoinsStartWithPriority(0);
	}
	
	// Starts the first initialised ad system whose priority is at or after the given one
	public void freeCoinsStartWithPriority(final int priority) {
		// Each step checks one priority and recurses with the next, so the walk ends at
		// freeCoinsInitPriorityMaximum_.
		if (priority < freeCoinsInitPriorityMaximum_) {
			if (freeCoinsInitFlurryVideoAds_ == true &&
				freeCoinsInitFlurryVideoAdsPriority_ == priority) {
				freeCoinsStartFlurryVideoAds();
			}
			else if (freeCoinsInitAdColonyVideoAds_ == true &&
					 freeCoinsInitAdColonyVideoAdsPriority_ == priority) {
				freeCoinsStartAdColonyVideoAds();
			}
			else if (freeCoinsInitTapjoyOfferwall_ == true &&
					 freeCoinsInitTapjoyOfferwallPriority_ == priority) {
				freeCoinsStartTapjoyOfferwall();
			}
			else {
				// No initialised system holds this priority, for example an index taken by an
				// unknown key entry, so the walk moves on.
				freeCoinsStartWithPriority(priority + 1);
			}
		}
	}

	//MassADCOLONY
	public void freeCoinsInitAdColonyVideoAds() {
		MassAndroidActivity.MASS_LOG("freeCoinsInitAdColonyVideoAds");
		freeCoinsInitAdColonyVideoAds_ = true;
		// Rewards then arrive in onAdColonyV4VCReward.
		AdColony.addV4VCListener(this);
	}
	
	public void freeCoinsStartAdColonyVideoAds() {
		MassAndroidActivity.MASS_LOG("freeCoinsStartAdColonyVideoAds");
		AdColonyV4VCAd _videoAd  = new AdColonyV4VCAd(MassAndroidActivity.adColonyZoneId_);
		// Setting this object as the ad listener makes onAdColonyAdAttemptFinished report the
		// outcome, which drives the fallback.
		_videoAd.withListener(this).show();
	}
	//MASSFLURRY
	public void freeCoinsInitFlurryVideoAds() {
		MassAndroidActivity.MASS_LOG("freeCoinsInitFlurryVideoAds");
		freeCoinsInitFlurryVideoAds_ = true;
		freeCoinsFlurryBanner_ = new FrameLayout(activity_);
		FlurryAds.setAdListener(this);
		// Both flags start false so that only a receive callback can mark an ad ready.
		freeCoinsInitFlurryVideoAdsStartAd_ = false;
		freeCoinsInitFlurryVideoAdsLoadedAd_ = false;
		// Fetches ahead so a later start can display without waiting; spaceDidReceiveAd reports
		// success.
		FlurryAds.fetchAd (activity_, "Coins", freeCoinsFlurryBanner_, FlurryAdSize.FULLSCREEN);
	}
	
	public void freeCoinsStartFlurryVideoAds() {
		MassAndroidActivity.MASS_LOG("freeCoinsStartFlurryVideoAds");
		freeCoinsInitFlurryVideoAdsStartAd_ = false;
		if (freeCoinsInitFlurryVideoAdsLoadedAd_ == true) {
			freeCoinsInitFlurryVideoAdsStartAd_ = true;
			MassAndroidActivity.MASS_LOG("freeCoinsFlurryStart 1");
			FlurryAds.displayAd(activity_, "Coins", freeCoinsFlurryBanner_ );
		}
		else {
			MassAndroidActivity.MASS_LOG("freeCoinsFlurryStart 2");
			// With no ad ready it requests one for next time and hands this start to the next rank
			// instead of waiting.
			FlurryAds.fetchAd (activity_, "Coins", freeCoinsFlurryBanner_, FlurryAdSize.FULLSCREEN);
			freeCoinsStartWithPriority(freeCoinsInitFlurryVideoAdsPriority_ + 1);
		}
	}

    /*
     Flurry
     */
    public void spaceDidReceiveAd(final String adSpaceName) {
        MassAndroidActivity.MASS_LOG("spaceDidReceiveAd: " + adSpaceName);
        freeCoinsInitFlurryVideoAdsLoadedAd_ = true;
        if (freeCoinsInitFlurryVideoAdsStartAd_ == true) {
			FlurryAds.displayAd(activity_, "Coins", freeCoinsFlurryBanner_ );
			// Clearing the loaded flag after display means the next start fetches again rather
			// than reusing the shown ad.
			freeCoinsInitFlurryVideoAdsLoadedAd_ = false;
        }
	}
    public void spaceDidFailToReceiveAd(final String adSpaceName) {
        MassAndroidActivity.MASS_LOG("spaceDidFailToReceiveAd: " + adSpaceName);
        // A failed fetch hands over to the next rank only while a display was requested.
        if (freeCoinsInitFlurryVideoAdsStartAd_ == true) {
			freeCoinsStartWithPriority(freeCoinsInitFlurryVideoAdsPriority_ + 1);
        }
	}
    public void onRenderFailed(final String adSpaceName) {
        MassAndroidActivity.MASS_LOG("onRenderFailed: " + adSpaceName);
	}
    public boolean shouldDisplayAd(final String adSpaceName, FlurryAdType type) {
        MassAndroidActivity.MASS_LOG("shouldDisplayAd: " + adSpaceName + " type: " + type);
        return true;
    }
    public void onAdClicked(final String adSpaceName) {
        MassAndroidActivity.MASS_LOG("onAdClicked: " + adSpaceName);
    }
    public void onAdOpened(final String adSpaceName) {
    	MassAndroidActivity.MASS_LOG("onAdOpened: " + adSpaceName);
    }
    public void onAdClosed(final String adSpaceName) {
    	MassAndroidActivity.MASS_LOG("onAdClosed: " + adSpaceName);
        freeCoinsInitFlurryVideoAdsLoadedAd_ = false;
		freeCoinsInitFlurryVideoAdsStartAd_ = false;
		// Resets both flags and fetches again, so the next start can display straight away once an
		// ad arrives.
		FlurryAds.fetchAd (activity_, "Coins", freeCoinsFlurryBanner_, FlurryAdSize.FULLSCREEN);
	}
    public void onApplicationExit(final String adSpaceName) {
    	MassAndroidActivity.MASS_LOG("onApplicationExit: " + adSpaceName);
	}
    public void onVideoCompleted(final String adSpaceName) {
    	MassAndroidActivity.MASS_LOG("onVideoCompleted: " + adSpaceName);
    	// The only credit from Flurry, sent as -1 when a video completes.
    	activity_.mGLView.nativeAddFreeCoins(-1);
    }
    
    //ADCOLONY
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
    	MassAndroidActivity.MASS_LOG("onAdColonyVideoFinished freeCoinsInitAdColonyVideoAdsStartAd_");
        // An unfilled or unshown AdColony ad hands over to the next rank; a shown ad stops the
        // walk here.
        if (ad.noFill() || ad.notShown()) {
			MassAndroidActivity.MASS_LOG("freeCoinsStartAdColonyVideoAds 2");
        	freeCoinsStartWithPriority(freeCoinsInitAdColonyVideoAdsPriority_ + 1);
        }
    }
    public void onAdColonyAdStarted(AdColonyAd ad) {
    	MassAndroidActivity.MASS_LOG("onAdColonyVideoStarted");
    }
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
    	MassAndroidActivity.MASS_LOG(
              "onV4VCResult success:" + reward.success() +
              " name: " + reward.name() +
              " amount: " + reward.amount());
        // Coins are added only for a successful reward with a positive amount.
        if (reward.success() == true) {
        	int _amount = reward.amount(); 
        	if (_amount > 0) {
            	activity_.mGLView.nativeAddFreeCoins(_amount);
        	}
        }
    }
	//MassTAPJOY
	public void freeCoinsInitTapjoyOfferwall() {
		MassAndroidActivity.MASS_LOG("freeCoinsInitTapjoyOfferwall");
		freeCoinsInitTapjoyOfferwall_ = true;
        freeCoinsTapjoyOfferwallAmount_ = 0;
        freeCoinsTapjoyOfferwallStarted_ = false;
	}
	
	public void freeCoinsStartTapjoyOfferwall() {
		MassAndroidActivity.MASS_LOG("freeCoinsStartTapjoyOfferwall");
		// With no Tapjoy instance nothing is shown and the walk does not go on to another rank.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			freeCoinsTapjoyOfferwallStarted_ = true;
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}
    /*
     Tapjoy
     */
    public void getTapjoyPoints(){
    	// Queries only after the offer wall was shown, Tapjoy was initialised and the key still
    	// lists it. The chain is getTapPoints, then getUpdatePoints, which spends the whole
    	// balance, then getSpendPointsResponse, which credits it.
    	if (freeCoinsTapjoyOfferwallStarted_ == true) {
	    	if (freeCoinsInitTapjoyOfferwall_ == true) {
		    	if (freeCoinsInitTapjoyOfferwallPriority_ >= 0) {
		    		MassAndroidActivity.MASS_LOG("getTapjoyPoints");
		    		freeCoinsTapjoyOfferwallStarted_ = false;
		    		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
		    			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		    		}
		    	}
	    	}
    	}
    }
    
    public void getSpendPointsResponse(String currencyName, int pointTotal){  
        MassAndroidActivity.MASS_LOG("getSpendPointsResponse freeCoinsTapjoyOfferwallAmount_:" + freeCoinsTapjoyOfferwallAmount_ + " arg0: " + currencyName);  
        if (freeCoinsTapjoyOfferwallAmount_ > 0) {
        	// Credits the total read in getUpdatePoints, not pointTotal, which comes from the
        	// spend reply.
        	activity_.mGLView.nativeAddFreeCoins(freeCoinsTapjoyOfferwallAmount_);
        }
    }
     
    public void getSpendPointsResponseFailed(String error){
        MassAndroidActivity.MASS_LOG("getSpendPointsResponseFailed arg0: " + error);
        freeCoinsTapjoyOfferwallAmount_ = 0;
    }
    
    public void getUpdatePoints(String currencyName, int pointTotal){
    	// Example: a balance of 40 is stored, all 40 are spent, and 40 are credited when the spend
    	// reply comes back; a balance of 0 spends and credits nothing.
    	freeCoinsTapjoyOfferwallAmount_ = pointTotal;
        MassAndroidActivity.MASS_LOG("getUpdatePoints: " + freeCoinsTapjoyOfferwallAmount_ + " arg0: " + currencyName);
        if (freeCoinsTapjoyOfferwallAmount_ > 0) {
        	if (TapjoyConnect.getTapjoyConnectInstance() != null) {
        		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(freeCoinsTapjoyOfferwallAmount_, this);
        	}
        }
    }
    
    public void getUpdatePointsFailed(String error){
    	MassAndroidActivity.MASS_LOG("getUpdatePointsFailed arg0: " + error);
        freeCoinsTapjoyOfferwallAmount_ = 0;
    }
}
