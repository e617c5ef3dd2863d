/*
 * Shows the session's seller from the stored preferences and offers four actions. The local backup
 * is written here and reported by file name; the restore and data screens are opened through
 * FunctionsApp; the logout needs a confirmation. The last sync date is refreshed on every resume,
 * so it is current after coming back from those screens.
 */
package com.zallalio.visitaspromex.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;

import java.io.File;

/**
 * The seller's account: name, number and last sync; backup and restore of the local database, the
 * local data status, and the logout.
 */
public class AccountActivity extends AppCompatActivity {

    TextView txtName, txtNamePerson, txtLastSync;
    LinearLayout layoutCreateBackup, layoutRetoreBackup, layoutStatistics, layoutLogout;
    FloatingActionButton fbtnBack;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        getSupportActionBar().hide();

        txtName = findViewById(R.id.txtName);
        txtNamePerson = findViewById(R.id.txtNamePerson);
        txtLastSync = findViewById(R.id.txtLastSync);
        layoutCreateBackup = findViewById(R.id.layoutCreateBackup);
        layoutRetoreBackup = findViewById(R.id.layoutRetoreBackup);
        layoutStatistics = findViewById(R.id.layoutStatistics);
        layoutLogout = findViewById(R.id.layoutLogout);
        fbtnBack = findViewById(R.id.fbtnBack);

        txtName.setText(SPClass.strGetSP("name"));
        // The seller number comes from the "user" key saved at login, and a supervisor gets a
        // suffix, e.g. user 12 gives "Vendedor #12 (Supervisor)".
        txtNamePerson.setText("Vendedor #" + SPClass.intGetSP("user") + (baseApp.isSuperUser() ? " (Supervisor)" : ""));

        layoutCreateBackup.setOnClickListener(v -> {
            // A null result is treated as a failed backup; only a non-null file is logged and
            // named in the toast.
            File backup = baseApp.backupDBRealm();
            if (backup != null) {
                baseApp.saveLog("Respaldo de la base de datos");
                baseApp.showToast("Respaldo creado: " + backup.getName());
            } else {
                baseApp.showAlertDialog("error", "Error", "No se pudo crear el respaldo de la base de datos.", true);
            }
        });

        layoutRetoreBackup.setOnClickListener(v -> functionsApp.goRestoreDBActivity());

        layoutStatistics.setOnClickListener(v -> functionsApp.goDownloadDataActivity());

        layoutLogout.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("¿Estás seguro que quieres cerrar tu sesión?")
                .setCancelable(true)
                .setPositiveButton("Sí", (dialog, id) -> {
                    // Runs only after the user confirms with "Sí"; the log entry is saved before
                    // logoutForced is called.
                    baseApp.saveLog("Cierre de sesión");
                    baseApp.logoutForced();
                })
                .setNegativeButton("No", null)
                .show());

        fbtnBack.setOnClickListener(v -> finish());
    }

    public void getDateLastSync() {
        String dateLastSync = SPClass.strGetSP("date_last_sync");
        // "ND" is taken as the never-synced marker; otherwise the stored text is shown as is,
        // followed by the same date parsed by convertDate and reformatted by dateFormat.
        if (dateLastSync.equals("ND")) {
            txtLastSync.setText("Última sincronización: sin sincronizar");
        } else {
            txtLastSync.setText("Última sincronización: " + dateLastSync + " (" + baseApp.dateFormat(baseApp.convertDate(dateLastSync)) + ")");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called here rather than in onCreate so that a sync done on another screen shows when the
        // user comes back.
        getDateLastSync();
        baseApp.saveLog("Mi Cuenta");
    }
}
