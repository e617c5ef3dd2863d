/*
 * With a kept session, onCreate forwards to MainActivity before any layout is set. Otherwise login
 * checks the fields and the network, and loginTask then calls the server procedure off the UI
 * thread with the user and password as parameters. Its result fields are read back in
 * onPostExecute, which writes the session keys and opens MainActivity. The options menu leads to
 * the connection settings, which can be reached before any session exists.
 */
package com.zallalio.visitaspromex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Launcher. With a kept session it goes straight to MainActivity; otherwise it checks the user and
 * password against the server and keeps the seller's number, name and role as the session.
 */
public class LoginActivity extends AppCompatActivity {

    EditText editTxtUser, editTxtPassword;
    Button btnLogin;
    ProgressBar progressBarLogin;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves the view fields null; nothing else in onCreate
        // runs for a kept session.
        if (baseApp.returnSessionVerify()) {
            functionsApp.goMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);

        editTxtUser = findViewById(R.id.editTxtUser);
        editTxtPassword = findViewById(R.id.editTxtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        progressBarLogin = findViewById(R.id.progressBarLogin);

        btnLogin.setOnClickListener(v -> login());
    }

    public void login() {
        String user = editTxtUser.getText().toString().trim();
        // The user name is trimmed but the password is not, so spaces around the password are sent
        // as typed.
        String password = editTxtPassword.getText().toString();

        // Checks run in order: empty fields first, then connectivity, and only then is a task
        // started, so no server call is made offline.
        if (user.isEmpty() || password.isEmpty()) {
            baseApp.showToast("Escribe tu usuario y tu contraseña.");
        } else if (!BaseApp.isOnline(this)) {
            baseApp.showAlertDialog("error", "Error al iniciar sesión", "Prende tu señal de datos o conéctate a una red WIFI para poder iniciar sesión.", true);
        } else {
            new loginTask(user, password).execute();
        }
    }

    /**
     * Asks the server for the seller with this user and password. The answer is a row with persona,
     * nombre_persona and supervisor, or no row when they do not match.
     */
    private class loginTask extends AsyncTask<Void, Void, String> {
        private final String user, password;
        /**
         * Filled by doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the UI thread.
         */
        private int persona;
        private String namePerson;
        private boolean supervisor;

        loginTask(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Disabling the button keeps a second tap from starting a parallel login while this
            // one runs.
            btnLogin.setEnabled(false);
            progressBarLogin.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null when the user was found, else the message to show.
         */
        @Override
        protected String doInBackground(Void... params) {
            // The two ? placeholders are bound below with setString, so the typed text is passed
            // as parameters rather than spliced into the statement.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Valida_Usuario_Android ?, ?");
            if (loComando == null) {
                return "No hay conexión al Servidor, revisa los datos de conexión e inténtalo de nuevo.";
            }
            // try-with-resources closes the statement's connection on every exit, including the
            // early return for a missing row and the catch.
            try (Connection connection = loComando.getConnection()) {
                loComando.setString(1, user);
                loComando.setString(2, password);
                ResultSet Datos = loComando.executeQuery();
                if (!Datos.next()) {
                    return "El usuario o la contraseña son incorrectos.";
                }
                persona = Datos.getInt("persona");
                // A null nombre_persona would throw on trim and end in the catch below, which
                // returns the error message instead of opening a session.
                namePerson = Datos.getString("nombre_persona").trim();
                supervisor = Datos.getBoolean("supervisor");
                return null;
            } catch (Exception ex) {
                baseApp.showLog("Error en SP Valida_Usuario_Android: " + ex);
                return "Ocurrió un error al iniciar sesión, reporta el siguiente error al departamento de Sistemas: " + ex;
            }
        }

        @Override
        protected void onPostExecute(String error) {
            btnLogin.setEnabled(true);
            progressBarLogin.setVisibility(View.GONE);

            if (error != null) {
                baseApp.showAlertDialog("error", "Error al iniciar sesión", error, true);
                return;
            }

            // All session keys are written before goMainActivity, so the next screen finds user,
            // name, role and the session flag already set.
            SPClass.intSetSP("user", persona);
            SPClass.strSetSP("name", namePerson);
            SPClass.boolSetSP("isSupervisor", supervisor);
            SPClass.boolSetSP("session", true);
            // A new login already uses the current connection data.
            SPClass.deleteSP("ipChanged");

            baseApp.saveLog("Inicio de sesión");
            functionsApp.goMainActivity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_option_settings) {
            // The connection screen opens from here without a session, and its backFunction then
            // returns to the login.
            functionsApp.goChangeConnection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not when a kept session already sent the user on to MainActivity.
        if (!isFinishing()) baseApp.saveLog("Pantalla de Inicio de sesión");
    }
}
