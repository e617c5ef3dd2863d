/*
 * Drives the connection settings screen against the stub servers. A menu option fetches the
 * connection data from the address stored in "urlRetrofitClient" and fills the fields. The check
 * button tries the chosen address and, when it answers, stores the settings in SPClass
 * preferences. The change button saves and leaves. The switches choose the local address and turn
 * on the online connection, and the in-use text follows the local field and its switch. Without a
 * session, saving leads back to the login screen.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The connection settings are filled, tested and saved; a new address marks "ipChanged".
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeConnectionActivityTest {
    @Rule
    public StubServersRule servers = new StubServersRule();

    @Test
    public void fillsTestsAndSavesTheConnection() throws InterruptedException {
        realm().close();
        // Points the app's web client at the stub server, from which the sync menu option
        // downloads the settings.
        SPClass.strSetSP("urlRetrofitClient", StubServersRule.baseUrl());
        ChangeConnectionActivity screen = Robolectric.buildActivity(ChangeConnectionActivity.class).setup().get();
        EditText ipLocal = screen.findViewById(R.id.editTxtConnectionIPLocal);
        assertEquals("", ipLocal.getText().toString());

        // The sync option fills both addresses and the database name from the server. ipLocal in
        // preferences stays "ND" because nothing is saved until a check succeeds.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_option_syncData));
        await(() -> ipLocal.length() > 0);
        assertEquals(StubServersRule.sqlAddress(), ipLocal.getText().toString());
        assertEquals(StubServersRule.sqlAddress(), text(screen, R.id.editTxtConnectionIPExterna));
        assertEquals("Promex", text(screen, R.id.editTxtConnectionDataBase));
        assertEquals("ND", SPClass.strGetSP("ipLocal"));

        // A wrong port: the check says so.
        ipLocal.setText("127.0.0.1:1");
        ((Switch) screen.findViewById(R.id.switchIPLocal)).setChecked(true);
        // With the local switch on, the typed local address is shown as the one in use.
        assertEquals("IP en uso: 127.0.0.1:1 (local)", text(screen, R.id.txtIPCurrent));
        // The check against port 1 on loopback fails and ends in the connection-error dialog.
        screen.findViewById(R.id.btnCheckConnection).performClick();
        await(() -> dialog() instanceof SweetAlertDialog);
        assertEquals("Error de conexión", ((SweetAlertDialog) dialog()).getTitleText());
        // Clearing Robolectric's dialog record makes the next await wait for a new dialog instead
        // of finding this one.
        ShadowDialog.reset();

        ipLocal.setText(StubServersRule.sqlAddress());
        ((Switch) screen.findViewById(R.id.switchConnection)).setChecked(true);
        // A successful check stores the address, the database name and both switches. It also sets
        // ipChanged, since the address differs from the stored "ND".
        screen.findViewById(R.id.btnCheckConnection).performClick();
        await(() -> dialog() instanceof SweetAlertDialog);
        assertEquals("Hay conexión con el Servidor.", ((SweetAlertDialog) dialog()).getContentText());
        assertEquals(StubServersRule.sqlAddress(), SPClass.strGetSP("ipLocal"));
        assertEquals("Promex", SPClass.strGetSP("dataBase"));
        assertTrue(SPClass.boolGetSP("useIPLocal"));
        assertTrue(SPClass.boolGetSP("onlineConnection"));
        assertTrue(SPClass.boolGetSP("ipChanged"));

        ((EditText) screen.findViewById(R.id.editTxtConnectionDataBase)).setText("");
        // An empty database name is refused with a toast, and the screen stays open.
        screen.findViewById(R.id.btnChangeConnection).performClick();
        assertEquals("Escribe el nombre de la base de datos.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.editTxtConnectionDataBase)).setText("Promex");
        started();
        // With a name present, the change button saves and finishes the screen.
        screen.findViewById(R.id.btnChangeConnection).performClick();
        assertTrue(screen.isFinishing());
        // No session yet: back to the login.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
