package com.bririvik.sdk2.iab.google.util;

import com.bririvik.sdk2.DontProguard;

/**
 * A store listing of one SKU, handed to OnIabPurchaseFinishedListener. The purchase flow does not
 * query listings, so it passes none (null); callers only log it.
 */
public class SkuDetails implements DontProguard
{
}
