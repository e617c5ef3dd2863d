/*
 * Edits the server connection settings kept in SPClass. The fields are filled from the stored
 * values, with "ND" shown as empty, and are written back only through saveConnection, which both
 * the check and the save buttons call first. saveConnection validates the fields and compares them
 * with what was stored before it writes them, and only a difference in an address, the database or
 * the address choice sets "ipChanged". The menu can prefill the fields from the web API, and
 * leaving goes to the home screen or the login depending on the session.
 */
package com.zallalio.visitaspromex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.api.RetrofitClient;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.WResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Connection settings: the SQL Server's local and external addresses, its database, which address
 * is used and whether prices are read online. Saving a new address marks "ipChanged", so
 * MainActivity asks for a new login.
 */
public class ChangeConnectionActivity extends AppCompatActivity {

    EditText editTxtConnectionIPLocal, editTxtConnectionIPExterna, editTxtConnectionDataBase;
    Switch switchIPLocal, switchConnection;
    TextView txtIPCurrent;
    Button btnCheckConnection, btnChangeConnection;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Conexión");

        editTxtConnectionIPLocal = findViewById(R.id.editTxtConnectionIPLocal);
        editTxtConnectionIPExterna = findViewById(R.id.editTxtConnectionIPExterna);
        editTxtConnectionDataBase = findViewById(R.id.editTxtConnectionDataBase);
        switchIPLocal = findViewById(R.id.switchIPLocal);
        switchConnection = findViewById(R.id.switchConnection);
        txtIPCurrent = findViewById(R.id.txtIPCurrent);
        btnCheckConnection = findViewById(R.id.btnCheckConnection);
        btnChangeConnection = findViewById(R.id.btnChangeConnection);

        editTxtConnectionIPLocal.setText(getSetting("ipLocal"));
        editTxtConnectionIPExterna.setText(getSetting("ipExterna"));
        editTxtConnectionDataBase.setText(getSetting("dataBase"));
        // "useIPLocal" picks which address field is in use; "onlineConnection" is only shown and
        // stored here.
        switchIPLocal.setChecked(SPClass.boolGetSP("useIPLocal"));
        switchConnection.setChecked(SPClass.boolGetSP("onlineConnection"));
        showCurrentIP();

        // The label is rebuilt at start, when this switch flips and after the API fill; edits to
        // the address fields show at the next of those.
        switchIPLocal.setOnCheckedChangeListener((button, checked) -> showCurrentIP());

        // The check uses the data on screen, so it is saved first.
        btnCheckConnection.setOnClickListener(v -> {
            if (saveConnection()) new checkConnectionTask().execute();
        });

