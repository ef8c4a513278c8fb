package app.startup;

import android.app.Application;

import com.bootstrap.runtime.Bootstrap;

public class StartupApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed only after the base application's own onCreate has finished.
        Bootstrap.install(this, 0);
    }
}
