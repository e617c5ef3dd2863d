/*
 * Drives the account screen and the restore screen it opens. The session, seller and last sync
 * time are stored in SPClass preferences, and the Realm holds one client. A backup of that Realm
 * is renamed and dated one day back, the client is deleted, and the account screen makes a second
 * backup. Restoring the older file must bring the client back into the default Realm and restart
 * home with a cleared task. Logging out then clears the session flag and starts the login screen.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The account shows the seller and the last sync, makes a backup, restores one (newest
 * first, after asking) and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Clicks the given button of the current AlertDialog, then lets 100 ms run so the button's
     * work is done before the next assertion.
     */
    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void showsTheSellerBacksUpRestoresAndLogsOut() {
        // This Realm stays open for the whole test and is closed at its end.
        Realm realm = realm();
        SPClass.boolSetSP("session", true);
        SPClass.intSetSP("user", 101);
        SPClass.strSetSP("name", "Juan Pérez Gómez");
        SPClass.strSetSP("date_last_sync", minutesAgo(5));
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false));

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Juan Pérez Gómez", text(account, R.id.txtName));
        assertEquals("Vendedor #101", text(account, R.id.txtNamePerson));
        assertTrue(text(account, R.id.txtLastSync).endsWith("(hace 5 minutos)"));

        // The first backup still holds the client. Renaming it and setting its time 86,400,000 ms
        // (one day) back makes it the older of the two files.
        File dir = new BaseApp(app()).getBackupsDir();
        dir.mkdirs();
        File older = new File(dir, "respaldo_20200101_000000.realm");
        new BaseApp(app()).backupDBRealm().renameTo(older);
        older.setLastModified(System.currentTimeMillis() - 86_400_000L);
        // Deleting the client after the first backup makes the two backups differ, so the restore
        // result can tell them apart.
        realm.executeTransaction(r -> r.delete(Client.class));
        account.findViewById(R.id.layoutCreateBackup).performClick();
        // The account's backup button adds the second file, giving two.
        assertEquals(2, dir.listFiles().length);

        started();
        account.findViewById(R.id.layoutRetoreBackup).performClick();
        assertEquals(RestoreDBActivity.class.getName(), started().getComponent().getClassName());
        RestoreDBActivity restore = Robolectric.buildActivity(RestoreDBActivity.class).setup().get();
        List<View> rows = rows(restore.findViewById(R.id.recyclerViewFiles));
        // The list shows the newest first, so the renamed older backup is the second row.
        assertEquals(2, rows.size());
        assertEquals("respaldo_20200101_000000.realm", text(rows.get(1), R.id.txtName));

        // Choosing the older backup and confirming restores it. The restore screen finishes and
        // home is started with FLAG_ACTIVITY_CLEAR_TASK.
        rows.get(1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(restore.isFinishing());
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A fresh default instance finds the client again, which only the older backup contained.
        try (Realm restored = Realm.getDefaultInstance()) {
            assertEquals("Abarrotes La Esperanza", restored.where(Client.class).findFirst().getNombre_cliente());
        }

        // Logout also asks first; confirming clears the session flag.
        account.findViewById(R.id.layoutLogout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(SPClass.boolGetSP("session"));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        realm.close();
    }

    @Test
    public void withoutBackupsTheRestoreScreenSaysSo() {
        realm().close();
        // No backup file exists in this test, so the restore screen shows its no-data layout.
        RestoreDBActivity restore = Robolectric.buildActivity(RestoreDBActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(restore, R.id.layoutNotData));
    }
}
