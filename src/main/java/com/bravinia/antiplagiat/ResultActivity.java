/*
 * Shows a check result: newIntent packs a page URL into the intent, and onCreate loads that URL
 * into the layout's WebView.
 */
package com.bravinia.antiplagiat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class ResultActivity extends Activity {
    /**
     * MainActivityTest reads the started URL by this same literal, so the two must change
     * together.
     */
    private static final String EXTRA_URL = "com.bravinia.antiplagiat.url";

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // страница результата проверки
        WebView webView = findViewById(R.id.web);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
