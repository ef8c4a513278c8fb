// Stand-in for the outside base class of app.startup.StartupApplication: a plain Application.
package framework.base;

import android.app.Application;

public class BaseApplication extends Application {
}
