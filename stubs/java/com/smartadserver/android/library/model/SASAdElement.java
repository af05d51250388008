// Stand-in for the Smart AdServer SDK's ad element (an ad service, not rebuilt): no ad ever loads.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
