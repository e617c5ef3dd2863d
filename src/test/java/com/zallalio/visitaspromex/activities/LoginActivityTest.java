/*
 * Checks login against the stub servers that StubServersRule supplies, the session flags kept in
 * SPClass preferences, and the redirects between LoginActivity, MainActivity and
 * ChangeConnectionActivity. Each test closes the realm returned by realm() before building a
 * screen. The network test calls useStubServers() and uses await() to wait for replies that arrive
 * after the click.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.StubServersRule;
import com.zallalio.visitaspromex.application.SPClass;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and log in; a kept session skips the login; a changed connection asks for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StubServersRule servers = new StubServersRule();

    /**
     * Fills both fields and presses the button. The outcome shows up as a toast, a dialog, or the
     * screen finishing.
     */
    private void login(LoginActivity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.editTxtUser)).setText(user);
        ((EditText) screen.findViewById(R.id.editTxtPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void checksTheUserOnTheServerAndKeepsTheSession() throws InterruptedException {
        realm().close();
        useStubServers();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An empty password is refused with a toast and no dialog.
        login(screen, "jperez", "");
        assertEquals("Escribe tu usuario y tu contraseña.", ShadowToast.getTextOfLatestToast());

        login(screen, "jperez", "9999");
        // The reply to a wrong password arrives later, so the test waits for the SweetAlertDialog
        // instead of reading it at once.
        await(() -> dialog() instanceof SweetAlertDialog);
        assertEquals("El usuario o la contraseña son incorrectos.", ((SweetAlertDialog) dialog()).getContentText());
        assertFalse(SPClass.boolGetSP("session"));

        // Set before the good login to show that a successful login clears it.
        SPClass.boolSetSP("ipChanged", true);
        login(screen, "jperez", "1234");
        // On success the screen finishes and stores the session, user id 101, full name and
        // supervisor flag for the stub user jperez/1234.
        await(screen::isFinishing);
        assertTrue(SPClass.boolGetSP("session"));
        assertEquals(101, SPClass.intGetSP("user"));
        assertEquals("Juan Pérez Gómez", SPClass.strGetSP("name"));
        assertFalse(SPClass.boolGetSP("isSupervisor"));
        assertFalse(SPClass.boolGetSP("ipChanged"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheConnectionScreen() {
        realm().close();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        started();
        // Calls the handler directly with a fake menu item, so no menu needs to be inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_option_settings));
        assertEquals(ChangeConnectionActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aKeptSessionSkipsTheLoginUntilTheConnectionChanges() {
        realm().close();
        // A kept session with a user makes LoginActivity finish during setup and open
        // MainActivity.
        SPClass.boolSetSP("session", true);
        SPClass.intSetSP("user", 101);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // With ipChanged set, MainActivity finishes at once, drops the session and sends the user
        // back to LoginActivity.
        SPClass.boolSetSP("ipChanged", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertFalse(SPClass.boolGetSP("session"));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
