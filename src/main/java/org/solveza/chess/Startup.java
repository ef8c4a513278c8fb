/*
 * Launcher screen. onCreate calls TimeChecker.getTime, inflates R.layout.startup and makes this
 * activity the click listener of its five buttons. onClick maps the clicked view's id to AiPlay,
 * BluePlay, SelfPlay, ReplayPicker or Help and starts that activity; any other id does nothing.
 * The app's version name is only logged.
 */
package org.solveza.chess;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.timecheck.TimeChecker;

public class Startup extends Activity implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.play_with_computer) {
            Intent intent = new Intent();
            intent.setClass(this, AiPlay.class);
            startActivity(intent);
        } else if (id == R.id.play_with_bluetooth) {
            Intent intent = new Intent();
            intent.setClass(this, BluePlay.class);
            startActivity(intent);
        } else if (id == R.id.play_with_yourself ) {
            Intent intent = new Intent();
            intent.setClass(this, SelfPlay.class);
            startActivity(intent);
        } else if (id == R.id.load_replay) {
            Intent intent = new Intent();
            intent.setClass(this, ReplayPicker.class);
            startActivity(intent);
        } else if (id == R.id.startup_about) {
            Intent intent = new Intent();
            intent.setClass(this, Help.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TimeChecker.getTime(this);

        setContentView(R.layout.startup);

        // Each of these ids must exist in R.layout.startup. findViewById returns null for a
        // missing id, and setOnClickListener would then throw.
        Button play_computer = findViewById(R.id.play_with_computer);
        play_computer.setOnClickListener(this);
        Button play_bluetooth = findViewById(R.id.play_with_bluetooth);
        play_bluetooth.setOnClickListener(this);

        Button play_self = findViewById(R.id.play_with_yourself);
        play_self.setOnClickListener(this);
        Button load_replay = findViewById(R.id.load_replay);
        load_replay.setOnClickListener(this);
        Button startup_about = findViewById(R.id.startup_about);
        startup_about.setOnClickListener(this);
        // Any failure while reading the package info, such as the package name not being found, is
        // caught and logged, so the screen still opens.
        try{
            PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName=packageInfo.versionName;
            Log.d("chess", versionName);

        } catch (Exception e){
            Log.d("chess", "e: " + e);
        }
    }
}
