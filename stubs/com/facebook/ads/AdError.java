package com.facebook.ads;

/** Stand-in for the Facebook Audience Network error (see InterstitialAd); the stand-ins never make one. */
public class AdError {
}
