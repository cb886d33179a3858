package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class StoreTest extends GameTest
{
  // As the engine fills them
  @Before
  public void fillProducts()
  {
    // These are parallel arrays indexed by product number: index 0 is coins and index 1 is noads.
    // The coins price is empty, so a price lookup for it has to ask the store.
    MassAndroidActivity.STORE_PRODUCT_NUMBER = 2;
    MassAndroidActivity.STORE_PRODUCT_ID = new String[] {"coins", "noads"};
    MassAndroidActivity.STORE_PRODUCT_NAME = new String[] {"coins", "noads"};
    MassAndroidActivity.STORE_PRODUCT_COST = new float[] {0.99f, 1.99f};
    MassAndroidActivity.STORE_PRODUCT_PRICE = new String[] {"", "$1.99"};
    MassAndroidActivity.STORE_PRODUCT_TITLE = new String[] {"Coins", "No ads"};
    MassAndroidActivity.STORE_PRODUCT_DESCRIPTION = new String[] {"A bag of coins", "Plays without ads"};
    MassAndroidActivity.STORE_PRODUCT_ANDROID_MARKET_ID = new String[] {"com.fenvono.coins", "com.fenvono.noads"};
    MassAndroidActivity.STORE_PRODUCT_ANDROID_MARKET_MANAGED_TYPE = new MassAndroidActivity.Managed[] {
        MassAndroidActivity.Managed.MANAGED, MassAndroidActivity.Managed.UNMANAGED};
  }

  // The store's purchase screen, started for result 1001
  IntentForResult purchaseScreen()
  {
    idle();
    // Takes the next activity started for a result; idle runs first so that any posted work has
    // started it.
    IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(1001, screen.requestCode);
    return screen;
  }

  // Plays the screen: it hands back what the buy intent carries
  void answer(IntentForResult screen)
  {
    // The stub puts RESPONSE_CODE 0 in the intent only when paid; a missing code is read as 1,
    // which counts as unpaid.
    boolean paid = screen.intent.getIntExtra("RESPONSE_CODE", 1) == 0;
    // The same intent serves as both the started intent and the result data, so the activity reads
    // the purchase data and signature the stub put there.
    shadowOf(activity).receiveResult(screen.intent, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, screen.intent);
    idle();
  }

  static String token(Intent screen) throws Exception
  {
    // The purchase token sits inside the INAPP_PURCHASE_DATA JSON, which only a paid buy intent
    // carries.
    return new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
  }

  // Buys the product with the purchase paid, sees it closed, and returns its purchase token
  String buyPaid(String product) throws Exception
  {
    store.setPaid(true);
    activity.androidPurchaseProduct(product);
    IntentForResult screen = purchaseScreen();
    answer(screen);
    // The engine must have seen exactly one call: closePurchase with the product name, followed by
    // the receipt and signature the activity kept.
    assertEquals(List.of("closePurchase " + product + " " + activity.purchaseProductReceipt_ + " " + activity.purchaseProductSignature_), engine.calls);
    return token(screen.intent);
  }

  @Test
  public void aPaidManagedProductIsConsumedThenClosed() throws Exception
  {
    String token = buyPaid("coins");
    // purchaseProductNumber_ is the index into the product tables, and coins is index 0.
    assertEquals(0, activity.purchaseProductNumber_);
    JSONObject receipt = new JSONObject(activity.purchaseProductReceipt_);
    assertEquals("com.fenvono.coins", receipt.getString("productId"));
    assertEquals(activity.purchaseProductDeveloperPayload_, receipt.getString("developerPayload"));
    // Consuming the token a second time returns 8, item not owned, which shows the activity had
    // already consumed it.
    assertEquals(8, store.consumePurchase(3, activity.getPackageName(), token));
  }

  @Test
  public void aPaidUnmanagedProductIsClosedWithoutConsuming() throws Exception
  {
    String token = buyPaid("noads");
    assertEquals(1, activity.purchaseProductNumber_);
    // The unmanaged token was never consumed, so this first consume succeeds with 0.
    assertEquals(0, store.consumePurchase(3, activity.getPackageName(), token));
  }

  @Test
  public void unpaidUnknownRefusedAndUnboundPurchasesFail() throws Exception
  {
    // Unpaid, the screen answers cancelled, which gives the first failedPurchase.
    activity.androidPurchaseProduct("coins");
    answer(purchaseScreen());

    // An unknown product opens no screen and fails at once.
    activity.androidPurchaseProduct("unknown");
    idle();
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    store.setPaid(true);
    activity.androidPurchaseProduct("coins");
    IntentForResult screen = purchaseScreen();
    // Consuming the token before the answer makes the activity's own consume fail, so even a paid
    // managed purchase ends in failedPurchase.
    store.consumePurchase(3, activity.getPackageName(), token(screen.intent));
    answer(screen);

    // With the billing service unbound, a known product still fails.
    activity.destroyInAppService();
    activity.androidPurchaseProduct("noads");
    idle();
    assertEquals(List.of("failedPurchase coins", "failedPurchase unknown", "failedPurchase coins", "failedPurchase noads"), engine.calls);
  }

  @Test
  public void productDataAnswersAndAnEmptyPriceIsFetched()
  {
    assertEquals("com.fenvono.noads", activity.androidGetProductData("noads", "id"));
    assertEquals("No ads", activity.androidGetProductData("noads", "title"));
    assertEquals("Plays without ads", activity.androidGetProductData("noads", "description"));
    assertEquals("$1.99", activity.androidGetProductData("noads", "price"));
    // An unknown field or an unknown product answers the empty string.
    assertEquals("", activity.androidGetProductData("noads", "colour"));
    assertEquals("", activity.androidGetProductData("unknown", "id"));

    store.setPrice("com.fenvono.coins", "0,99 €");
    // The empty price answers empty at first. The store's price is returned only after idle has
    // let the fetch run.
    assertEquals("", activity.androidGetProductData("coins", "price"));
    idle();
    assertEquals("0,99 €", activity.androidGetProductData("coins", "price"));
  }
}
