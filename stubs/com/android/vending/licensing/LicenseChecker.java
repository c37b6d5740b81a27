// Stand-in for the licence library's checker. It stands in for the licence server and always
// refuses: no key, policy, setting or date makes it allow.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/**
	 * The stand-in server refuses every request.
	 */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
