// Stand-in for the ad SDK's request: ads are an outside service that can't run here, so a request
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
