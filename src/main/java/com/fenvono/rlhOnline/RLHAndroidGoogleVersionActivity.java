/*
 * Sets up the launcher after the framework's onCreate: its directories, partner keys, the
 * accelerometer, and the ad and free-coin systems. It then starts Tapjoy, AdColony, the billing
 * binding and push registration. Buying shares the framework's purchase fields across two steps:
 * sendAndroidStoreRequest turns purchaseProductId_ into a table index and opens the store's buy
 * intent, and purchaseConsumeThread later consumes purchaseProductToken_ and tells the engine
 * whether the purchase closed or failed. inAppService_ is set only while the billing service is
 * connected, so a store call made before that throws and ends in its catch.
 */
package com.fenvono.rlhOnline;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.fenvono.framework.MassAndroidActivity;
import com.fenvono.framework.MassFreeCoins;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The game's launcher for Google Play: sets up the framework's services, buys through Google Play
 * billing v3 and registers for push notifications with GCM.
 */
public class RLHAndroidGoogleVersionActivity extends MassAndroidActivity
{
  static final int BILLING_API_VERSION = 3;

  IInAppBillingService inAppService_           = null;
  ServiceConnection    inAppServiceConnection_ = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // assetsDirectory is joined to file names directly, so it ends with a separator
    assetsDirectory = new File( getExternalFilesDir(null), "gameData" ).getAbsolutePath() + File.separator;
    // Internal storage also ends with a separator, for the same reason as assetsDirectory.
    dataDirectory   = getFilesDir().getAbsolutePath() + File.separator;

    isFlurryActive_           = true;
    flurryKey_                = "YOUR_FLURRY_KEY";
    isTapjoyActive_           = true;
    tapjoyAppId_              = "YOUR_TAPJOY_APP_ID";
    tapjoySecretKey_          = "YOUR_TAPJOY_SECRET_KEY";
    isAdColonyActive_         = true;
    adColonyAppId_            = "YOUR_ADCOLONY_APP_ID";
    adColonyZoneId_           = "YOUR_ADCOLONY_ZONE_ID";
    // registerPushNotification reads these two fields, so they must be set before it runs at the
    // end of onCreate.
    isPushNotificationActive_ = true;
    pushNotificationSenderId_ = "YOUR_GCM_SENDER_ID";

    isAccelerometerActive_ = true;
    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    // getDefaultSensor returns null on a device without an accelerometer.
    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    massAdSystem_  = new MassAdSystemFinal(this);
    massFreeCoins_ = new MassFreeCoins(this);

