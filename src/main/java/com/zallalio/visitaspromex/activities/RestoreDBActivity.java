/*
 * Lists the ".realm" files in the backups folder and lets the user restore one. onCreate binds the
 * views and calls getFiles. getFiles reads and sorts the folder into listFiles, then either shows
 * the empty-state layout or attaches an AdapterFiles that reads listFiles by position. A tapped
 * row goes through askRestore, and only the dialog's "Sí" runs restoreBackup. restoreBackup copies
 * the file over the local database, logs it and restarts the task at MainActivity. If the copy
 * fails, an alert shows the exception and the screen stays open.
 */
package com.zallalio.visitaspromex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The backups of the local database (BaseApp.backupDBRealm), newest first. The chosen one replaces
 * the local database after asking, and the home screen opens with its data.
 */
public class RestoreDBActivity extends AppCompatActivity {

    RecyclerView recyclerViewFiles;
    RelativeLayout layoutNotData;
    FloatingActionButton fbtnBack;
    /**
     * AdapterFiles reads this field on every bind and for its count, so it always sees the list
     * that getFiles last assigned.
     */
    List<File> listFiles = new ArrayList<>();

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_dbbackup);
        getSupportActionBar().hide();

        recyclerViewFiles = findViewById(R.id.recyclerViewFiles);
        layoutNotData = findViewById(R.id.layoutNotData);
        fbtnBack = findViewById(R.id.fbtnBack);

        // A one-column grid, so the rows stack as in a vertical list.
        recyclerViewFiles.setLayoutManager(new GridLayoutManager(this, 1));

        getFiles();

        fbtnBack.setOnClickListener(v -> finish());
    }

    public void getFiles() {
        // Only names ending in ".realm" are kept; File.listFiles returns null when the folder is
        // missing or can't be read, and the next line turns that null into an empty list.
        File[] files = baseApp.getBackupsDir().listFiles((dir, name) -> name.endsWith(".realm"));
        listFiles = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // reversed() flips the whole comparator, including the name tie-break: the newest
        // modification time comes first, and files with equal times are in descending name order,
        // e.g. "b.realm" before "a.realm".
        listFiles.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());

        // With no backups the list is hidden and the empty-state layout shown instead; the adapter
        // is only set when there is something to show.
        if (listFiles.isEmpty()) {
            recyclerViewFiles.setVisibility(View.GONE);
            layoutNotData.setVisibility(View.VISIBLE);
        } else {
            recyclerViewFiles.setVisibility(View.VISIBLE);
            layoutNotData.setVisibility(View.GONE);
            recyclerViewFiles.setAdapter(new AdapterFiles());
        }
    }

    /**
     * Restoring replaces the phone's data, so it only happens from the "Sí" button; "No" or
     * cancelling closes the dialog with nothing changed.
     */
    public void askRestore(File backup) {
        new AlertDialog.Builder(this)
                .setTitle("Restaurar respaldo")
                .setMessage("¿Restaurar el respaldo " + backup.getName() + "? Los datos actuales del teléfono se reemplazarán.")
                .setCancelable(true)
                .setPositiveButton("Sí", (dialog, id) -> restoreBackup(backup))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Puts the backup in place of the local database file; Realm reads it on the next open.
     */
    public void restoreBackup(File backup) {
        try {
            // REPLACE_EXISTING lets the copy overwrite the current database file; without it
            // Files.copy throws when the target already exists.
            Files.copy(backup.toPath(), new File(getFilesDir(), "default.realm").toPath(), StandardCopyOption.REPLACE_EXISTING);
            Realm.getDefaultInstance().close();
        } catch (Exception ex) {
            // The alert shows the exception's text and the method returns, so no log is written,
            // no navigation happens and the list stays on screen.
            baseApp.showAlert("Error", "No se pudo restaurar el respaldo, reporta el siguiente error al departamento de Sistemas: " + ex);
            return;
        }
        baseApp.saveLog("Restauración del respaldo " + backup.getName());
        baseApp.showToast("Respaldo restaurado.");

        // The screens open below show the replaced data, so they are closed.
        Intent iMainActivity = new Intent(this, MainActivity.class);
        iMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(iMainActivity);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged each time the screen comes back to the front, not only on the first open.
        baseApp.saveLog("Restaurar respaldo");
    }

    /**
     * One row per backup file: name, date and size; a tap asks to restore it.
     */
    class AdapterFiles extends RecyclerView.Adapter<AdapterFiles.FileViewHolder> {

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_files, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            File backup = listFiles.get(position);
            holder.txtName.setText(backup.getName());
            // The date comes from the file's modification time, the same value the list is sorted
            // by; Locale.US keeps the digits plain ASCII whatever the device locale.
            holder.txtDate.setText("Fecha: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(backup.lastModified())));
            // Integer division truncates to whole KB, and the minimum shown is 1: a 500-byte file
            // gives 0, which is shown as "1 KB"; 2,560 bytes gives "2 KB".
            holder.txtSize.setText("Tamaño: " + Math.max(1, backup.length() / 1024) + " KB");
            // The row passes its own File, so the dialog names and restores exactly the backup
            // that row shows.
            holder.itemView.setOnClickListener(v -> askRestore(backup));
        }

        @Override
        public int getItemCount() {
            return listFiles.size();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtDate, txtSize;

            FileViewHolder(@NonNull View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                txtDate = itemView.findViewById(R.id.txtDate);
                txtSize = itemView.findViewById(R.id.txtSize);
            }
        }
    }
}
