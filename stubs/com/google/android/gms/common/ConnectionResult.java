/*
 * Stand-in for Google Play services' ConnectionResult: the game only hands it on to
 * BaseGameUtils, so it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
