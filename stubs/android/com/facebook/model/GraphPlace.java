// Stand-in for the Facebook Android SDK 3 GraphPlace (not the real SDK): the app only names the type.
package com.facebook.model;

public interface GraphPlace {
}
