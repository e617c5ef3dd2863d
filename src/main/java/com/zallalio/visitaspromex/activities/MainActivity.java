/*
 * Runs the app's home screen: it shows the client lists stored in the local Realm database, links
 * to the other screens, checks the installed version against the one the server reports, and runs
 * the data sync. A sync uploads visits and their details, wipes the local catalog tables, then
 * refills them from stored procedures run through baseApp.execute_SP, one loader at a time on an
 * AsyncTask thread. The loaders share two fields: nUser picks whose lists are downloaded, and
 * messagesSync collects each loader's result text for the summary dialog. Loader order matters.
 * Lists must exist before their clients are fetched, and clients must exist before map routes are
 * built from them. A supervisor can pick another seller in the spinner to download that seller's
 * lists; the logged-in user is restored once the sync ends.
 */
package com.zallalio.visitaspromex.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterLists;
import com.zallalio.visitaspromex.api.RetrofitClient;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.MapRoute;
import com.zallalio.visitaspromex.models.Personal;
import com.zallalio.visitaspromex.models.SubLine;
import com.zallalio.visitaspromex.models.VisitsClasification;
import com.zallalio.visitaspromex.models.WResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    TextView txtViewName, txtViewNameLists;

    LinearLayout layoutSyncData, layoutMyProfile, layoutVisitsRealized, layoutSettingsCon, layoutAbout, layoutSupervisor;
    RelativeLayout layoutNotData, layoutList;
    RecyclerView recyclerLists;
    /**
     * Live results handed to AdapterLists; getLists replaces them on every refresh.
     */
    private RealmResults<ListClients> listListClients;

    /**
     * UI-thread Realm used by getLists, populateSpinnerPersonal and updateSellerLists. The
     * background loaders open their own instances, because a Realm instance may only be used on
     * the thread that opened it.
     */
    private Realm realm;
    private AsyncTask task;
    /**
     * Short "preparing" dialog that covers the one-second delay and the connection checks in
     * syncData. It is closed before the task's own progress dialog appears.
     */
    ProgressDialog barSyncData;

    /**
     * messagesSync is cleared in onPreExecute and appended to by each loader. dDateLastUpdate
     * holds the formatted last-sync date or the raw "ND" value. The two version strings are
     * compared in verifyNewUpdate.
     */
    String messagesSync, dDateLastUpdate, localVersionName, serverVersion;
    /**
     * The same id names the channel and the builder's channel, so both uses must stay equal or the
     * notification has no channel on Android O and later.
     */
    final String NOTIFICATION_CHANNEL_ID = "com.zallalio.visitaspromex";
    NotificationCompat.Builder notification;
    /**
     * nUser is the user whose data the loaders download and tag rows with. It starts as the stored
     * "user" value, can be swapped by updateSellerLists, and is restored in onPostExecute.
     */
    int nUser, totaLists;

    String DIRECTORY_BACKUPS = "visitaspromex/Databases";

    /**
     * These helpers are built during field initialization with the activity as context, before
     * onCreate runs.
     */
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    Spinner spinnerPersonal;
    Button btnUpdateSeller;
    private RealmResults<Personal> listPersonal;

    /**
     * Both flags start false, which selects the full upload, wipe and download path in
     * doInBackground.
     */
    boolean onlySyncOrders = false, onlyPrices = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        // The Realm configuration has to be installed before the first getDefaultInstance call on
        // the next line.
        baseApp.setUpRealmConfig();
        realm = Realm.getDefaultInstance();
        nUser = SPClass.intGetSP("user");
        // Fills dDateLastUpdate from the stored last-sync date before the views are bound.
        getDateLastSync();

        txtViewName = findViewById(R.id.txtViewName);
        txtViewNameLists = findViewById(R.id.txtViewNameLists);

        layoutSyncData = findViewById(R.id.layoutSyncData);
        layoutMyProfile = findViewById(R.id.layoutMyProfile);
        layoutVisitsRealized = findViewById(R.id.layoutVisitsRealized);
        layoutSettingsCon = findViewById(R.id.layoutSettingsCon);
        layoutAbout = findViewById(R.id.layoutAbout);
        layoutList = findViewById(R.id.layoutList);
        layoutNotData = findViewById(R.id.layoutNotData);
        layoutSupervisor = findViewById(R.id.layoutSupervisor);

        spinnerPersonal = findViewById(R.id.spinnerPersonal);
        btnUpdateSeller = findViewById(R.id.btnUpdateSeller);

        recyclerLists = findViewById(R.id.recyclerLists);
        // A span count of 1 makes the grid a single-column vertical list.
        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);

        recyclerLists.setLayoutManager(mGridLayoutManagerDetails); //GRID
        recyclerLists.setItemAnimator(new DefaultItemAnimator());

        //Validate if ip changed
        if(baseApp.returnSessionVerify()){
            // The forced logout is only considered while the session check passes; the stored
            // ipChanged flag then decides it.
            if(SPClass.boolGetSP("ipChanged")){
                baseApp.logoutForced();
            }
        }

        txtViewName.setText("Hola, " + SPClass.strGetSP("name"));
        // "ND" means no supervisor-chosen seller is stored, so the header names the logged-in
        // user. updateSellerLists stores the chosen name, and the sync button deletes it.
        if(SPClass.strGetSP("nameUserLists").equals("ND")){
            txtViewNameLists.setText("Listas del Vendedor: " + SPClass.strGetSP("name"));
        } else {
            txtViewNameLists.setText("Listas del Vendedor: " + SPClass.strGetSP("nameUserLists"));
        }


        // getLastVersion is asynchronous, so verifyNewUpdate runs later from its callback. By then
        // getLocalVersion has already filled localVersionName.
        functionsApp.inVisitVerify();
        getLists();
        getLocalVersion();
        getLastVersion();
        populateSpinnerPersonal();

        // Only supervisors see the spinner and button used to download another seller's lists.
        if(SPClass.boolGetSP("isSupervisor")){
            layoutSupervisor.setVisibility(View.VISIBLE);
        } else {
            layoutSupervisor.setVisibility(View.GONE);
        }

        // The stored seller name is removed and the database is backed up before syncData. The
        // sync wipes several tables, so the backup keeps the state from before the sync.
        layoutSyncData.setOnClickListener(v -> {
            SPClass.deleteSP("nameUserLists");
            baseApp.backupDBRealm();

            syncData();
        });

        layoutMyProfile.setOnClickListener(v -> {
            functionsApp.goAccountActivity();
        });

        layoutVisitsRealized.setOnClickListener(v -> {
            functionsApp.goVisitsActivity();
        });

        layoutSettingsCon.setOnClickListener(v -> {
            functionsApp.goChangeConnection();
        });

        layoutAbout.setOnClickListener(v -> {
            functionsApp.goAboutActivity();
        });

        // Replaces nUser with the spinner's selection and starts a sync for that seller.
        btnUpdateSeller.setOnClickListener(v -> updateSellerLists());

        // Created last in onCreate. syncData relies on it, which is safe here only because clicks
        // arrive after onCreate returns.
        barSyncData = new ProgressDialog(this);
    }

    /**
     * These locals shadow the fields of the same names, so the catch block below uses the fresh
     * BaseApp.
     */
    public void getLists(){
        BaseApp baseApp = new BaseApp(this);
        FunctionsApp functionsApp = new FunctionsApp(this);

        try {
            // Reassigns the activity's Realm field on every call. getLists runs from onCreate,
            // onResume and after each sync.
            realm = Realm.getDefaultInstance();

            listListClients = realm.where(ListClients.class).findAll();
            totaLists = listListClients.size();

            // With no ListClients rows the "no data" layout replaces the list, and no adapter is
            // set.
            if(totaLists > 0){
                layoutList.setVisibility(View.VISIBLE);
                layoutNotData.setVisibility(View.GONE);

                AdapterLists adapterLists = new AdapterLists(this, listListClients);
                recyclerLists.setItemAnimator(new DefaultItemAnimator());
                recyclerLists.setAdapter(adapterLists);

            }else{
                layoutList.setVisibility(View.GONE);
                layoutNotData.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al mostrar las listas, reporta el siguiente error al departamento de Sistemas" + ex);
            Log.e("ERR:", "" + ex);
        }
    }

    /**
     * If the package lookup fails, localVersionName stays null; verifyNewUpdate then treats any
     * server version as different.
     */
    public void getLocalVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrofit delivers these callbacks on Android's main thread, so the notification code in
     * verifyNewUpdate can run directly from onResponse.
     */
    public void getLastVersion(){
        Call<WResponse> call = RetrofitClient
                .getInstance()
                .getApi()
                .getLastVersion();

        call.enqueue(new Callback<WResponse>() {
            @Override
            public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                // A missing body, as with a non-success HTTP status, is ignored without any
                // message.
                if(response.body() != null) {
                    WResponse wResponse = response.body();
                    serverVersion = wResponse.getLast_version();
                    verifyNewUpdate();
                }
            }

            @Override
            public void onFailure(Call<WResponse> call, Throwable t) {
                // Network failures are only shown to super users; other users see nothing.
                if(baseApp.isSuperUser()){
                    baseApp.showAlert("Error SUPERUSER", "Ocurrió el error al cargar la última versión del Servidor: " + t.getMessage());
                }
            }
        });
    }

    /**
     * The check is plain string equality, so any difference raises the notice. Example: server
     * "1.2.1" and local "1.2.0" are unequal, so the notice is shown. Matching strings cancel
     * notification 3, the id showNotification posts under.
     */
    public void verifyNewUpdate(){
        if(serverVersion != null){
            if(!serverVersion.equals(localVersionName)){
                showNotification("Go Promex", "Hay una nueva versión disponible de la aplicación.");
            }else{
                deleteNotification(3);
            }
        }else{
            baseApp.showLog("Ocurrió un error al obtener la versión del Servidor");
        }
    }

    /**
     * Tapping the notification relaunches MainActivity in a new task and clears the existing back
     * stack.
     */
    private void showNotification(String title, String body){
        Intent notifyIntent = new Intent(MainActivity.this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(MainActivity.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating the channel again with the same id on
        // later calls does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Visitas Promex");
            notificationChannel.setLightColor(Color.BLUE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // setOngoing keeps the user from swiping the notice away, so it stays until
        // verifyNewUpdate cancels id 3 after the versions match. setOnlyAlertOnce stops repeat
        // posts from sounding again.
        notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ico_visit)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(notifyPendingIntent);

        notificationManager.notify(3, notification.build());
    }

    private void deleteNotification(int id){
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * finishAffinity closes every activity of this task, not just this screen.
     */
    public void exitAsk(){
        new AlertDialog.Builder(this)
                .setMessage("¿Estás seguro que quieres salir de la aplicación?")
                .setCancelable(true)
                .setPositiveButton("Sí", (dialog, id) -> finishAffinity())
                .setNegativeButton("No",null)
                .show();
    }

    /**
     * A stored date is parsed and rewritten in SQL format; the "ND" marker is copied unchanged. A
     * parse error only shows a toast and leaves the previous value.
     */
    public void getDateLastSync() {
        try {
            if(!SPClass.strGetSP("date_last_sync").equals("ND")){
                dDateLastUpdate = baseApp.dateFormatSQL(baseApp.convertDate(SPClass.strGetSP("date_last_sync")));
            }else{
                dDateLastUpdate = SPClass.strGetSP("date_last_sync");
            }

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Spinner positions match the index order of the Personal query, and updateSellerLists runs
     * the same query to map a position back to a row.
     */
    public void populateSpinnerPersonal(){
        try {
            List<String> listsPersonalArray = new ArrayList<>();
            listPersonal = realm.where(Personal.class).findAll();
            // With no Personal rows the spinner is disabled and keeps whatever adapter it already
            // had.
            if(listPersonal.size() == 0){
                spinnerPersonal.setEnabled(false);
            }else{
                for (int i = 0; i < listPersonal.size(); i++) {
                    listsPersonalArray.add(listPersonal.get(i).getNombre_persona().trim());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listsPersonalArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPersonal.setAdapter(adapter);
                spinnerPersonal.setEnabled(true);
            }
        }catch(Exception ex){
            baseApp.showAlert("Error", "No se pudo cargar el personal por este error: " + ex);
        }
    }

    /**
     * When the spinner has no selection, getSelectedItemPosition returns -1. The get call then
     * throws, and the catch shows a toast.
     */
    public void updateSellerLists(){
        try {
            int position = spinnerPersonal.getSelectedItemPosition();
            Personal persona = realm.where(Personal.class).findAll().get(position);

            // nUser must change before syncData, because the loaders read it later on the
            // background thread. onPostExecute sets it back to the stored user.
            nUser = persona.getPersona();
            syncData();

            // The name is stored as soon as syncData returns, which is before the delayed sync has
            // even begun.
            SPClass.strSetSP("nameUserLists", persona.getNombre_persona().trim());
        }catch (Exception e){
            baseApp.showToast("Ocurrió un error interno-");
        }
    }

    public void syncData() {
        barSyncData.setTitle("Preparando sincronización...");
        barSyncData.setMessage("Espera unos momentos...");
        barSyncData.setIndeterminate(true);
        barSyncData.setCancelable(false);

        barSyncData.show();
        // The checks run one second later on the main thread, while the preparing dialog is shown.
        // Every branch dismisses that dialog, including the exception path.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                if (BaseApp.isOnline(MainActivity.this)) {
                    if (baseApp.verifyServerConnection()) {
                        barSyncData.dismiss();
                        // Starts the background sync only after both the network check and the
                        // server check pass.
                        task = new syncDataTask().execute();
                    } else {
                        baseApp.showAlertDialog("error", "Error al cargar", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                        barSyncData.dismiss();
                    }
                } else {
                    baseApp.showAlertDialog("error", "Error al sincronizar", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    barSyncData.dismiss();
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error al sincronizar los Datos, reporta el siguiente error al Dpto de Sistemas: " + ex);
                ex.printStackTrace();
                barSyncData.dismiss();
            }
        }, 1000);
    }

    private class syncDataTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);

        public syncDataTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so each sync starts with an empty
            // summary.
            messagesSync = "";
            dialog.setTitle("Sincronizando los datos...");
            dialog.setMessage("Por favor, espera un momento...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This instance belongs to the worker thread and is closed when the block exits.
            try (Realm realm = Realm.getDefaultInstance()) {
                // With onlyPrices set, nothing is uploaded or downloaded and only the final
                // progress step is posted. With onlySyncOrders set, only the two uploads run.
                if(!onlyPrices){

                    if(onlySyncOrders){
                        publishProgress("Subiendo Visitas... (10 / 100");
                        messagesSync += functionsApp.uploadVisits();

                        publishProgress("Subiendo Detalles... (20 / 100");
                        messagesSync += functionsApp.uploadDetails();
                    } else {
                        /*- - - - - - - - - - -  Subida de Datos - - - - - - - - - - - */
                        publishProgress("Subiendo Visitas... (10 / 100");
                        // Uploads run before the wipe so that local visits and details reach the
                        // server first. Their return text goes into the summary.
                        messagesSync += functionsApp.uploadVisits();

                        publishProgress("Subiendo Detalles... (20 / 100");
                        messagesSync += functionsApp.uploadDetails();


                        /*- - - - - - - - - - -  Borrado de Datos - - - - - - - - - - - */
                        publishProgress("Borrando datos... (25 / 100");
                        // The five catalog tables are cleared in one transaction. Client and
                        // Personal rows are not removed here; Client rows are updated in place
                        // later, and loadPersonal clears its own table.
                        realm.beginTransaction();
                        realm.delete(VisitsClasification.class);
                        realm.delete(ListClients.class);
                        realm.delete(SubLine.class);
                        realm.delete(Article.class);
                        realm.delete(MapRoute.class);
                        realm.commitTransaction();
                        baseApp.showLog("Datos borrados");


                        /*- - - - - - - - - - -  Descarga de Datos - - - - - - - - - - - */
                        publishProgress("Clasificaciones de Visitas... (35 / 100)");
                        // Each loader catches its own errors and writes them to messagesSync, so
                        // one failing procedure does not stop the loaders after it.
                        loadVisitsClasifications();

                        publishProgress("Listas... (40 / 100)");
                        // loadLists has to run before loadListClients, because loadListClients
                        // queries each stored ListClients row.
                        loadLists();

                        publishProgress("Listas de Clientes... (50 / 100)");
                        loadListClients();

                        publishProgress("Sublíneas... (60 / 100)");
                        loadSubLines();

                        publishProgress("Artículos... (70 / 100)");
                        loadArticles();

                        publishProgress("Rutas de Mapa... (80 / 100)");
                        // Map routes are built from the Client rows just refreshed, so this step
                        // has to follow loadListClients.
                        loadMapRoutes();

                        publishProgress("Vendedores... (90 / 100)");
                        loadPersonal();

                        baseApp.saveLog("Sincronización de Datos");
                    }
                }
                publishProgress("Finalizando... (100 / 100)");
            } catch (Exception e) {
                e.printStackTrace();
                baseApp.showLog("Error: " + e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... s)
        {
            // Runs on the UI thread and replaces the dialog text with the latest step label.
            dialog.setMessage(s[0]);
        }

        @Override
        protected void onPostExecute(final Void result) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // The summary dialog appears only when some loader or upload wrote text.
            if (!messagesSync.trim().equals("")) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Resultado de la sincronización")
                        .setMessage(messagesSync)
                        .setCancelable(true)
                        .setPositiveButton("Ok", (dialog, id) -> dialog.cancel())
                        .show();
            }

            //Realizar una copia de seguridad de la Base de Datos
            baseApp.backupDBRealm();

            // Reads the stored date before the new timestamp is written a few lines below, so
            // dDateLastUpdate keeps the previous sync time until the next call.
            getDateLastSync();
            populateSpinnerPersonal();
            getLists();

            spClass.strSetSP("date_last_sync", baseApp.getCurrentDateFormated());
            // Undoes any seller chosen by a supervisor, so the next sync uses the logged-in user
            // again.
            nUser = spClass.intGetSP("user");
        }
    }

    private void loadLists() {
        baseApp.showLog("Descargando listas...");

        try (Realm realm = Realm.getDefaultInstance()) {
            // A null statement means the procedure call could not be prepared; the summary records
            // it and nothing is downloaded.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Listas_Android ?");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Listas_Android");
                messagesSync += "\n\nError al Crear SP Consulta_Listas_Android";
            } else {
                try {
                    // The procedure takes the user number, so a supervisor's selection changes
                    // which lists come back.
                    loComando.setInt(1, nUser);
                    ResultSet Datos = loComando.executeQuery();

                    while (Datos.next()) {
                        int nList = Datos.getInt("lista");
                        RealmResults<ListClients> lists = realm.where(ListClients.class).equalTo("lista",nList).findAll();
                        // Each list number is kept once. Example: result rows with lista 5, 5 and
                        // 7 leave two records, because the second 5 finds the first.
                        if(lists.size() == 0){
                            realm.beginTransaction();
                            ListClients listClients = new ListClients(Datos.getInt("lista"),
                                                                      Datos.getString("nombre_lista"),
                                                                      Datos.getString("nombre_ruta"),
                                                                      nUser);
                            realm.copyToRealm(listClients);
                            realm.commitTransaction();
                        }
                    }

                    // The message depends on the whole table after the loop, not on how many rows
                    // this call added.
                    if (realm.where(ListClients.class).findAll().size() == 0) {
                        baseApp.showLog("No se encontraron Listas para cargar");
                        messagesSync += "\n\nNo se encontraron Listas para cargar";
                    }else{
                        baseApp.showLog("Listas cargadas");
                        messagesSync += "\n\nListas cargadas";
                    }

                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Listas_Android, reporta el siguiente error al departamento de Sistemas: " + ex);
                    messagesSync += "\n\nError en SP Consulta_Listas_Android, reporta el siguiente error al departamento de Sistemas: " + ex;
                }
            }
        }
    }

    private void loadListClients() {
        baseApp.showLog("Descargando listas de Clientes...");

        try (Realm realm = Realm.getDefaultInstance()) {
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Clientes_Lista ?");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Clientes_Lista");
                messagesSync += "\n\nError al Crear SP Consulta_Clientes_Lista";
            } else {
                try {
                    RealmResults<ListClients> listListClients = realm.where(ListClients.class).findAll();
                    // counterLog only numbers the lists for the log lines, as in "3 de 8 listas".
                    int totalListslClients = listListClients.size(), counterLog = 0;

                    for (ListClients listClient: listListClients) {
                        int nList = listClient.getLista();

                        counterLog++;
                        // The one prepared statement is reused: each pass replaces the parameter
                        // with the next list number and runs the query again.
                        loComando.setInt(1, nList);
                        ResultSet Datos = loComando.executeQuery();

                        //Cada cliente se agrega si no existe; si ya existe, se actualiza

                        RealmResults<Client> client = null;
                        while (Datos.next()) {
                            int nClient = Datos.getInt("cliente");
                            int nDomicilio = Datos.getInt("domicilio");


                            // A client row is identified by the triple of cliente, lista and
                            // id_domicilio. Example: list 12 returning cliente 300 with domicilio
                            // 1 inserts a row unless (300, 12, 1) already exists, and updates that
                            // row if it does.
                            if(realm.where(Client.class).equalTo("cliente", nClient).equalTo("lista", nList).equalTo("id_domicilio", nDomicilio).findAll().size() == 0){
                                realm.beginTransaction();
                                // New rows take the fixed false flag, the 1900-01-01 timestamp and
                                // nUser. These are set only on insert.
                                Client clienten = new Client(
                                        Datos.getInt("cliente"),
                                        Datos.getInt("lista"),
                                        Datos.getInt("sucursal"),
                                        Datos.getInt("domicilio"),
                                        Datos.getString("nombre_cliente"),
                                        Datos.getString("nombre_comercial"),
                                        Datos.getString("direccion"),
                                        Datos.getString("colonia"),
                                        Datos.getString("nombre_ciudad"),
                                        Datos.getString("telefono"),
                                        Datos.getString("ultima_compra"),
                                        Datos.getDouble("latitud"),
                                        Datos.getDouble("longitud"),
                                        Datos.getDouble("limite_credito"),
                                        Datos.getDouble("saldo_actual"),
                                        false,
                                        "1900-01-01 00:00:00",
                                        Datos.getBoolean("factura_pago_efectivo"),
                                        Datos.getBoolean("tiene_credito"),
                                        Datos.getInt("dias_vencidos"),
                                        Datos.getInt("orden"),
                                        nUser);
                                realm.copyToRealm(clienten);
                                realm.commitTransaction();

                                baseApp.showLog("Clientes " + Datos.getInt("cliente") + " agregado de la lista " + nList + ", " + counterLog + " de " + totalListslClients + " listas");
                            }
                            else{
                                // Updates refresh the name, address, phone, last purchase,
                                // coordinates, credit limit and balance. The stored payment and
                                // credit flags, overdue days, order and user id stay as they were.
                                client =realm.where(Client.class).equalTo("cliente", nClient).equalTo("lista", nList).equalTo("id_domicilio", nDomicilio).findAll();
                                realm.beginTransaction();
                                client.get(0).setCliente(Datos.getInt("cliente"));
                                client.get(0).setLista(Datos.getInt("lista"));
                                client.get(0).setSucursal(Datos.getInt("sucursal"));
                                client.get(0).setNombre_cliente(Datos.getString("nombre_cliente"));
                                client.get(0).setNombre_comercial(Datos.getString("nombre_comercial"));
                                client.get(0).setDomicilio(Datos.getString("direccion"));
                                client.get(0).setColonia(Datos.getString("colonia"));
                                client.get(0).setCiudad(Datos.getString("nombre_ciudad"));
                                client.get(0).setTelefono(Datos.getString("telefono"));
                                client.get(0).setFecha_ultima_compra(Datos.getString("ultima_compra"));
                                client.get(0).setLatitud(Datos.getDouble("latitud"));
                                client.get(0).setLongitud(Datos.getDouble("longitud"));
                                client.get(0).setLimite_credito(Datos.getDouble("limite_credito"));
                                client.get(0).setSaldo_actual(Datos.getDouble("saldo_actual"));
                                realm.insertOrUpdate(client.get(0));
                                realm.commitTransaction();

                                baseApp.showLog("Clientes " + Datos.getInt("cliente") + " actualizado de la lista " + nList + ", " + counterLog + " de " + totalListslClients + " listas");
                            }
                        }
                    }
                    if (realm.where(Client.class).findAll().size() == 0) {
                        baseApp.showLog("No se encontraron Listas de Clientes para cargar");
                        messagesSync += "\n\nNo se encontraron Listas de Clientes para cargar";
                    }else{
                        baseApp.showLog("Listas de Clientes cargadas");
                        messagesSync += "\n\nListas de Clientes cargadas";
                    }
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Clientes_Lista, reporta el siguiente error al departamento de Sistemas: " + ex);
                    messagesSync += "\n\nError en SP Consulta_Clientes_Lista, reporta el siguiente error al departamento de Sistemas: " + ex;
                }
            }
        }
    }

    private void loadSubLines() {
        baseApp.showLog("Descargando Sublineas...");

        try (Realm realm = Realm.getDefaultInstance()) {
            // The procedure takes no parameter, so every seller gets the same sublines, each
            // tagged with the current nUser.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Familias_Android");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Familias_Android");
                messagesSync += "\n\nError al Crear SP Consulta_Familias_Android";
            } else {
                try {
                    ResultSet Datos = loComando.executeQuery();
                    while (Datos.next()) {
                        int nSubLine = Datos.getInt("sublinea");
                        // Sublines already present are skipped, which keeps one row per sublinea
                        // number.
                        if(realm.where(SubLine.class).equalTo("sublinea",nSubLine).findAll().size() == 0){
                            realm.beginTransaction();
                            SubLine sublines = new SubLine(
                                    Datos.getInt("sublinea"),
                                    Datos.getString("nombre_sublinea"),
                                    nUser);
                            realm.copyToRealm(sublines);
                            realm.commitTransaction();
                        }

                    }
                    if (realm.where(SubLine.class).findAll().size() == 0) {
                        baseApp.showLog("No se encontraron SubLineas de Artículos para cargar.");
                        messagesSync += "\n\nNo se encontraron SubLineas de Artículos para cargar.";
                    }else{
                        baseApp.showLog("SubLineas de Artículos cargadas");
                        messagesSync += "\n\nSubLineas de Artículos cargadas";
                    }
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Familias_Android, reporta el siguiente error al departamento de Sistemas: " + ex);
                    messagesSync += "\n\nError en SP Consulta_Familias_Android, reporta el siguiente error al departamento de Sistemas: " + ex;
                }
            }
        }
    }

    private void loadArticles() {
        baseApp.showLog("Descargando Artículos...");
        // The statement is prepared before the Realm is opened; a null result is handled inside
        // the block.
        PreparedStatement loComando = baseApp.execute_SP("EXECUTE ERP_CIE.dbo.Trae_Articulos_Se_Vende_Internet");

        try (Realm realm = Realm.getDefaultInstance()) {
            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Trae_Articulos_Se_Vende_Internet");
                messagesSync += "\n\nError al Crear SP Trae_Articulos_Se_Vende_Internet";
            } else {
                try {
                    ResultSet Datos = loComando.executeQuery();
                    while (Datos.next()) {

                        // Every row is inserted without a lookup, which relies on Article having
                        // been emptied in the wipe step. A null code or name makes trim() throw,
                        // so the remaining rows are skipped, the open transaction is cancelled
                        // and the rows already committed stay.
                        realm.beginTransaction();

                        Article articles = new Article(
                                Datos.getInt("clave_articulo"),
                                Datos.getInt("familia"),
                                Datos.getInt("sublinea"),
                                Datos.getString("articulo").trim(),
                                Datos.getString("nombre_articulo").trim(),
                                Datos.getString("nombre_unidad"),
                                Datos.getString("descripcion_extendida"),
                                Datos.getString("ubicacion_URL"),
                                Datos.getDouble("peso_kgs"),
                                nUser);

                        realm.copyToRealm(articles);
                        realm.commitTransaction();
                    }
                    if (realm.where(Article.class).findAll().size() == 0) {
                        baseApp.showLog("No se encontraron Artículos para cargar.");
                        messagesSync += "\n\nNo se encontraron Artículos para cargar.";
                    }else{
                        baseApp.showLog("Artículos cargados");
                        messagesSync += "\n\nArtículos cargados";
                    }
                } catch (Exception ex) {
                    // The isInTransaction guard matters because Realm throws when cancelling
                    // without an open transaction. That is the case when executeQuery or next
                    // fails outside the per-row transaction.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    baseApp.showLog("Error en SP Trae_Articulos_Se_Vende_Internet, reporta el siguiente error al departamento de Sistemas: " + ex);
                    messagesSync += "\n\nError en SP Trae_Articulos_Se_Vende_Internet, reporta el siguiente error al departamento de Sistemas: " + ex;
                }
            }
        }
    }

    public void loadVisitsClasifications() {
        baseApp.showLog("Descargando clasificaciones de Visitas...");
        // position gives each row its index in the procedure's result order and restarts at 0 on
        // every sync. The third row gets 2.
        int position = 0;
        try (Realm realm = Realm.getDefaultInstance()) {
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Combo_Clasificaciones_Visitas");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Combo_Clasificaciones_Visitas");
                messagesSync += "\n\nError al Crear SP Combo_Clasificaciones_Visitas";
            } else {
                try {
                    ResultSet Datos = loComando.executeQuery();

                    // Rows are inserted without a lookup. Since the wipe step emptied this table
                    // first, a sync does not add to the rows of a previous one.
                    while (Datos.next()) {
                        realm.beginTransaction();
                        VisitsClasification visitsClasification = new VisitsClasification(
                                position,
                                Datos.getInt("clasificacion"),
                                Datos.getString("nombre_clasificacion"));
                        realm.copyToRealm(visitsClasification);
                        realm.commitTransaction();
                        position++;
                    }
                    if (realm.where(VisitsClasification.class).findAll().size() == 0) {
                        baseApp.showLog("No se encontraron Clasificaciones de Visitas para cargar");
                        messagesSync += "\n\nNo se encontraron Clasificaciones de Visitas para cargar";
                    }else{
                        baseApp.showLog("Clasificaciones de Visitas cargadas");
                        messagesSync += "\n\nClasificaciones de Visitas cargadas";
                    }
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Combo_Clasificaciones_Visitas, reporta el siguiente error al departamento de Sistemas: " + ex);
                    messagesSync += "\n\nError en SP Combo_Clasificaciones_Visitas, reporta el siguiente error al departamento de Sistemas: " + ex;
                }
            }
        }
    }

    /**
     * This loader calls no procedure. It copies every Client row tagged with nUser into a MapRoute
     * row, one transaction per client. The locals shadow the fields of the same names.
     */
    public void loadMapRoutes(){
        BaseApp baseApp = new BaseApp(this);

        FunctionsApp functionsApp = new FunctionsApp(this);

        try (Realm realm = Realm.getDefaultInstance()) {
            try {
                RealmResults<Client> clients = realm.where(Client.class).equalTo("user_id", nUser).findAll();
                int totaListClients = clients.size();

                for (int i = 0; i < totaListClients; i++)  {
                    realm.beginTransaction();
                    MapRoute mapRoute = new MapRoute(
                            clients.get(i).getLista(),
                            clients.get(i).getCliente(),
                            clients.get(i).getNombre_cliente(),
                            clients.get(i).getNombre_comercial(),
                            clients.get(i).getLatitud(),
                            clients.get(i).getLongitud(),
                            clients.get(i).getOrden(),
                            clients.get(i).getUser_id()
                    );

                    realm.copyToRealm(mapRoute);
                    realm.commitTransaction();
                }

                // Only routes of the current nUser are counted for the summary message.
                if(realm.where(MapRoute.class).equalTo("user_id", nUser).findAll().size() == 0){
                    baseApp.showLog("No se cargaron las Rutas de Clientes");
                    messagesSync += "\n\nNo se cargaron las Rutas de Clientes";
                } else {
                    baseApp.showLog("Rutas de Clientes cargadas");
                    messagesSync += "\n\nRutas de Clientes cargadas";
                }
            } catch (Exception ex) {
                messagesSync += "\n\nERROR un error al cargas las Rutas de Clientes: " + ex ;
            }
        }
    }

    public void loadPersonal() {
        baseApp.showLog("Descargando personal...");

        try (Realm realm = Realm.getDefaultInstance()) {
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Combo_Vendedores");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Combo_Vendedores");
            } else {
                try {
                    // Personal is emptied in its own transaction before the query runs. If
                    // preparing the statement failed, the old rows are kept. If the query itself
                    // fails, the table stays empty and populateSpinnerPersonal later disables the
                    // spinner.
                    realm.beginTransaction();
                    realm.delete(Personal.class);
                    realm.commitTransaction();

                    ResultSet Datos = loComando.executeQuery();

                    while (Datos.next()) {
                        realm.beginTransaction();
                        Personal personal = new Personal(
                                Datos.getInt("persona"),
                                Datos.getString("nombre_persona"));

                        realm.copyToRealm(personal);
                        realm.commitTransaction();
                    }
                    // Personal results are only logged; nothing from this loader reaches
                    // messagesSync.
                    if (realm.where(Personal.class).findAll().size() == 0) {
                        baseApp.showLog("No se encontró personal para cagar");
                    }else{
                        baseApp.showLog("Personal cargado");
                    }
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Combo_Vendedores, reporta el siguiente error al departamento de Sistemas: " + ex);
                }
            }
        }
    }

    public void getLastMinVersion(){
        Call<WResponse> call = RetrofitClient
                .getInstance()
                .getApi()
                .getLastVersion();

        call.enqueue(new Callback<WResponse>() {
            @Override
            public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                if(response.body() != null) {
                    WResponse wResponse = response.body();

                    int current_version = 0;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // The version is made comparable by removing the dots and reading the
                        // digits as one integer. Example: "1.2.3" becomes 123. If the package
                        // lookup fails, the value stays 0.
                        current_version = Integer.parseInt(pInfo.versionName.replace(".", ""));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    int last_min_version = Integer.parseInt(wResponse.getLast_min_version().replace(".", ""));
                    // Example: installed 123 and minimum "1.3.0", which becomes 130; since 123 <
                    // 130 the update screen opens. Equal or higher values stay here.
                    if(current_version < last_min_version){
                        functionsApp.goUpdateAppActivity();
                    }
                }
            }

            @Override
            public void onFailure(Call<WResponse> call, Throwable t) {
                if(baseApp.isSuperUser()){
                    baseApp.showAlert("Error SUPERUSER", "Ocurrió el error al cargar la última versión del Servidor: " + t.getMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation to leave the app instead of closing just this screen.
        exitAsk();
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so at launch the lists load twice. The
        // minimum-version check repeats each time this screen returns to the foreground.
        super.onResume();
        getLists();
        getLastMinVersion();
        baseApp.saveLog("Inicio de la App");
    }
}
