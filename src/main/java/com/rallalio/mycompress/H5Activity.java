/*
 * Shows a title bar and a web page loaded into a WebView, with a back icon that closes the screen.
 * The static starter passes title and url as "title" and "url" extras, and onCreate reads them
 * back, so the keys must stay the same in both places.
 */
package com.rallalio.mycompress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page (agreements, policies) under the title bar.
 */
public class H5Activity extends AppCompatActivity {

    public static void startH5Activity(Context context, String title, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        // Links inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A null or empty url loads nothing and leaves the page blank.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }
}
