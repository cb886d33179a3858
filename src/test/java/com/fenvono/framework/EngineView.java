/*
 * Lets tests watch what the Java side sends the engine without the native library. Each override
 * turns one native call into a line in calls, with the call's name and its arguments separated by
 * spaces. Lifecycle calls are caught by a renderer subclass.
 */
package com.fenvono.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's GL view with what it hands the engine recorded in calls instead of sent; its renderer
 * records the lifecycle calls it gets, then passes them on to the engine.
 */
class EngineView extends MassGLSurfaceView
{
  final List<String> calls = new ArrayList<>();

  EngineView(MassAndroidActivity activity)
  {
    // The activity serves both as the Context and as the owning activity.
    super(activity, activity);
    // Replaces only the field: GLSurfaceView keeps drawing with the renderer the base constructor
    // installed, so this one just receives the lifecycle calls the view forwards.
    mRenderer = new MassRenderer(activity, this)
    {
      // Each call is recorded before the real handler runs.
      @Override public void onPause() { calls.add("pause"); super.onPause(); }
      @Override public void onResume() { calls.add("resume"); super.onResume(); }
      @Override public void onPauseFocus() { calls.add("pauseFocus"); super.onPauseFocus(); }
      @Override public void onResumeFocus() { calls.add("resumeFocus"); super.onResumeFocus(); }
      @Override public void onDestroy() { calls.add("destroy"); super.onDestroy(); }
    };
  }

  /**
   * Records the pop-up id first, then the button code.
   */
  @Override public void popUpButton(int id, int button) { calls.add("popUpButton " + id + " " + button); }
  @Override public void accelerate(float x, float y, float z) { calls.add("accelerate " + x + " " + y + " " + z); }
  @Override public void nativeClosePurchase(String id, String receipt, String signature) { calls.add("closePurchase " + id + " " + receipt + " " + signature); }
  @Override public void nativeInformOfFailedPurchase(String id) { calls.add("failedPurchase " + id); }
  @Override public void nativeReceiveFacebookData(int id, String yaml) { calls.add("facebookData " + id + " " + yaml); }
  @Override public void nativeReceiveFacebookError(int id, String yaml) { calls.add("facebookError " + id + " " + yaml); }
  @Override public void nativeAddFreeCoins(int amount) { calls.add("addFreeCoins " + amount); }
}
