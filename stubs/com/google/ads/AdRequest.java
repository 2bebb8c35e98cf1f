/*
 * Stand-in for the ad SDK's request (com.google.ads.AdRequest): a plain placeholder so the screens
 * compile and run. It fetches no ads, so the testing flag changes nothing.
 */
package com.google.ads;

public class AdRequest {

	public void setTesting(boolean testing) {
	}
}
