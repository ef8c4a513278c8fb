/*
 * Shows one bundled asset file in the layout's WebView, named by the launching intent's "file"
 * extra; without an intent or that extra the view loads nothing.
 */
package org.solveza.chess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpContent extends Activity{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.help_content);
    
    Intent intent = getIntent();
    if(intent != null){
      String file = intent.getStringExtra("file");
      if(file != null){
       String url = "file:///android_asset/"+ file;
       WebView wv = findViewById(R.id.help_view);
       wv.loadUrl(url);
      }
    }
  }

}
