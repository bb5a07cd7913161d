// Stand-in for the Facebook Android SDK 3 GraphUser (not the real SDK): a user's Graph API properties.
package com.facebook.model;

public interface GraphUser {

	String getId();

	Object getProperty(String propertyName);
}
