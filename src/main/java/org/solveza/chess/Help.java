/*
 * Builds a three-tab screen: the Setting activity, then two HelpContent tabs that each name an
 * HTML file through the "file" extra, one for the overview and one for help. Every tab uses the
 * system big-star drawable as its icon and the same tag.
 */
package org.solveza.chess;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class Help extends TabActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TabHost tabHost = getTabHost();

    Intent intent = new Intent(this, Setting.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    tabHost.addTab(tabHost
        .newTabSpec("tab") // Tab Spec
        .setIndicator(getString(R.string.setting), getResources().getDrawable(android.R.drawable.btn_star_big_on))
        .setContent(intent));

    // Reassigned to a new Intent so that this tab gets its own "file" extra.
    intent = new Intent(this, HelpContent.class);
    intent.putExtra("file", "overview.html");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    tabHost.addTab(tabHost
        .newTabSpec("tab") // Tab Spec
        .setIndicator(getString(R.string.app_name), getResources().getDrawable(android.R.drawable.btn_star_big_on))
        .setContent(intent));

    intent = new Intent(this, HelpContent.class);
    intent.putExtra("file", "help.html");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    tabHost.addTab(tabHost
        .newTabSpec("tab") // Tab Spec
        .setIndicator(getString(R.string.help), getResources().getDrawable(android.R.drawable.btn_star_big_on))
        .setContent(intent));
  }
}
