// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// Activity that would show full-screen ads; it is empty, as no ad is ever served.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
