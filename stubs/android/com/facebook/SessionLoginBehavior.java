// Stand-in for the Facebook Android SDK 3 SessionLoginBehavior (not the real SDK); no login UI exists here.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
