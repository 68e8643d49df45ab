// Stand-in for the ad service's request: the ad service is not rebuilt here (see README).
package com.google.android.gms.ads;

public class AdRequest {
	/** No ad was there to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
