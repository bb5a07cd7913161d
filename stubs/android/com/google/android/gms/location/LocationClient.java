// Stand-in for Google Play services' LocationClient (not the real SDK): the app only declares a field of
// this type and never builds one.
package com.google.android.gms.location;

public class LocationClient {
}