    initTapjoy();
    initAdColony();
    initInAppService();
    registerPushNotification();
  }

  // No cloud data in this version
  public void androidSynchronizeCloudData()
  {
  }

  public void androidUpdateCloudData( int outEnergy, int outCycles, int outPascals, int outSparks, int outHearts, int outGears, int outGems, int inGems, int revision, int error )
  {
  }

  /**
   * The connection callbacks come later, on the main thread, so inAppService_ stays null until the
   * billing service is bound and is set back to null if it disconnects.
   */
  public void initInAppService()
  {
    inAppServiceConnection_ = new ServiceConnection()
    {
      public void onServiceConnected(ComponentName name, IBinder service)
      {
        inAppService_ = IInAppBillingService.Stub.asInterface(service);
      }

      public void onServiceDisconnected(ComponentName name)
      {
        inAppService_ = null;
      }
    };

    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // bindService rejects implicit service intents, so the intent is pinned to the store's
    // package.
    serviceIntent.setPackage("com.android.vending");
    if( !bindService(serviceIntent, inAppServiceConnection_, Context.BIND_AUTO_CREATE) )
    {
      // Dropping the connection on a failed bind keeps destroyInAppService from unbinding it;
      // unbindService throws for a connection that was never registered.
      inAppServiceConnection_ = null;
    }
  }

  /**
   * A second call finds the connection null and only clears inAppService_.
   */
  public void destroyInAppService()
  {
    if( inAppServiceConnection_ != null )
    {
      unbindService(inAppServiceConnection_);
      inAppServiceConnection_ = null;
    }
    inAppService_ = null;
  }

  /**
   * Starts the store's buy flow; its result comes back to onActivityResult with request code 1001.
   */
  public void sendAndroidStoreRequest()
  {
    // One index addresses both STORE_PRODUCT_ID and STORE_PRODUCT_ANDROID_MARKET_ID, so a match
    // gives the game's product number and its Play product id together.
    for( int i = 0; i < STORE_PRODUCT_NUMBER; i++ )
    {
      if( purchaseProductId_.equals(STORE_PRODUCT_ID[i]) )
      {
        purchaseProductNumber_    = i;
        purchaseProductAndroidId_ = STORE_PRODUCT_ANDROID_MARKET_ID[i];
        break;
      }
    }

    try
    {
      // A negative product number skips the store and goes straight to informOfFailedPurchase
      // below.
      if( purchaseProductNumber_ >= 0 )
      {
        Bundle buyIntentBundle = inAppService_.getBuyIntent( BILLING_API_VERSION, getPackageName(), purchaseProductAndroidId_, "inapp", purchaseProductDeveloperPayload_ );
        // Billing v3 returns 0 for success; any other code falls through to the failure report.
        if( buyIntentBundle.getInt("RESPONSE_CODE") == 0 )
        {
          PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
          startIntentSenderForResult( pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0 );
          // The return skips the failure report. Any exception, including one from a null
          // inAppService_, is logged and reported as a failed purchase.
          return;
        }
      }
    }
    catch(Exception e)
    {
      MASS_LOG("sendAndroidStoreRequest error " + e.toString());
    }
    informOfFailedPurchase();
  }

  /**
   * Consumes the bought token so the product can be bought again: a 0 response closes the
   * purchase, and any other code or an exception reports it as failed. consumePurchase is a
   * blocking binder call.
   */
  public void purchaseConsumeThread()
  {
    try
    {
      if( inAppService_.consumePurchase( BILLING_API_VERSION, getPackageName(), purchaseProductToken_ ) == 0 )
      {
        closePurchase();
        return;
      }
    }
    catch(Exception e)
    {
      MASS_LOG("purchaseConsumeThread error " + e.toString());
    }
    informOfFailedPurchase();
  }

  /**
   * Asks the store for the products whose price is still empty and fills their STORE_PRODUCT_PRICE.
   */
  public void getInAppProductsDataThread()
  {
    ArrayList<String> skuList = new ArrayList<String>();
    // Only products whose price is still empty are queried, so repeated calls ask just for the
    // missing ones. For example, with prices known for two of five products, three ids are sent.
    for( int i = 0; i < STORE_PRODUCT_NUMBER; i++ )
    {
      if( STORE_PRODUCT_PRICE[i].length() == 0 )
      {
        skuList.add( STORE_PRODUCT_ANDROID_MARKET_ID[i] );
      }
    }
    Bundle querySkus = new Bundle();
    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

    try
    {
      Bundle skuDetails = inAppService_.getSkuDetails( BILLING_API_VERSION, getPackageName(), "inapp", querySkus );
      if( skuDetails.getInt("RESPONSE_CODE") == 0 )
      {
        for( String details : skuDetails.getStringArrayList("DETAILS_LIST") )
        {
          JSONObject jo = new JSONObject(details);
          String productId = jo.getString("productId");
          for( int i = 0; i < STORE_PRODUCT_NUMBER; i++ )
          {
            if( productId.equals(STORE_PRODUCT_ANDROID_MARKET_ID[i]) )
            {
              // The store's price string is already formatted with its currency and is kept as
              // given.
              STORE_PRODUCT_PRICE[i] = jo.getString("price");
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      // Prices stored before the failure stay, and the rest stay empty, so they are queried again
      // on the next call.
      MASS_LOG("getInAppProductsDataThread error " + e.toString());
    }
  }

  /**
   * GCM's register blocks until it answers, so it runs on its own thread; the engine reads the id
   * from pushNotificationToken_.
   */
  public void registerPushNotification()
  {
    if( isPushNotificationActive_ )
    {
      final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Written from the background thread; if register throws, the token keeps its previous
            // value.
            pushNotificationToken_ = gcm.register(pushNotificationSenderId_);
          }
          catch(Exception e)
          {
            MASS_LOG("registerPushNotification error " + e.toString());
          }
        }
      }).start();
    }
  }
}
