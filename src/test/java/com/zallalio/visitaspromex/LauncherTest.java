/*
 * Checks that the app opens on its login screen when pointed at the stub servers. StubServersRule
 * starts the servers, and the test writes their settings through SPClass. It then resolves the
 * manifest's launch intent, builds that activity with Robolectric and prints the visible text of
 * its view tree. It passes when the launcher is LoginActivity and the printed text contains
 * "Iniciar sesión".
 */
package com.zallalio.visitaspromex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalio.visitaspromex.activities.LoginActivity;
import com.zallalio.visitaspromex.application.SPClass;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The README's start: the stand-in servers run, the app's settings point at them, and the launcher
 * activity of the manifest opens under Robolectric; what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public StubServersRule servers = new StubServersRule();

    @Test
    public void launcherActivityOpens() throws Exception {
        // SPClass is built with the application before its static setters are called below.
        new SPClass(RuntimeEnvironment.getApplication());
        for (Map.Entry<String, Object> setting : StubServersRule.settings().entrySet()) {
            // Booleans go to boolSetSP and every other value is cast to String, which fits
            // settings() holding only String and Boolean values; a value of any other type would
            // throw ClassCastException here.
            if (setting.getValue() instanceof Boolean) SPClass.boolSetSP(setting.getKey(), (Boolean) setting.getValue());
            else SPClass.strSetSP(setting.getKey(), (String) setting.getValue());
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        StringBuilder shown = new StringBuilder();
        print(screen.getWindow().getDecorView(), shown);
        System.out.println("SQL Server stand-in: " + StubServersRule.sqlAddress() + ", web API stand-in: " + StubServersRule.baseUrl());
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + shown);
        assertEquals(true, shown.toString().contains("Iniciar sesión"));
    }

    private static void print(View view, StringBuilder shown) {
        // A hidden or gone view is skipped along with its whole subtree, so only what is visible
        // gets printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView with empty text prints its hint in brackets instead: an empty field with
            // hint H appears as "[H]".
            shown.append("\n  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
