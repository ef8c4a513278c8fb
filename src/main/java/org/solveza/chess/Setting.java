/*
 * Shows the app's preference screen, stored in a private shared-preferences file named by
 * PREF_NAME rather than in the default one. getPrefs writes the defaults from R.xml.setting into
 * that file before returning it, and onCreate calls it before inflating the screen. Clicks on the
 * entries keyed share_app and vote_app reach onPreferenceClick, which either sends the installed
 * APK through ACTION_SEND or opens the app's market page.
 */
package org.solveza.chess;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class Setting extends PreferenceActivity
    implements Preference.OnPreferenceClickListener
{
    public static final String PREF_NAME = "setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPrefs(this);
        // This must come before addPreferencesFromResource; otherwise the inflated preferences
        // would read and write the default file instead of PREF_NAME.
        getPreferenceManager().setSharedPreferencesName(PREF_NAME);
        addPreferencesFromResource(R.xml.setting);

        // Both keys must exist in R.xml.setting. findPreference returns null for a missing key,
        // and the listener call would then throw.
        Preference share_app = findPreference("share_app");
        share_app.setOnPreferenceClickListener(this);

        Preference vote_app = findPreference("vote_app");
        vote_app.setOnPreferenceClickListener(this);
    }

    static SharedPreferences getPrefs(Context context)
    {
        // Because readAgain is false, the XML defaults are applied only once, so values the user
        // has already changed are kept.
        PreferenceManager.setDefaultValues(context, PREF_NAME, Context.MODE_PRIVATE, R.xml.setting, false);
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Returning false for any other key leaves that click to the default handling.
        boolean result = true;
        if (preference.getKey().equals("share_app")) {
            shareApp();
        } else if (preference.getKey().equals("vote_app")) {
            voteApp();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the installed APK path of this app's package, or null when it can't be found, in
     * which case shareApp does nothing.
     */
    String getPath()
    {
        String packageName = getPackageName();
        String result = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            result = pi.applicationInfo.sourceDir;
        } catch (Exception e) {
            Log.d("chess", "source package not found");
        }
        return result;
    }

    public void shareApp()
    {
        String path = getPath();
        if (path != null) {
            File file = new File(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // An APK is a zip archive, which is why this MIME type is used. The file goes out as a
            // file URI.
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        }
    }

    void voteApp()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }
}
