// Stand-in for the older Smart AdServer library's ad description (an ad service, not rebuilt).
package com.smartadserver.library;

public class SmartAdServerAd {
}
