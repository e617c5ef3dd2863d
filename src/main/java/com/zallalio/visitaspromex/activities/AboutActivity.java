/*
 * Shows the app name and the version name read from the package manager, and logs each visit to
 * the screen on resume. Back, from either the button or the system key, goes through backFunction.
 */
package com.zallalio.visitaspromex.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;

/**
 * The app's name and installed version.
 */
public class AboutActivity extends AppCompatActivity {

    TextView txtNameApp, txtVersion;
    FloatingActionButton fbtnBack;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().hide();

        txtNameApp = findViewById(R.id.txtNameApp);
        txtVersion = findViewById(R.id.txtVersion);
        fbtnBack = findViewById(R.id.fbtnBack);

        txtNameApp.setText(getString(R.string.app_name));
        try {
            // getPackageInfo with flags 0 reads this app's own package entry, so versionName is
            // the installed one; the NameNotFoundException branch shows "Versión desconocida"
            // instead.
            txtVersion.setText("Versión " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText("Versión desconocida");
        }

        fbtnBack.setOnClickListener(v -> backFunction());
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    /**
     * goAboutActivity closed the home screen, so it is opened again.
     */
    public void backFunction() {
        functionsApp.goMainActivity();
        // Zero for both animations replaces the default transition, so the return to the home
        // screen shows no slide.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging in onResume rather than onCreate records each return to the screen, not just its
        // creation.
        baseApp.saveLog("Acerca de");
    }
}
