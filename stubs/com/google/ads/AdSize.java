// Stand-in for the AdMob SDK's ad sizes (an ad service, not rebuilt here): only the banner size.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
