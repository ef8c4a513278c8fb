// Stand-in for an outside trial/expiry check. There is no server or date here that could pass
// it, so it always refuses: the activity it is given is finished.
package com.timecheck;

import android.app.Activity;

public class TimeChecker {
    public static void getTime(Activity activity) {
        activity.finish();
    }
}
