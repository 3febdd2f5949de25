/*
 * Holds static counters that persist across VideoPlayerActivity instances and pace its
 * interstitial ads.
 */
package com.evlafen;

public class AdCounter {
  public static int backPressCount=2;
  public static int resumeCount=2;
}
