// Stand-in for Google Play's billing service (IInAppBillingService, API 3): an in-memory store with
// no network. Only prices that setPrice gave are known, and the buy flow comes back cancelled
// (unpaid) unless setPaid(true) was called.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface IInAppBillingService extends IInterface
{
  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
  int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

  class Stub extends Binder implements IInAppBillingService
  {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    final Context context_;
    final Map<String, String> prices_ = new HashMap<>();
    final Set<String> unconsumedTokens_ = new HashSet<>();
    boolean paid_ = false;
    int purchaseCount_ = 0;

    public Stub(Context context)
    {
      context_ = context;
    }

    public static IInAppBillingService asInterface(IBinder binder)
    {
      // Casts the binder itself, whereas the generated AIDL stub asks queryLocalInterface and
      // otherwise wraps the binder in a proxy.
      return (IInAppBillingService) binder;
    }

    public IBinder asBinder()
    {
      return this;
    }

    // The outside world's part: the store's price list and the user paying in the buy flow
    public void setPrice(String sku, String price)
    {
      prices_.put(sku, price);
    }

    public void setPaid(boolean paid)
    {
      paid_ = paid;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException
    {
      ArrayList<String> details = new ArrayList<>();
      try
      {
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
          if (prices_.containsKey(sku))
          {
            // Each detail carries only productId, type and price, and apiVersion is ignored;
            // Google Play's details also give title, description and further fields.
            details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices_.get(sku)).toString());
          }
        }
      }
      catch (Exception e)
      {
        throw new RemoteException(e.toString());
      }
      Bundle answer = new Bundle();
      answer.putInt("RESPONSE_CODE", RESULT_OK);
      answer.putStringArrayList("DETAILS_LIST", details);
      return answer;
    }

    /**
     * The buy intent opens the store's purchase screen; its extras are what that screen hands
     * back as the result: a cancel, or the purchase data and its signature once paid.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException
    {
      Intent screen = new Intent("com.android.vending.billing.PURCHASE");
      screen.putExtra("RESPONSE_CODE", paid_ ? RESULT_OK : RESULT_USER_CANCELED);
      if (paid_)
      {
        String token = packageName + "." + sku + "." + (++purchaseCount_);
        try
        {
          String data = new JSONObject().put("packageName", packageName).put("productId", sku)
              .put("purchaseState", 0).put("developerPayload", developerPayload).put("purchaseToken", token).toString();
          byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
          screen.putExtra("INAPP_PURCHASE_DATA", data);
          // A SHA-256 digest of the data stands in for the signature, whereas Google Play signs
          // the purchase data with the app's RSA key.
          screen.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(digest, Base64.NO_WRAP));
        }
        catch (Exception e)
        {
          throw new RemoteException(e.toString());
        }
        unconsumedTokens_.add(token);
      }
      Bundle answer = new Bundle();
      answer.putInt("RESPONSE_CODE", RESULT_OK);
      answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context_, purchaseCount_, screen, PendingIntent.FLAG_IMMUTABLE));
      return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException
    {
      return unconsumedTokens_.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
  }
}
