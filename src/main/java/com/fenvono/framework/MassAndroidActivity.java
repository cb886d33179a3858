/*
 * Hosts the native game's OpenGL view and connects it to Android: the activity lifecycle, the
 * accelerometer, pop-up dialogs, copying asset files, in-app purchases, Facebook, analytics and ad
 * services, and a text-entry overlay. Most calls from the game only store their arguments in
 * fields and post a Message whose arg1 is one of the HANDLER_ ids. The handler then does the UI
 * work on the thread that built the activity. Purchases run in order: androidPurchaseProduct, the
 * payment message, the subclass's sendAndroidStoreRequest, onActivityResult with request code
 * 1001, and then a consume or closePurchase. Each outcome is reported through mGLView. Static
 * fields hold configuration that must be filled in before the features that read them run.
 */
package com.fenvono.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.fenvono.rlhOnline.R;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the cloud-data and in-app billing hooks declared first. Everything else is
 * shared here. It also listens for sensor events, so the accelerometer can be registered with this
 * instance directly in onResume.
 */
public abstract class MassAndroidActivity
    extends Activity
    implements SensorEventListener
{
  // Abstract functions to implement
  public abstract void androidSynchronizeCloudData();
  /**
   * The subclass implements this. No code in this class calls it.
   */
  public abstract void androidUpdateCloudData( int outEnergy, int outCycles, int outPascals, int outSparks, int outHearts, int outGears, int outGems, int inGems, int revision, int error );

  /**
   * The billing hooks run at fixed points. destroyInAppService runs from onDestroy,
   * getInAppProductsDataThread and purchaseConsumeThread run from the handler, and
   * sendAndroidStoreRequest runs when the store-payment message is handled.
   */
  public abstract void initInAppService();
  public abstract void destroyInAppService();
  public abstract void registerPushNotification();
  public abstract void getInAppProductsDataThread();
  public abstract void purchaseConsumeThread();
  public abstract void sendAndroidStoreRequest();

  /**
   * Chooses the path after a successful store purchase. MANAGED products are sent through
   * purchaseConsume, and UNMANAGED ones go straight to closePurchase.
   */
  public static enum Managed {MANAGED, UNMANAGED};

  //////////////////////////////////////////////////
  // Debug log
  public static final boolean isDebugActive_                          = false; // WARNING: CHECK THIS VALUE BEFORE SEND TO MARKET

  /**
   * The body is empty, so every log call in this class does nothing. Callers still build the
   * argument string before the call.
   */
  public static final void MASS_LOG(String _logText) { }
  /**
   * Forwards only when isDebugActive_ is true. With the current false value it is also a no-op.
   */
  public static final void MASS_LOG (String _logText,int _debugMode) { if( isDebugActive_ ) { MASS_LOG(_logText); } }
  // Loading screen (handler to show/hide loading screen)
  public static final int HANDLER_SHOW_LOADING_INDICATOR              = 0;
  public static final int HANDLER_HIDE_LOADING_INDICATOR              = 1;
  // Starts payment (handler to call to payment Android Market API)
  public static final int HANDLER_SHOW_PAYMENT_DIALOG                 = 2;
  public static final int HANDLER_SHOW_PAYPAL_PAYMENT_DIALOG          = 3;  // Starts payment (handler to call to payment PayPal API)
  // Prepares ads (handler to prepare advertise libraries)
  public static final int HANDLER_INIT_TAPJOY                         = 4;  // Prepares TapJoy ads and actions
  public static final int HANDLER_OPEN_FEINT_DASHBOARD_OPEN           = 5;  // Opens OpenFeint social dashboard
  public static final int HANDLER_SHOW_GREYSTRIPE_AD                  = 6;  // Opens GreyStripe ad
  public static final int HANDLER_INIT_OPENFEINT                      = 7;  // Prepares OpenFeint social dashboard
  public static final int HANDLER_INIT_GREYSTRIPE                     = 8;  // Prepares GreyStripe ads
  // Alert dialog (handler to show native alert dialog)
  public static final int HANDLER_SHOW_ALERT_DIALOG                   = 9;  // Shows an alert dialog
  // PayPal payment
  public static final int HANDLER_PAYPAL_LOAD_LIBRARY                 = 10; // HANLDER for prepares PayPal payments library
  public static final int HANDLER_LOAD_RESOURCES_FIRST_TIME           = 11; // HANLDER for to show first time load screen
  public static final int HANDLER_LOAD_RESOURCES_CREATE_DIRECTORY_ERROR = 12; // HANLDER for to show error while creating file directory
  public static final int HANDLER_LOAD_RESOURCES_COPY_FILE_ERROR      = 13; // HANLDER for to show error while copying files
  // TapJoy
  public static final int HANDLER_SHOW_TAPJOY_FEATURED_APP            = 14; // Open TapJoy ad quote
  public static final int HANDLER_SHOW_TAPJOY_FEATURED_APP_CUSTOM_VIEW= 15; // Open TapJoy ad quote
  // Interstitial Ads
  public static final int HANDLER_SHOW_INTERSTITIAL_AD                = 16; // Open the ad
  // Ansdroid store (pay using Android Market)
  public static final int HANDLER_SHOW_ANDROID_STORE_PAYMENT_DIALOG   = 17; // Starts payment for Android Market and loads store
  public static final int HANDLER_ANDROID_KEYBOARD_SHOW               = 18; // Shows software keyboard
  public static final int HANDLER_ANDROID_KEYBOARD_HIDE               = 19; // Hides software keyboard
  public static final int HANDLER_ANDROID_KEYBOARD_SET_BOUNDS         = 20; // Sets software keyboard bounds
  public static final int HANDLER_ANDROID_KEYBOARD_SET_TEXT           = 21; // Sets software keyboard text
  // Facebook
  public static final int HANDLER_ANDROID_FACEBOOK_GET_PROFILE_THREAD      = 22; // Gets Facebook profile data
  public static final int HANDLER_ANDROID_FACEBOOK_POST_MESSAGE_ON_WALL    = 23; // Post message on wall
  public static final int HANDLER_GET_IN_APP_PRODUCTS_DATA_THREAD     = 24; // Gets in app products data
  public static final int HANDLER_IN_APP_PURCHASE_CONSUME             = 25; // In app purchase consume

  // Log manager
  public static final int LOG_ERROR                                = 0;  // Error leve
  public static final int LOG_WARNING                             = 10; // Warning level

  // Resources versions
  public static final int RESOURCES_VERSION_SD_ONLY               = 0;  // SD resaurces only
  public static final int RESOURCES_VERSION_HD_ONLY               = 10; // HD resaurces only
  //////////////////////////////////////////////////
  ///////// Configuration
  //////////////////////////////////////////////////
  // Platform
  public static       String  osType_                          = "Android";

  // Loader
  public static       boolean useDownloader_                    = false;
  public static       String  appName                          = "";
  /**
   * Filenames are appended to this path with no separator, so it must end with one for the copied
   * files to land inside the directory.
   */
  public static       String  assetsDirectory                  = "";
  public static       String  dataDirectory                    = "";

  public static       String  FILE_CONFIG_URL                  = "";
  public static       String  CONFIG_VERSION                   = "";
  public static       String  DATA_PATH                        = "";

  // User agent
  public static       String  USER_AGENT                       = "";

  // Android store (before send to Android Store this data from C++)
  public static       int     STORE_PRODUCT_NUMBER                     = 0;
  public static       String  []STORE_PRODUCT_ID                       = new String[0];
  public static       String  []STORE_PRODUCT_NAME                     = new String[0];
  public static       float   []STORE_PRODUCT_COST                     = new float[0];
  public static       String  []STORE_PRODUCT_PRICE                    = new String[0];
  public static       String  []STORE_PRODUCT_TITLE                    = new String[0];
  public static       String  []STORE_PRODUCT_DESCRIPTION              = new String[0];
  public static       String  []STORE_PRODUCT_ANDROID_MARKET_ID        = new String[0];
  public static       Managed []STORE_PRODUCT_ANDROID_MARKET_MANAGED_TYPE  = new Managed[0];

 // Accelerometer
  protected static SensorManager mSensorManager                       = null;
  protected static Sensor        mAccelerometer                       = null;
  protected static boolean       isAccelerometerActive_               = false;

  // Flurry (profiles and extra-data)
  public static              boolean isFlurryActive_                      = false;
  public static              String  flurryKey_                           = "";

  // TapJoy (ads, coins, extra-data)
  public static              boolean isTapjoyActive_                      = false;
  public static              String  tapjoyAppId_                         = "";
  public static              String  tapjoySecretKey_                     = "";

  // Push notifications
  public static              boolean isPushNotificationActive_            = false;
  public static              String  pushNotificationSenderId_            = "";
  public static              String  pushNotificationToken_               = "";

  // AdColony (video free coins)
  public static              boolean isAdColonyActive_                    = false;
  public static              String  adColonyAppVersion_                  = "1.0";
  public static              String  adColonyAppId_                       = "";
  public static              String  adColonyZoneId_                      = "";

  // Resources
  public static              int     resourcesVersion_                    = RESOURCES_VERSION_SD_ONLY;

  // Google Play Downloader library (expansion and patch file downloader)
  public static              boolean googlePlayDownloaderUse_             = false;
  public static              int     googlePlayDownloaderMainVersion_     = 0;
  public static long    googlePlayDownloaderMainFileSize_                = 0;
  public static              String  googlePlayDownloaderMainFilePath_    = "";



  /**
   * Created on the first onResume and set to null in onDestroy. Many methods call it without a
   * null check, so they must not run before the first onResume or after onDestroy.
   */
  protected MassGLSurfaceView mGLView;
  /**
   * Together these fields describe a single purchase in progress. androidPurchaseProduct resets
   * them, and onActivityResult fills in the receipt fields. onActivityResult uses
   * purchaseProductNumber_ as an index into the managed-type table, so it must name a valid slot
   * by then. Otherwise the lookup throws and the catch block reports a failed purchase.
   */
  public    int  purchaseProductNumber_          = -1;
  public    String purchaseProductId_            =  "";
  public    String purchaseProductAndroidId_     =  "";
  public    String purchaseProductDeveloperPayload_ =  "";
  public    String purchaseProductToken_        =  "";
  public    String purchaseProductReceipt_       =  "";
  public    String purchaseProductSignature_     =  "";
  public    boolean isPaused_                    = true;
  public    boolean isFocused_                   = false;
  public    boolean isXperiaPlay_                = false;

  /**
   * Set by the show-loading message and dismissed by several other messages. The reference is kept
   * after dismiss.
   */
  protected ProgressDialog   loadingIndicator_     = null;

  /**
   * Loads the native library when the class is initialised, before any instance exists. If the
   * library is missing, initialising the class throws.
   */
  static
  {
    System.loadLibrary("massandroid");
  }

  /**
   * Set when a resource copy fails and a restart was asked for. onDestroy then empties
   * assetsDirectory so the next launch copies everything again.
   */
  protected boolean clearSdCache_                   = false;
  /**
   * This class never assigns these two fields. Every use checks them for null, so with null fields
   * the ad and free-coin calls do nothing.
   */
  protected MassAdSystem   massAdSystem_            = null;
  protected MassFreeCoins  massFreeCoins_           = null;

  /**
   * Passed as the first argument of nativeReceiveFacebookData and nativeReceiveFacebookError so
   * the game can tell which request answered. This class uses only the login and profile ids.
   */
  public static final int FACEBOOK_CONNECTION_GET_PROFILE_DATA_ID = 110;
  public static final int FACEBOOK_CONNECTION_LOGIN_ID            = 100;
  public static final int FACEBOOK_CONNECTION_LOGOUT_ID           = 130;
  public static final int FACEBOOK_CONNECTION_START_DIALOG_ID     = 120;

  /**
   * Built in a field initialiser, so it binds to the looper of the thread that constructs the
   * activity, which is the main thread when Android creates it. All UI work the game asks for runs
   * here, in posting order.
   */
  protected final Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      // Only arg1 carries the command. Any data the command needs is read from fields when the
      // message is handled, not when it is posted.
      int messageId = msg.arg1;
      if(messageId == HANDLER_SHOW_LOADING_INDICATOR)
      {
        try
        {

          // Shows an indeterminate spinner that cannot be cancelled. Any exception is swallowed,
          // so a failed show leaves loadingIndicator_ unchanged.
          loadingIndicator_ = ProgressDialog.show( MassAndroidActivity.this, "", "Loading...", true );
        }
        catch(Exception e)
        {

        }
      }
      else if(messageId == HANDLER_HIDE_LOADING_INDICATOR)
      {
        try
        {
          if( loadingIndicator_ != null )
          {
            loadingIndicator_.dismiss();
          }
        }
        catch(Exception e)
        {
        }
      }
      else if(messageId == HANDLER_SHOW_PAYMENT_DIALOG)
      {
        try
        {
          if( loadingIndicator_ != null )
          {
            loadingIndicator_.dismiss();
          }
        }
        catch(Exception e)
        {
        }
        // This posts a second message rather than calling the store at once.
        // sendAndroidStoreRequest therefore runs on a later pass of the queue.
        purchaseProductAndroidStore();
      }
      else if(messageId == HANDLER_SHOW_ALERT_DIALOG)
      {
        // The pop-up fields are read now, not when androidStartPopUp ran. If two pop-ups are
        // posted before the first is handled, both dialogs show the second one's values.
        AlertDialog dialog = new AlertDialog.Builder(MassAndroidActivity.this).create();
        dialog.setTitle(popUpTitle_);
        dialog.setMessage(popUpMessage_);
        // Button results reach the game through popUpButton. Neutral sends 1, positive sends 0 and
        // negative sends -1. Only buttons whose flag is set are added.
        if(popUpIsOkSecond_)
        {
          dialog.setButton(DialogInterface.BUTTON_NEUTRAL, popUpOkSecondText_, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alert, int which)
            {
              // popUpId_ is read at click time. A pop-up started while this one is open changes
              // which id this button reports.
              mGLView.popUpButton(popUpId_, 1);
            }
          });
        }
        if(popUpIsOk_)
        {
          dialog.setButton(DialogInterface.BUTTON_POSITIVE, popUpOkText_, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              mGLView.popUpButton(popUpId_, 0);
            }
          });
        }
        if(popUpIsCancel_)
        {
          dialog.setButton(DialogInterface.BUTTON_NEGATIVE, popUpCancelText_, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              mGLView.popUpButton(popUpId_, -1);
            }
          });
        }

        dialog.show();
      }
      else if(messageId == HANDLER_LOAD_RESOURCES_FIRST_TIME)
      {
        // This dialog's OK button does nothing. The GL view is paused after the dialog is shown
        // and is not resumed here, so only a later lifecycle resume restarts rendering.
        if( MassAndroidActivity.this.loadingIndicator_ != null )
        {
          MassAndroidActivity.this.loadingIndicator_.dismiss();
        }
       AlertDialog dialog = new AlertDialog.Builder(MassAndroidActivity.this).create();
       dialog.setTitle(R.string.load_resources_first_time_title);
       dialog.setMessage(MassAndroidActivity.this.getString(R.string.load_resources_first_time_message));

       dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            }
          });

       dialog.show();
       if( MassAndroidActivity.this.mGLView != null )
       {
         MassAndroidActivity.this.mGLView.onPause();
       }
      }
      else if(messageId == HANDLER_LOAD_RESOURCES_CREATE_DIRECTORY_ERROR)
      {
        if( MassAndroidActivity.this.loadingIndicator_ != null )
        {
          MassAndroidActivity.this.loadingIndicator_.dismiss();
        }
        
       AlertDialog dialog = new AlertDialog.Builder(MassAndroidActivity.this).create();
       dialog.setTitle(R.string.load_resources_create_directory_error_title);
       String appMessage;
       // MEDIA_SHARED means the external storage is currently shared over USB, which is why the
       // message asks the user to unplug the cable.
       String state = Environment.getExternalStorageState();
       if( Environment.MEDIA_SHARED.equals(state) )
       {
         appMessage = MassAndroidActivity.this.getString(R.string.load_resources_create_directory_error_message) + " Please unplug the USB cable.";
       }
       else
       {
         appMessage = MassAndroidActivity.this.getString(R.string.load_resources_create_directory_error_message);
       }
       dialog.setMessage(appMessage);

       dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              // Closing this error dialog ends the activity, because the game cannot go on without
              // its files.
              MassAndroidActivity.this.finish();
            }
          });

       dialog.show();
       if( MassAndroidActivity.this.mGLView != null )
       {
         MassAndroidActivity.this.mGLView.onPause();
       }
      }
      else if(messageId == HANDLER_LOAD_RESOURCES_COPY_FILE_ERROR)
      {
      if( MassAndroidActivity.this.loadingIndicator_ != null )
      {
        MassAndroidActivity.this.loadingIndicator_.dismiss();
      }
        
       AlertDialog dialog = new AlertDialog.Builder(MassAndroidActivity.this).create();
       dialog.setTitle(R.string.load_resources_copy_file_error_title);
       dialog.setMessage(MassAndroidActivity.this.getString(R.string.load_resources_copy_file_error_message));

       dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              MassAndroidActivity.this.finish();
            }
          });

       dialog.show();
       if( MassAndroidActivity.this.mGLView != null )
       {
         MassAndroidActivity.this.mGLView.onPause();
       }
      }
      else if(messageId == HANDLER_SHOW_ANDROID_STORE_PAYMENT_DIALOG)
      {
        if( loadingIndicator_ != null )
        {
          loadingIndicator_.dismiss();
        }
        // The subclass sends the actual store request. The spinner is dismissed first so it does
        // not cover the store screen.
        sendAndroidStoreRequest();
      }
      else if(messageId == HANDLER_ANDROID_KEYBOARD_SHOW)
      {
        // The four keyboard branches assume editText_ exists, and it is created on the first
        // onResume. The layout and text values were stored on the calling thread before posting.
        editText_.showEditText();
      }
      else if(messageId == HANDLER_ANDROID_KEYBOARD_HIDE)
      {
        editText_.hideEditText();
      }
      else if(messageId == HANDLER_ANDROID_KEYBOARD_SET_BOUNDS)
      {
        editText_.setBoundsEditText();
      }
      else if(messageId == HANDLER_ANDROID_KEYBOARD_SET_TEXT)
      {
        editText_.setText();
      }
      else if(messageId == HANDLER_ANDROID_FACEBOOK_GET_PROFILE_THREAD)
      {
        // The Facebook and billing work posted from other threads runs on this thread, in queue
        // order.
        MassAndroidActivity.this.androidFacebookGetProfile();
      }
      else if(messageId == HANDLER_ANDROID_FACEBOOK_POST_MESSAGE_ON_WALL)
      {
        MassAndroidActivity.this.androidFacebookPostMessageOnWall();
      }
      else if(messageId == HANDLER_GET_IN_APP_PRODUCTS_DATA_THREAD)
      {
        MassAndroidActivity.this.getInAppProductsDataThread();
      }
      else if(messageId == HANDLER_IN_APP_PURCHASE_CONSUME)
      {
        MassAndroidActivity.this.purchaseConsumeThread();
      }
    }
  };

  /**
   * Does nothing unless AdColony is enabled. It is paired with resumeAdColony through onPause and
   * onResume.
   */
  public void pauseAdColony()
  {
    if( isAdColonyActive_ )
    {
      AdColony.pause();
    }
  }

  public void resumeAdColony()
  {
    if( isAdColonyActive_ )
    {
      AdColony.resume(this);
    }
  }

  /**
   * Refreshes the Tapjoy point balance on every resume, so points earned while the app was in the
   * background show up.
   */
  public void resumeTapjoy()
  {
    if( isTapjoyActive_ )
    {
      if( massFreeCoins_ != null )
      {
        massFreeCoins_.getTapjoyPoints();
      }
    }
  }

  /**
   * Gated on isAdColonyActive_. Nothing in this class calls it, so the subclass must, before pause
   * and resume have a configured AdColony to act on.
   */
  public void initAdColony()
  {
    if( isAdColonyActive_ )
    {
      AdColony.configure( this, adColonyAppVersion_, adColonyAppId_, adColonyZoneId_ );
    }
  }

  public void initTapjoy()
  {
    if( isTapjoyActive_ )
    {
      TapjoyConnect.requestTapjoyConnect( this, tapjoyAppId_, tapjoySecretKey_ );
    }
  }

  /**
   * Reports a completed Tapjoy action, but only when Tapjoy is enabled and a connection instance
   * already exists. Otherwise the key is dropped.
   */
  public void androidTapjoyActionComplete( String _key )
  {
    if( isTapjoyActive_ )
    {
      if( TapjoyConnect.getTapjoyConnectInstance() != null )
      {
        TapjoyConnect.getTapjoyConnectInstance().actionComplete( _key );
      }
    }
  }

  public void androidShowInterstitialAd( String _adId )
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_SHOW_INTERSTITIAL_AD;
    handler.sendMessage(message);
  }

  /**
   * Copies without the restart option, so a failed copy finishes nothing and leaves the file
   * missing.
   */
  public void androidCheckResourceFile( String filename )
  {
    androidCheckResourceFile( filename, false );
  }

  /**
   * Returns true only for a file that exists and has at least one byte. This is the same test the
   * copy path uses to decide that a file is already in place.
   */
  public boolean androidCheckResource( String filename )
  {
    File outputResource = null;

    try
    {
      outputResource = new File( assetsDirectory + filename );
    }
    catch(Exception e)
    {
    }

    if( outputResource != null )
    {
      if( outputResource.exists() && (outputResource.length() > 0) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Makes sure assetsDirectory+filename exists by copying it from the APK assets under gameData/.
   * The source may be a single file or numbered parts that are joined together. With _restartGame
   * set, a directory or copy failure sets clearSdCache_ and finishes the activity so the next
   * start begins from an empty cache. Without it, failures leave the file missing and nothing else
   * happens.
   */
  public void androidCheckResourceFile( String filename, boolean _restartGame  )
  {
    if( !useDownloader_ )
    {
      File outputResource = null;
      File mDataDir;
      boolean isDirectoryError = false;
      boolean isFileError      = false;
      try
      {
        mDataDir = new File( assetsDirectory );
      }
      catch(Exception e)
      {
        mDataDir         = null;
        isDirectoryError = true;
      }


      if( mDataDir == null )
      {
        if( _restartGame ) 
        {
          clearSdCache_ = true;
          this.finish();
        }
      }
      else
      {
        // Both calls are made, and success is judged only by checking existence again. A directory
        // failure does not stop the copy attempt below, which then fails while opening the output
        // and is caught.
        if( !mDataDir.exists( ) )
        {
          mDataDir.mkdirs();
          mDataDir.mkdir();
          if( !mDataDir.exists( ) )
          {
            isDirectoryError = true;
          }
        }
        
        try
        {
          outputResource = new File( assetsDirectory + filename );
        }
        catch(Exception e)
        {
          outputResource = null;
        }

        if( outputResource == null )
        {
          MASS_LOG("File null");

          if( _restartGame ) 
          {
            clearSdCache_ = true;
            this.finish();
          }
        }
       else
        {
          // A zero-length file counts as missing and is copied again. A copy that fails partway
          // is deleted, so it counts as missing too.
          if( !outputResource.exists() || (outputResource.length() <= 0) )
          {
            // A part named filename.001 is looked for first, and only if it is missing is the
            // plain filename opened. If both are missing, isFileError is set and nothing is
            // written.
            AssetManager assetManager = this.getAssets();
            InputStream in;
            OutputStream out = null;
            boolean     splittedFile_ = false;
            try
            {
              // The flag is set before the open so it stays true only when part .001 opened. The
              // catch resets it before trying the plain name.
              splittedFile_ = true;
              in = assetManager.open("gameData/" + filename + ".001");
            }
            catch(Exception e)
            {
              try
              {
                splittedFile_ = false;
                in = assetManager.open("gameData/" + filename );
              }
              catch(Exception e2)
              {
                // WARNING: Error copying file
                isFileError = true;
                in  = null;
              }
            }

            if( in != null )
            {
              try
              {
                // The output is opened once, and every part is appended to it in number order.
                // This is how the split parts are joined back into one file.
                out = new FileOutputStream( assetsDirectory + filename );
                copyFile(in, out);
                in.close();
                if( splittedFile_ )
                {
                  boolean endFile = false;
                  int count = 2;
                  while( !endFile )
                  {
                    // Builds the part name from count. For example, with filename a.pak, count 2
                    // gives gameData/a.pak.002 and count 12 gives gameData/a.pak.012. The loop
                    // stops at the first missing part.
                    try
                    {
                      in = assetManager.open("gameData/" + filename + (count < 10 ? ".00" : ".0") + count );
                    }
                    catch(Exception e)
                    {
                      // no more files
                      in      = null;
                      endFile = true;
                    }

                    if( in != null )
                    {
                      copyFile(in, out);
                      in.close();
                    }
                    count++;
                    // Parts 2 through 50 are tried at most. After part 50 is read, count becomes
                    // 51 and the loop ends, so a file has no more than 50 parts.
                    if( count > 50 )
                    {
                      endFile = true;
                    }
                  }
                }
                out.flush();
                out.close();
              }
              catch(Exception e)
              {
                // WARNING: Error copying file
                isFileError = true;
                try
                {
                  if( out != null )
                  {
                    out.close();
                  }
                }
                catch(Exception e2)
                {
                }
                // Deleting the partly written file means the size check treats it as missing, and
                // the next call copies it again.
                outputResource.delete();
              }
            }
          }

          // Only here do failures change app state. A directory error and a file error both end in
          // the same restart with the cache cleared.
          if( _restartGame ) 
          {
            if( isDirectoryError ) 
            {
              // WARNING: Error copying file
              clearSdCache_ = true;
              this.finish();
            }
            else if( isFileError ) 
            {
              // WARNING: Error copying file
              clearSdCache_ = true;
              this.finish();
            }
          }
        }
      }
    }
  }

  /**
   * Copies 1024 bytes at a time until read returns -1. It leaves both streams open, so the caller
   * must close them.
   */
  protected void copyFile(InputStream in, OutputStream out) throws IOException
  {
    byte[] buffer = new byte[1024];
    int read;
    while((read = in.read(buffer)) != -1)
    {
      out.write(buffer, 0, read);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    // Tells the GL view about focus separately from onPause and onResume. The view is skipped when
    // it has not been created yet.
    if( hasFocus )
    {
      if( mGLView != null )
      {
        mGLView.onResumeFocus();
      }
    }
    else
    {
      if( mGLView != null )
      {
        mGLView.onPauseFocus();
      }
    }
  }

  @Override
  protected void onPause()
  {
    // Stops sensor delivery before pausing the GL view, so no acceleration reaches a paused view.
    // AdColony is paused last.
    super.onPause();
    if( isAccelerometerActive_ && (mSensorManager != null) )
    {
        mSensorManager.unregisterListener(this);
    }

    if( mGLView != null )
    {
      mGLView.onPause();
    }

    pauseAdColony();
  }
  @Override
  protected void onResume()
  {
    super.onResume();
    
    // Normal delay is the slowest standard sensor rate. It is enough for tilt input.
    if( isAccelerometerActive_ && (mSensorManager != null) )
    {
      mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // The first resume builds the GL view and the text-entry controller, and later resumes only
    // restart the view. Code that needs mGLView or editText_ depends on this first pass.
    if( mGLView == null )
    {
      mGLView = new MassGLSurfaceView(this, this);

      // The GL view fills the whole window. The text overlay is later added on top of it with
      // addContentView.
      setContentView(mGLView, new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.FILL_PARENT,
          RelativeLayout.LayoutParams.FILL_PARENT));
      
      editText_ = new CustomEditText();
    }
    else
    {
      mGLView.onResume();
    }

    resumeAdColony();
    resumeTapjoy();
  }
  
  /**
   * The ad system gets the back key first. Otherwise the activity pauses itself while asking to
   * quit, and "No" or dismissing the dialog resumes it by calling onResume directly.
   */
  @Override
  public void onBackPressed()
  {
    if( (massAdSystem_ == null) || !massAdSystem_.onBackPressed() )
    {
      this.onPause();
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setMessage("Are you sure you want to quit?");
  
      // The two-argument setButton adds the positive button and setButton2 adds the negative one.
      // Both are the older dialog API.
      dialog.setButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which)
        {
          MassAndroidActivity.this.finish();
        }
      });
      dialog.setButton2("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which)
        {
          MassAndroidActivity.this.onResume();
        }
      });
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog)
        {
          MassAndroidActivity.this.onResume();
        }
      });
  
      dialog.show();
    }
  }
  
  @Override
  protected void onDestroy()
  {
    // The ad system is told first, while the activity is still fully alive. Its shutdown comes
    // after the billing service is destroyed.
    if( massAdSystem_ != null )
    {
      massAdSystem_.onDestroy();
    }

    super.onDestroy();
    
   if( mGLView != null )
    {
      mGLView.onDestroy();
    }
    // Cleared so that any later access sees null rather than a destroyed view.
    mGLView = null;

    if( clearSdCache_ )
    {
      try
      {
        File mDataDir = new File( assetsDirectory );
        if( mDataDir.exists() )
        {
          // Each entry is deleted separately. The directory itself is removed only when every
          // delete succeeded. File.delete fails on a non-empty subdirectory, so such a
          // subdirectory leaves both itself and the directory in place.
          String fileList[] = mDataDir.list();
          boolean isOk = true;

          if( fileList != null )
          {
            for (String filename : fileList)
            {
              File f = new File( assetsDirectory + "/" + filename );
              if( f !=  null )
              {
                if( !f.delete() )
                {
                  isOk = false;
                }
              }
            }
          }

          if( isOk )
          {
            mDataDir.delete(); 
          }
        }

      }
      catch(Exception e)
      {
      }
    }


    destroyInAppService();

    if( massAdSystem_ != null )
    {
      massAdSystem_.shutdown();
    }


  }


  @Override
  protected void onStart()
  {
    super.onStart();

    // The Flurry session started here is matched by onEndSession in onStop. Uncaught exceptions
    // are captured only while Flurry is enabled.
    if( isFlurryActive_ )
    {
      FlurryAgent.setLogEvents(true);
      FlurryAgent.setCaptureUncaughtExceptions(true); 
      FlurryAgent.onStartSession(this, flurryKey_);
    }

    if( massAdSystem_ != null )
    {
      massAdSystem_.onStart();
    }

  }

  @Override
  protected void onStop() 
  { 
    super.onStop();

    if( isFlurryActive_ )
    {
      FlurryAgent.onEndSession(this); 
    }

    if( massAdSystem_ != null )
    {
      massAdSystem_.onStop();
    }

  }

  public void androidFlurryLogEvent( String _key )
  {
    if( isFlurryActive_ )
    {
      FlurryAgent.logEvent( _key );
    }
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
    // Not used
  }

  /**
   * Scales the raw accelerometer values by 0.1 and flips the x axis. For example, readings of 9.8,
   * 0 and 0 become accelerate(-0.98, 0, 0).
   */
  public void onSensorChanged(SensorEvent event)
  {
    // One value per axis
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];
    float invGravity = 0.1f;
    if( mGLView != null )
    {
      mGLView.accelerate( -x * invGravity, y * invGravity, z * invGravity );
    }
  }

  /**
   * 0 asks for portrait, and any other value asks for landscape.
   */
  public void androidChangeOrientation( int orient )
  {
    if( orient == 0)
    {
      this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }
    else
    {
      this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
    }
  }

  /**
   * Reports true only when there is an active network that is both available and connected. A
   * missing connectivity service or no active network gives false.
   */
  public boolean isOnline()
  {
    ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    if( cm == null )
    {
      return false;
    }

    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if( netInfo == null )
    {
      return false;
    }

    if( netInfo.isAvailable() && netInfo.isConnected() )
    {
      return true;
    }

    return false;
  }

  public void androidShowTapjoyFeaturedApp()
  {
  }

  public void androidStartGreystripeAd()
  {

    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_INIT_GREYSTRIPE;
    handler.sendMessage(message);
  }

  public void androidShowGreystripeAd()
  {
  }

  /**
   * Runs a garbage collection before posting the spinner. The spinner appears when the handler
   * processes the message.
   */
  public void androidShowLoadingIndicator()
  {
    System.gc();

    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_SHOW_LOADING_INDICATOR;
    handler.sendMessage(message);
  }

  public void androidHideLoadingIndicator()
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_HIDE_LOADING_INDICATOR;
    handler.sendMessage(message);
  }

  /**
   * Opens any app that handles ACTION_VIEW for the URL. startActivity throws
   * ActivityNotFoundException when no app can handle it.
   */
  public void androidOpenUrl( String url )
  {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    this.startActivity(browserIntent);    
  }

  /**
   * Holds the pending pop-up until the handler builds the dialog. The click listeners also read
   * popUpId_ here.
   */
  protected int     popUpId_;
  protected String  popUpTitle_;
  protected String  popUpMessage_;
  protected boolean popUpIsCancel_;
  protected String  popUpCancelText_;
  protected boolean popUpIsOk_;
  protected String  popUpOkText_;
  protected boolean popUpIsOkSecond_;
  protected String  popUpOkSecondText_;
  public void androidStartPopUp( int _id, String popUpTitle, String popUpMessage, boolean isCancel, String cancelText, boolean isOk, String okText, boolean isOkSecond, String okSecondText )
  {
    MASS_LOG("androidStartPopUp");
    // The hide message is posted before the alert message. The queue therefore removes the spinner
    // before the dialog appears.
    androidHideLoadingIndicator();

    popUpId_           = _id;
    popUpTitle_        = popUpTitle;
    popUpMessage_      = popUpMessage;
    popUpIsCancel_     = isCancel;
    popUpCancelText_   = cancelText;
    popUpIsOk_         = isOk;
    popUpOkText_       = okText;
    popUpIsOkSecond_   = isOkSecond;
    popUpOkSecondText_ = okSecondText;
   
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_SHOW_ALERT_DIALOG;
    handler.sendMessage(message);
    
  }

  /**
   * Starts a new purchase. It clears the receipt data from any earlier purchase, sets a fixed
   * developer payload and stores the game's product id. The payment message it posts leads through
   * purchaseProductAndroidStore to sendAndroidStoreRequest.
   */
  public void androidPurchaseProduct( String product_id )
  {
    this.purchaseProductNumber_          = -1;
    this.purchaseProductId_              =  product_id;
    this.purchaseProductAndroidId_       =  "";
    this.purchaseProductDeveloperPayload_ = "hahlhagl36592yagHUUjapooj";
    this.purchaseProductToken_           =  "";
    this.purchaseProductReceipt_         =  "";
    this.purchaseProductSignature_       =  "";
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_SHOW_PAYMENT_DIALOG;
    handler.sendMessage(message);
  }

  /**
   * Reports success to the game with the product id, the raw receipt JSON and its signature as
   * they stand. In the consume path, this runs only after the subclass has finished the consume.
   */
  public void closePurchase()
  {
    androidHideLoadingIndicator();
    mGLView.nativeClosePurchase( purchaseProductId_, purchaseProductReceipt_, purchaseProductSignature_ );
  }

  public void informOfFailedPurchase()
  {
    androidHideLoadingIndicator();
    mGLView.nativeInformOfFailedPurchase( purchaseProductId_ );
  }

  /**
   * Each of these three outcomes hides the spinner before telling the game, so the game never sees
   * the spinner still up after a result.
   */
  public void cancelPurchase()
  {
    androidHideLoadingIndicator();
    mGLView.nativeCancelPurchase( purchaseProductId_ );
  }

  /**
   * Reached from the payment message. Posting again keeps the store request on the handler thread.
   */
  void purchaseProductAndroidStore()
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_SHOW_ANDROID_STORE_PAYMENT_DIALOG;
    handler.sendMessage(message);
  }

  /**
   * Only stores the keyboard options and posts the show message. When that message is handled, it
   * raises showCounter_ and clears isFinished_.
   */
  void androidShowSoftwareKeyboard( int _limit, boolean _autocapitalization, boolean _autocorrection, boolean _noReturnOnEmpty, int _keyboard, int _returnKey, boolean _password )
  {
    editText_.limit_ = _limit;
    editText_.autocapitalization_ = _autocapitalization;
    editText_.autocorrection_ = _autocorrection;
    editText_.noReturnOnEmpty_ = _noReturnOnEmpty;
    editText_.keyboard_ = _keyboard;
    editText_.returnKey_ = _returnKey;
    editText_.password_ = _password;
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_ANDROID_KEYBOARD_SHOW;
    handler.sendMessage(message);
  }

  public void androidHideSoftwareKeyboard()
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_ANDROID_KEYBOARD_HIDE;
    handler.sendMessage(message);
  }

  public void androidSoftwareKeyboardSetBounds( float _originX, float _originY, float _sizeX, float _sizeY, float _scale )
  {
    // Converts the game's coordinates to view pixels. For example, with screenScale_ 2 and a game
    // scale of 1, scale_ is 2, so an origin of 100 becomes 50 and a size of 80 becomes 40.
    float _gameScale = mGLView.androidGetScreenScale();
    editText_.scale_ = mGLView.screenScale_ / _gameScale;
    editText_.originX_ = _originX / editText_.scale_;
    editText_.originY_ = _originY / editText_.scale_;
    editText_.sizeX_ = _sizeX / editText_.scale_;
    editText_.sizeY_ = _sizeY / editText_.scale_;

    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_ANDROID_KEYBOARD_SET_BOUNDS;
    handler.sendMessage(message);
  }

  /**
   * The game's text is stored now and pushed into the view when the handler runs setText.
   */
  public void androidSoftwareKeyboardSetText( String _text )
  {
    editText_.appString_ =  _text;
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_ANDROID_KEYBOARD_SET_TEXT;
    handler.sendMessage(message);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // 1001 is the request code of the purchase flow. Any other result belongs to the Facebook
    // session, if one is active.
    if( requestCode == 1001 )
    {
      try
      {
        data.getIntExtra("RESPONSE_CODE", 0);
        if( resultCode == Activity.RESULT_OK )
        {
          // The receipt is JSON text. The product id, developer payload and purchase token are
          // taken from it, and any missing key or invalid JSON ends in the catch below.
          purchaseProductReceipt_   = data.getStringExtra( "INAPP_PURCHASE_DATA" );
          purchaseProductSignature_ = data.getStringExtra( "INAPP_DATA_SIGNATURE" );

          JSONObject jo = new JSONObject(purchaseProductReceipt_);
          purchaseProductAndroidId_         = jo.getString("productId");
          purchaseProductDeveloperPayload_  = jo.getString("developerPayload");
          purchaseProductToken_             = jo.getString("purchaseToken");

          // Managed products must be consumed first, and purchaseConsume only posts the consume to
          // the handler. Unmanaged products are reported as closed at once.
          if( STORE_PRODUCT_ANDROID_MARKET_MANAGED_TYPE[ purchaseProductNumber_ ] == Managed.MANAGED )
          {
            purchaseConsume();
          }
          else
          {
            closePurchase();
          }
        }
        else
        {
          informOfFailedPurchase();
        }
      }
      catch(Exception e)
      {
        // Any exception reports a failed purchase, including a null result intent, invalid JSON or
        // a bad product slot, so the game never waits without an answer.
        informOfFailedPurchase();
        e.printStackTrace();
      }
    }  
    else
    {
      if( Session.getActiveSession() != null )
      {
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
      }
    }
  }

  //////////////////////////////////////////////////////////////
  // YAML format notes
  //
  // --- YAML STARTING SYMBOL
  // tag: "example"
  //  - inner tag: "example 2"
  // 
  //////////////////////////////////////////////////////////////

  public String createYamlError( String _errorId, String result )
  {
    // Builds a one-item error list with no escaping. For example, createYamlError("0", "login
    // error") gives "---\nerror:\n - code: 0\n   text: login error".
    String _yaml =   "---\nerror:\n";
    _yaml = _yaml + " - code: " + _errorId + "\n";
    _yaml = _yaml + "   text: " + result;
    return _yaml;
  }

  /**
   * Wraps a status message as the text field of a single facebook item, for example " - text:
   * login successful".
   */
  public String createFacebookYamlText( String result )
  {
    String _yaml =   "---\nfacebook:\n";
    _yaml = _yaml + " - text: " + result;
    return _yaml;
  }

  /**
   * Puts the four profile values into one facebook item with the keys id, name, first_name and
   * last_name. The values are inserted as they are, with no quoting.
   */
  public String createFacebookYamlText( String _id, String _name, String _firstName, String _lastName )
  {
    String _yaml =   "---\nfacebook:\n";
    _yaml = _yaml + " - id: " + _id + "\n";
    _yaml = _yaml + "   name: " + _name + "\n";
    _yaml = _yaml + "   first_name: " + _firstName + "\n";
    _yaml = _yaml + "   last_name: " + _lastName;
    return _yaml;
  }




  ////////////////////////////////////
  // FACEBOOK methods
  ////////////////////////////////////

  public void androidFacebookInit()
  {
  }

  /**
   * Always builds a new session. It opens the session for reading, and makes it active, only when
   * a cached token was loaded or the login UI is allowed. Otherwise, or when something throws, it
   * returns null, the session is not opened and the callback is not called.
   */
  @SuppressWarnings("deprecation")
  private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions)
  {
    try
    {
      Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
      Session session = new Session.Builder(activity).build();
      if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI)
      {
        Session.setActiveSession(session);
        session.openForRead(openRequest);
        return session;
      }
    }
    catch(Exception ex)
    {
        MASS_LOG("openActiveSession error " + ex.toString());
    }
    
    MASS_LOG("openActiveSession error");
    return null;
  }  
  
  public void androidFacebookLogin()
  {
    MASS_LOG("androidFacebookLogin 0");
    if( mGLView != null )
    {
      // An already open session is reported as "logged already" without starting a new login.
      if( androidFacebookIsLoggedIn() )
      {
        MASS_LOG("androidFacebookLogin 1");
        mGLView.nativeReceiveFacebookData( FACEBOOK_CONNECTION_LOGIN_ID, createFacebookYamlText("logged already") );
      }
      else
      {
        MASS_LOG("androidFacebookLogin 2");
        // The callback can fire several times; only OPENED, OPENED_TOKEN_UPDATED and
        // CLOSED_LOGIN_FAILED, or an exception, report back to the game.
        openActiveSession(this, true, new Session.StatusCallback() 
          {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
              if( session.isOpened() )
              {
              }
              MASS_LOG("state: " + state.toString());
              if( exception != null )
              {
                MASS_LOG("exception: " + exception.toString());
              }

              // An exception takes precedence over the state. Any state other than the three
              // handled ones sends nothing to the game.
              if( exception != null )
              {
                mGLView.nativeReceiveFacebookError( FACEBOOK_CONNECTION_LOGIN_ID, createYamlError("0", "login error") );
              }
              else
              {
                switch( state )
                {
                  case OPENED:
                  case OPENED_TOKEN_UPDATED:
                  {
                    mGLView.nativeReceiveFacebookData( FACEBOOK_CONNECTION_LOGIN_ID, createFacebookYamlText("login successful") );
                    break;
                  }
                  case CLOSED_LOGIN_FAILED:
                  {
                    mGLView.nativeReceiveFacebookError( FACEBOOK_CONNECTION_LOGIN_ID, createYamlError( "0", "login error" ) );
                    break;
                  }
                }
              }
            }
          }, 
          Arrays.asList("user_games_activity") );
      }
    }
  }

  /**
   * True only when there is an active session and that session is open.
   */
  public boolean androidFacebookIsLoggedIn()
  {
    if( Session.getActiveSession() == null )
    {
      return false;
    }
    return Session.getActiveSession().isOpened();
  }

  /**
   * Posts the profile request so the Facebook call starts on the handler thread.
   */
  public void androidFacebookGetProfileThread()
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_ANDROID_FACEBOOK_GET_PROFILE_THREAD;
    handler.sendMessage(message);  
  }
  
  public void androidFacebookGetProfile()
  {
    MASS_LOG("androidFacebookGetProfile 1");
    // With no active session, the error is reported at once. Otherwise the answer comes later from
    // the asynchronous me-request callback.
    if( Session.getActiveSession() == null )
    {
      mGLView.nativeReceiveFacebookError( FACEBOOK_CONNECTION_GET_PROFILE_DATA_ID, createYamlError( "0", "errorUserData" ) );
    }
    else
    {
      Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() 
      {
        @Override
        public void onCompleted(GraphUser user, Response response)
        {
          // A null user means the request failed, and it is reported with the same error as a
          // missing session.
          if( user != null )
          {
            MASS_LOG("androidFacebookGetProfile 2a");
            String _facebookData = createFacebookYamlText( user.getId(), user.getName(), user.getFirstName(), user.getLastName() );
            mGLView.nativeReceiveFacebookData( FACEBOOK_CONNECTION_GET_PROFILE_DATA_ID, _facebookData );
          }
          else
          {
            MASS_LOG("androidFacebookGetProfile 2b");
            mGLView.nativeReceiveFacebookError( FACEBOOK_CONNECTION_GET_PROFILE_DATA_ID, createYamlError( "0", "errorUserData" ) );
          }
        }
      });
    }
  }

  /**
   * Closes the session and clears its cached token, so openActiveSession will not find a token on
   * the next login. The game gets no callback.
   */
  public void androidFacebookLogout()
  {
    if( Session.getActiveSession() != null )
    {
      Session.getActiveSession().closeAndClearTokenInformation();
    }
  }

  /**
   * Returns an empty string when no session exists.
   */
  public String androidFacebookGetAccessToken()
  {
    if( Session.getActiveSession() == null )
    {
      return "";
    }
    return Session.getActiveSession().getAccessToken();
  }

  /**
   * Holds the post parameters between the posting call and the handler. A second post made before
   * the first is handled replaces them.
   */
  Bundle androidFacebookPostMessageOnWallParams_ = null;
  public void androidFacebookPostMessageOnWall( String _messageTitle, String _description, String _message, String _iconUrl, String _linkUrl )
  {
    androidFacebookPostMessageOnWallParams_ = new Bundle();

    // These are the parameter names of the Facebook feed dialog: title, caption, description,
    // picture URL and link.
    androidFacebookPostMessageOnWallParams_.putString("name", _messageTitle);
    androidFacebookPostMessageOnWallParams_.putString("caption", _description);
    androidFacebookPostMessageOnWallParams_.putString("description", _message );
    androidFacebookPostMessageOnWallParams_.putString("picture", _iconUrl);
    androidFacebookPostMessageOnWallParams_.putString("link", _linkUrl );

    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_ANDROID_FACEBOOK_POST_MESSAGE_ON_WALL;
    handler.sendMessage(message);  
  }

  public void androidFacebookPostMessageOnWall()
  {
    showDialogWithoutNotificationBar("feed", androidFacebookPostMessageOnWallParams_);
  }

  /**
   * Builds a Facebook web dialog for the given action on the active session. Completion errors,
   * including a cancel, are only inspected and the game is not told. The fullscreen flag is set on
   * the window before show so the status bar stays hidden while the dialog is open.
   */
  private void showDialogWithoutNotificationBar(String action, Bundle params) {   
    WebDialog dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params)
        .setOnCompleteListener(new WebDialog.OnCompleteListener()
        {
          @Override
          public void onComplete(Bundle values, FacebookException error)
          {
            if( error != null )
            {
              if( error instanceof FacebookOperationCanceledException)
              {
                // User clicked the "x" button
              }
              else
              {
                // Generic, ex: network error
              }
            }
          }
        }   
        )
        .build();

    Window dialog_window = dialog.getWindow();  
    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    dialog.show();  
  }


  @Override
  public void onConfigurationChanged (Configuration newConfig )
  {
    super.onConfigurationChanged(newConfig);
    if( mGLView != null )
    {
      // Sets the view's layout size from the screen dimensions the GL view stores. Nothing here
      // asks for a new layout pass.
      mGLView.getLayoutParams().width  = (int)mGLView.screenWidth_;
      mGLView.getLayoutParams().height = (int)mGLView.screenHeight_;
    }
  }


  public void getInAppProductsData()
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_GET_IN_APP_PRODUCTS_DATA_THREAD;
    handler.sendMessage(message);
  }

  /**
   * Searches the store tables for the game product id and returns one field of the matching slot.
   * "id" gives the store id, and "title", "description" and "price" give those fields. An unknown
   * id, or any other type, gives an empty string. For example, asking for "price" of a slot whose
   * price is empty returns an empty string and also posts a product-data fetch.
   */
  public String androidGetProductData( String _gameProductId, String _productDataType )
  {
    String  _productId    = _gameProductId;
    String  _price        = "";
    String  _title        = "";
    String  _description  = "";
    String  _productData  = "";
    String  productType   = "";
    boolean isProduct_    = false;

    for( int i = 0; i < STORE_PRODUCT_NUMBER; i++ )
    {
      if( _productId.equals(STORE_PRODUCT_ID[i]) )
      {
        isProduct_  = true;
        productType = STORE_PRODUCT_NAME[ i ];
        _price       = STORE_PRODUCT_PRICE[ i ];
        _productId  = STORE_PRODUCT_ANDROID_MARKET_ID[ i ];
        Managed isManaged_ = STORE_PRODUCT_ANDROID_MARKET_MANAGED_TYPE[i];
        _title       = STORE_PRODUCT_TITLE[ i ];
        _description = STORE_PRODUCT_DESCRIPTION[ i ];
        break;
      }
    }

    if( !isProduct_ )
    {
      _productId  = "";
    }
    else
    {
      // An empty price starts a fetch of the product data, but the current call still returns the
      // empty value.
      if( _price.length() == 0 )
      {
        //*** Deberia de buscarse el precio (se podría buscara en las price previas pero habría que convertir los precios dependiendo de la moneda
        getInAppProductsData();
      }

      if( _productDataType.equals("id") ) 
      {
        // do nothing it's ok
      }
      else if( _productDataType.equals("title") ) 
      {
        _productId = _title;
      }
      else if( _productDataType.equals("description") ) 
      {
        _productId = _description;
      }
      else if( _productDataType.equals("price") ) 
      {
        _productId = _price;
      }
      else 
      {
        _productId = _productData;
      }
    }

    return _productId;
  }

  /**
   * Posts the consume so purchaseConsumeThread runs on the handler thread.
   */
  public void purchaseConsume()
  {
    Message message = handler.obtainMessage();
    message.arg1 = HANDLER_IN_APP_PURCHASE_CONSUME;
    handler.sendMessage(message);
  }


  /**
   * These five ad calls pass straight through to massAdSystem_. Each does nothing when the ad
   * system was never set.
   */
  void androidAdSystemInit( int _adSystemId )
  {
    if( massAdSystem_ != null )
    {
      massAdSystem_.androidAdSystemInit( _adSystemId );
    }
  }

  void androidAdSystemShutdown( int _adSystemId )
  {
    if( massAdSystem_ != null )
    {
      massAdSystem_.androidAdSystemShutdown( _adSystemId );
    }
  }

  void androidAdSystemLoadFullScreenAd( int _adSystemId, int _adType )
  {
    if( massAdSystem_ != null )
    {
      massAdSystem_.androidAdSystemLoadFullScreenAd( _adSystemId, _adType );
    }
  }

  void androidAdSystemShowFullScreenAd( int _adSystemId, int _adType )
  {
    if( massAdSystem_ != null )
    {
      massAdSystem_.androidAdSystemShowFullScreenAd( _adSystemId, _adType );
    }
  }

  void androidAdSystemHideFullScreenAd( int _adSystemId )
  {
    if( massAdSystem_ != null )
    {
      massAdSystem_.androidAdSystemHideFullScreenAd( _adSystemId );
    }
  }

  /**
   * Both free-coin calls do nothing when massFreeCoins_ is null.
   */
  public void androidFreeCoinsInit(String _key)
  {
    if( massFreeCoins_ != null )
    {
      massFreeCoins_.androidFreeCoinsInit( _key );
    }
  }
  public void androidFreeCoinsStart()
  {
    if( massFreeCoins_ != null )
    {
      massFreeCoins_.androidFreeCoinsStart();
    }
  }


  //Create the base CustomEditText class
  protected class CustomAndroidEditText extends EditText
  {
      /**
       * CustomAndroidEditText keeps a fixed screen position inside a parent that lays it out at
       * 0,0. These fields remember the wanted position, and offsetLeft_ and offsetTop_ track the
       * offsets currently applied.
       */
      protected int left_ = 0;
      protected int top_ = 0;
      protected int right_ = 0;
      protected int bottom_ = 0;
      protected int offsetLeft_ = 0;
      protected int offsetTop_ = 0;
      public CustomAndroidEditText( Context context )
      {
          super(context);
      }
      /**
       * Sets the wanted position. Both offsets are reset to it, so onLayout can restore it after
       * the parent moves the view back to zero.
       */
      protected void setBounds( int l, int t, int r, int b )
      {
        left_         = l;
        top_          = t;
        right_        = r;
        bottom_       = b;
        offsetLeft_   = left_;
        offsetTop_    = top_;
      }
      /**
       * Adds every shift to offsetLeft_ so it always matches where the view really is. The
       * vertical override does the same for offsetTop_.
       */
      @Override
      public void offsetLeftAndRight( int offset )
      {
        offsetLeft_ += offset;
        super.offsetLeftAndRight( offset );
      }
      @Override
      public void offsetTopAndBottom( int offset )
      {
        offsetTop_ += offset;
        super.offsetTopAndBottom( offset );
      }
      @Override
      protected void onLayout( boolean changed, int left, int top, int r, int b )  
      {
        // If the parent placed the view at 0, the remembered offset is applied again. Any other
        // new position is accepted as the offset. For example, after setBounds(40, 30, ...) a
        // layout at left 0 shifts the view by 40. The super call is used so offsetLeft_ is not
        // raised to 80.
        int _left = left;
        int _top = top;
        if( left != offsetLeft_ )
        {
          if( left == 0 )
          {
            super.offsetLeftAndRight( offsetLeft_ );
            _left = offsetLeft_;
          }
          else
          {
            offsetLeft_ = left;
          }
        }
        if( top != offsetTop_ )
        {
          if( top == 0 )
          {
            super.offsetTopAndBottom( offsetTop_ );
            _top = offsetTop_;
          }
          else
          {
            offsetTop_ = top;
          }
        }
        super.onLayout(changed, _left, _top, r, b);  
      }
  }


  //Create CustomEditText
  public class CustomEditText implements TextWatcher, TextView.OnEditorActionListener
  {

    /**
     * CustomEditText manages the single text-field overlay. It is created by setBoundsEditText,
     * counts nested show and hide calls, and passes text to the game through appString_. These
     * geometry fields are already in view pixels, divided by scale_.
     */
    public float       originX_                  = 0;
    public float       originY_                  = 0;
    public float       sizeX_                    = 0;
    public float       sizeY_                    = 0;
    public float       scale_                    = 0;
    public int         limit_                    = -1;
    public boolean     autocapitalization_       = false;
    public boolean     autocorrection_           = false;
    public boolean     noReturnOnEmpty_          = false;
    public int         keyboard_                 = 0;
    public int         returnKey_                = 0;
    public boolean     password_                 = false;

    /**
     * Exists only from the first setBoundsEditText until hide brings the counter to zero. Inside
     * this class, the name editText_ means this view and not the activity's field of the same
     * name.
     */
    public CustomAndroidEditText editText_ = null;

    public int    setSizeX_ = 0;
    public int    setSizeY_ = 0;
    /**
     * Shows and hides nest. For example, two shows and one hide keep the view, and a second hide
     * removes it. Going below zero is clamped back to zero.
     */
    public int    showCounter_ = 0;
    public int    ID=100;
    /**
     * text_ follows every edit. appString_ is the value shared with the game, set either by the
     * game or by the Done action.
     */
    public String text_="";
    public String appString_="";
    public String appStringPrevious_="";
    /**
     * Set when the user presses Done and cleared on the next show. It tells whether the entry is
     * complete.
     */
    public boolean isFinished_  = false;


    void showEditText()
    {
      showCounter_++;
      isFinished_ = false;
    }

    void hideEditText()
    {
      showCounter_--;
      if( showCounter_ <= 0 )
      {
        showCounter_ = 0;
        MASS_LOG("hideEditText");
          if( editText_ != null )
          {
              ViewGroup parent = (ViewGroup)(editText_.getParent());
                parent.removeView( editText_ );
                editText_ = null;
          }
      }
    }

    /**
     * The first call builds the view: transparent background, white single-line text and a Done
     * action. Its size comes from sizeX_ and sizeY_, and its position is applied through setBounds
     * and onLayout. Later calls only move it. Each call also asks for focus and a new layout.
     */
    void setBoundsEditText()
    {
      if( editText_ == null )
      {
        editText_ = new CustomAndroidEditText( MassAndroidActivity.this );

        editText_.setId(ID);
        editText_.setBackgroundColor( 0 ); // transparent
        editText_.setTextColor( 0xFFFFFFFF );

        editText_.addTextChangedListener( this );
        editText_.setPadding( 0, 0, 0, 0 );
          
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ( (int)sizeX_, (int)sizeY_ );

        editText_.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.FILL_VERTICAL );
        // The text size is 65 percent of the box height in game units. For example, a sizeY_ of 40
        // with a scale_ of 2 gives 52, in scaled pixels by default.
        editText_.setTextSize( sizeY_ * scale_ * 0.65f );
      
          editText_.setImeOptions(EditorInfo.IME_ACTION_DONE);
          editText_.setInputType(InputType.TYPE_CLASS_TEXT);
          editText_.setMaxLines(1);
          editText_.setOnEditorActionListener( this );

        setText();

        editText_.setFocusable(true); //Focusing doesn't cause keyboard to show

        editText_.setBounds( (int)originX_, (int)originY_, (int)originX_ + (int)sizeX_, (int)originY_ + (int)sizeY_ );

        // Added on top of the GL view without removing it. hideEditText removes it again through
        // its parent.
        addContentView( editText_, params );

      }
      else
      {
        editText_.setBounds( (int)originX_, (int)originY_, (int)originX_ + (int)sizeX_, (int)originY_ + (int)sizeY_ );
      }
      editText_.requestFocus();
      editText_.requestLayout();
    }

    public void afterTextChanged( Editable s )
    {
      // Keeps text_ equal to the visible text. setText pauses this listener, so text the game sets
      // does not reach text_.
      text_ = s.toString();
      MASS_LOG("afterTextChanged: " + text_ );
    }

    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
      
    }

    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
      

    }

    /**
     * Only Done copies the field's text into appString_ and marks the entry finished. Returning
     * false lets the view's default handling of the action run as well.
     */
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
    {
          if( actionId == EditorInfo.IME_ACTION_DONE )
          {
          appString_ = v.getText().toString();
          appStringPrevious_ = appString_;
            isFinished_ = true;
            MASS_LOG("EditorInfo.IME_ACTION_DONE: " + text_ );
          }
      return false;
    }

      /**
       * Detaches the watcher while setting the text, so text the game sets is not reported back as
       * a user edit. It does nothing until the view exists.
       */
      public void setText()
      {
        if( editText_ != null )
        {
          editText_.removeTextChangedListener( this );
          editText_.setText( appString_ );
          editText_.addTextChangedListener( this );
        }
      }
    
  }
  
  /**
   * Created on the first onResume. The keyboard handler branches and the keyboard methods all use
   * it without a null check.
   */
  public CustomEditText editText_     = null;

}
