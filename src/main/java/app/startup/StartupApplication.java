package app.startup;

import com.bootstrap.runtime.Bootstrap;

import framework.base.BaseApplication;

public class StartupApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed only after the base application's own onCreate has finished.
        Bootstrap.install(this, 0);
    }
}
