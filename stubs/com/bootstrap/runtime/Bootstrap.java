// Stand-in for an outside start-up library. All of the app's own classes are present here, so
// install has nothing to decode or load, and does nothing.
package com.bootstrap.runtime;

import android.app.Application;

public class Bootstrap {
    public static void install(Application application, int flags) {
    }
}
