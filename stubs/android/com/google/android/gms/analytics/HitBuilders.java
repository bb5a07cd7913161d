// Stand-in for Google Analytics' HitBuilders (Play services), not the real SDK: builds the parameters of a
// screen hit, which the stand-in Tracker does not send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		/**
		 * Always empty here; the real builder fills in the hit type.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