        // A failed validation keeps the user on the screen with the toast from saveConnection;
        // only a successful save leaves it.
        btnChangeConnection.setOnClickListener(v -> {
            if (saveConnection()) {
                baseApp.showToast("Datos de conexión guardados.");
                backFunction();
            }
        });
    }

    /**
     * A setting as text for a field: "" when it is not set.
     */
    private String getSetting(String key) {
        String value = SPClass.strGetSP(key);
        // Stored "ND" is the not-set marker; it becomes an empty string so the user sees a blank
        // box, e.g. for a database that was never entered.
        return value.equals("ND") ? "" : value;
    }

    public void showCurrentIP() {
        String ip = (switchIPLocal.isChecked() ? editTxtConnectionIPLocal : editTxtConnectionIPExterna).getText().toString().trim();
        txtIPCurrent.setText("IP en uso: " + (ip.isEmpty() ? "sin configurar" : ip) + (switchIPLocal.isChecked() ? " (local)" : " (externa)"));
    }

    /**
     * Saves the fields and switches; false, with a message, when the address in use or the
     * database is empty.
     */
    public boolean saveConnection() {
        String ipLocal = editTxtConnectionIPLocal.getText().toString().trim();
        String ipExterna = editTxtConnectionIPExterna.getText().toString().trim();
        String dataBase = editTxtConnectionDataBase.getText().toString().trim();
        boolean useIPLocal = switchIPLocal.isChecked();

        // Only the address chosen by the switch has to be filled; the other may stay empty, e.g.
        // external use with an empty local field passes.
        if ((useIPLocal ? ipLocal : ipExterna).isEmpty()) {
            baseApp.showToast("Escribe la IP " + (useIPLocal ? "local" : "externa") + " del Servidor.");
            return false;
        }
        if (dataBase.isEmpty()) {
            baseApp.showToast("Escribe el nombre de la base de datos.");
            return false;
        }

        // Computed before the saves below, because afterwards the stored values would equal the
        // fields and nothing would count as changed. The onlineConnection switch is left out, so
        // toggling it alone does not set "ipChanged".
        boolean changed = !ipLocal.equals(getSetting("ipLocal")) || !ipExterna.equals(getSetting("ipExterna"))
                || !dataBase.equals(getSetting("dataBase")) || useIPLocal != SPClass.boolGetSP("useIPLocal");

        saveSetting("ipLocal", ipLocal);
        saveSetting("ipExterna", ipExterna);
        saveSetting("dataBase", dataBase);
        SPClass.boolSetSP("useIPLocal", useIPLocal);
        SPClass.boolSetSP("onlineConnection", switchConnection.isChecked());

        // Only a real change sets "ipChanged" and writes the log entry, so saving unchanged data
        // leaves the flag as it was.
        if (changed) {
            SPClass.boolSetSP("ipChanged", true);
            baseApp.saveLog("Cambio de conexión a " + (useIPLocal ? ipLocal : ipExterna));
        }
        return true;
    }

    private void saveSetting(String key, String value) {
        // An empty value removes the key instead of storing an empty string.
        if (value.isEmpty()) SPClass.deleteSP(key);
        else SPClass.strSetSP(key, value);
    }

    private class checkConnectionTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Disabled during the check so a second tap cannot start another task; onPostExecute
            // enables it again whatever the result.
            btnCheckConnection.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the network check does not block the UI.
            return baseApp.verifyServerConnection();
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            btnCheckConnection.setEnabled(true);
            if (connected) {
                baseApp.showAlertDialog("info", "Conexión correcta", "Hay conexión con el Servidor.", true);
            } else {
                baseApp.showAlertDialog("error", "Error de conexión", "No hay conexión al Servidor, revisa los datos de conexión e inténtalo de nuevo.", true);
            }
        }
    }

    /**
     * Fills the fields with the connection data the web API suggests; nothing is saved until the
     * user saves.
     */
    public void getConnectionData() {
        RetrofitClient.getInstance().getApi().getConnectionData().enqueue(new Callback<WResponse>() {
            @Override
            public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, and that case is
                // reported like a missing answer.
                WResponse wResponse = response.body();
                if (wResponse == null) {
                    baseApp.showToast("No se pudieron cargar los datos de conexión.");
                    return;
                }
                // Each field is replaced only when the API sends it, so a partial answer keeps
                // what the user typed in the rest.
                if (wResponse.getIpLocal() != null) editTxtConnectionIPLocal.setText(wResponse.getIpLocal());
                if (wResponse.getIpExterna() != null) editTxtConnectionIPExterna.setText(wResponse.getIpExterna());
                if (wResponse.getDataBase() != null) editTxtConnectionDataBase.setText(wResponse.getDataBase());
                // The address fields may have changed, so the in-use label is rebuilt.
                showCurrentIP();
                baseApp.showToast("Datos de conexión cargados, guárdalos para usarlos.");
            }

            @Override
            public void onFailure(Call<WResponse> call, Throwable t) {
                baseApp.showToast("No se pudieron cargar los datos de conexión: " + t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_connection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backFunction();
            return true;
        } else if (id == R.id.menu_option_syncData) {
            getConnectionData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    /**
     * The screen that opened this one was closed, so it is opened again: the home screen with a
     * session, else the login.
     */
    public void backFunction() {
        if (baseApp.returnSessionVerify()) {
            functionsApp.goMainActivity();
        } else {
            functionsApp.goLoginActivity();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        baseApp.saveLog("Configuración de conexión");
    }
}
