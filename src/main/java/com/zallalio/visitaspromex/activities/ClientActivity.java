/*
 * Runs the screen for one client visit that is in progress, and keeps the visit, its orders and
 * its collections in the local Realm database. onCreate reads the client, list and visit ids from
 * the intent extras or from SPClass preferences, wires the controls, and loads the client card,
 * orders, collections, classifications, stored comments and notifications, then starts a server
 * refresh. The spinner and the comment box write straight into the VisitClient record on each
 * change, so the stored record follows the input as it is entered. Ending a visit marks it as
 * visited and starts an upload, while cancelling deletes its records; both clear the session
 * preference keys and return to the client list. A one-second loop refreshes the elapsed-time
 * label until onDestroy.
 */
package com.zallalio.visitaspromex.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterCollection;
import com.zallalio.visitaspromex.adapters.AdapterOrders;
import com.zallalio.visitaspromex.api.API2Client;
import com.zallalio.visitaspromex.api.APIClient;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Collection;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.NotificationClient;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.VisitClient;
import com.zallalio.visitaspromex.models.VisitsClasification;
import com.zallalio.visitaspromex.models.WResponse;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientActivity extends AppCompatActivity {

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Main-thread handler for the elapsed-time loop. onDestroy clears every callback on this
     * handler, which stops only runnables posted here. The task in backgroundProcess uses its own
     * handler and is not stopped.
     */
    private final Handler handler = new Handler();
    TextView txtClientName, txtBussinessName, txtDirection, txtPhone, txtCurrentBalance, txtLimitCredit, txtDaysOverdue,
            txtLastBuy, txtVisitTime, txtMessageNotDetails, txtClientOrderTotalAlert;
    Button btnAddOrder, btnViewLastOrders, btnAddCollection;
    RecyclerView recyclerViewOrders, recyclerViewCollection;
    NestedScrollView nestedScrollViewOrders, nestedScrollViewCollection;
    LinearLayout layoutCancelVisit, layoutEndVisit;
    CardView cardViewNotifications;
    Spinner spinnerClasifications;
    EditText editTxtComments;
    List<Price> listPrices;
    List<NotificationClient> listNotifications;
    RealmResults<VisitsClasification> listClasifications;

    VisitClient visits;
    VisitsClasification visitsClasification;
    RealmResults<Client> clients;
    RealmResults<VisitClient> visitsClient;
    /**
     * nClient, nList and nVisit come from the launching intent or from SPClass, and 0 means none
     * was found. nDomicilio is the address id taken from the client's newest open visit, and it
     * selects which Client row is shown.
     */
    int nClient, nList, nVisit, nDomicilio, nUser;

    final String NOTIFICATION_CHANNEL_ID = "com.zallalio.visitaspromex";
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
    private Realm realm;
    private NotificationManagerCompat notificationManager;
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * Counter for the hidden menu in onBackPressed. With backToDeleteData at 15, presses 5 through
     * 14 show how many remain, and the 15th press opens askDeleteData, which sets countBacks back
     * to 0.
     */
    int countBacks = 0, backToDeleteData = 15, missingBacks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);

        getSupportActionBar().hide();

        // Realm must be initialised before getDefaultInstance. Most methods below use the instance
        // opened here for their queries and transactions.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        notificationManager = NotificationManagerCompat.from(this);

        //RECIBIR DATOS DE LA VENTANA ANTERIOR
        nUser = SPClass.intGetSP("user");
        // Intent extras take priority over the stored preference. If extras exist but lack
        // nClient, getInt returns 0 and the SPClass value is not used as a fallback.
        if (getIntent().getExtras() != null) {
            nClient = getIntent().getExtras().getInt("nClient");
        } else if (SPClass.intGetSP("nClient") != 0) {
            nClient = SPClass.intGetSP("nClient");
        }else{
            nClient = 0;
        }
        // A stored 0 and a missing key both leave nList at 0, and nVisit follows the same rule.
        if (SPClass.intGetSP("nList") != 0) {
            nList = SPClass.intGetSP("nList");
        }else{
            nList = 0;
        }
        if (SPClass.intGetSP("nVisit") != 0) {
            nVisit = SPClass.intGetSP("nVisit");
        } else {
            nVisit = 0;
        }

        txtClientName = findViewById(R.id.txtClientName);
        txtBussinessName = findViewById(R.id.txtBussinessName);
        txtDirection = findViewById(R.id.txtDirection);
        txtPhone = findViewById(R.id.txtPhone);
        txtCurrentBalance = findViewById(R.id.txtCurrentBalance);
        txtLimitCredit = findViewById(R.id.txtLimitCredit);
        txtDaysOverdue = findViewById(R.id.txtDaysOverdue);
        txtLastBuy = findViewById(R.id.txtLastBuy);
        txtVisitTime = findViewById(R.id.txtVisitTime);
        txtMessageNotDetails = findViewById(R.id.txtMessageNotDetails);
        txtClientOrderTotalAlert = findViewById(R.id.txtClientOrderTotalAlert);
        btnAddOrder = findViewById(R.id.btnAddOrder);
        btnViewLastOrders = findViewById(R.id.btnViewLastOrders);
        btnAddCollection = findViewById(R.id.btnAddCollection);
        layoutCancelVisit = findViewById(R.id.layoutCancelVisit);
        layoutEndVisit = findViewById(R.id.layoutEndVisit);
        cardViewNotifications = findViewById(R.id.cardViewNotifications);
        spinnerClasifications = findViewById(R.id.spinnerClasification);
        recyclerViewOrders = findViewById(R.id.recyclerViewOrders);
        recyclerViewCollection = findViewById(R.id.recyclerViewCollection);
        nestedScrollViewOrders = findViewById(R.id.nestedScrollViewOrders);
        nestedScrollViewCollection = findViewById(R.id.nestedScrollViewCollection);
        editTxtComments = findViewById(R.id.editTxtComments);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Order creation is passed to FunctionsApp with the current visit id. The order list is
        // rebuilt in onResume when this screen returns.
        btnAddOrder.setOnClickListener(v ->{
            functionsApp.createOrder(nVisit);
        });

        // The collection list is reloaded right after createCollection returns. onResume reloads
        // only orders, so this call is what refreshes the collection row.
        btnAddCollection.setOnClickListener(v->{
            functionsApp.createCollection(nVisit);
            getCollection();
        });

        // Both lists scroll sideways, and each gets its own layout manager because a RecyclerView
        // cannot share one with another.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(ClientActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewOrders.setLayoutManager(horizontalLayoutManager);
        recyclerViewOrders.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(ClientActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCollection.setLayoutManager(horizontalLayoutManager2);
        recyclerViewCollection.setItemAnimator(new DefaultItemAnimator());

        btnViewLastOrders.setOnClickListener(v -> {
            functionsApp.goOrdersOthersActivity(nClient);
        });

        // canEndVisit must first find at least one collection; only then does the confirmation
        // dialog lead to finishVisit.
        layoutEndVisit.setOnClickListener(v ->{
            if(canEndVisit()){
                askEndVisit();
            }
        });

        layoutCancelVisit.setOnClickListener(v ->{
            askCancelVisit();
        });

        // The runnable posts itself again every 1000 ms, so the elapsed-time label updates once a
        // second. The first run happens after onCreate has finished, so visitsClient has already
        // been set by getClientInfo. onDestroy stops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeInVist();
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        spinnerClasifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection reloads the visit and stores both the classification id and the
                // spinner position. populateVisitsClasifications later restores that position.
                RealmResults<VisitClient> visitClients = realm.where(VisitClient.class).equalTo("id", nVisit).findAll();
                RealmResults<VisitsClasification> statusRealm = realm.where(VisitsClasification .class).findAll();

                // position is used as an index into a fresh unsorted findAll over the same table
                // that filled the adapter. Both lists must keep the same order, or the stored row
                // won't match the label shown.
                visitsClasification = statusRealm.get(position);

                int nClasificationVisita = visitsClasification.getClasificacion();

                visits = visitClients.get(0);
                realm.beginTransaction();
                visits.setClasificacion_visita(nClasificationVisita);
                visits.setPosition_clasificacion_visita(visitsClasification.getPosition());
                realm.insertOrUpdate(visits);
                realm.commitTransaction();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editTxtComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change writes the whole current text into the visit's comentarios in its
                // own transaction, so there is no separate save step. The setText call in
                // setDataVisit also passes through here and writes the loaded text back unchanged.
                RealmResults<VisitClient> visitClients = realm.where(VisitClient.class).equalTo("id", nVisit).findAll();
                String commentsEditText = "";
                if(editTxtComments.getText().toString().length() == 0){
                    commentsEditText = "";

                }else{
                    commentsEditText = editTxtComments.getText().toString();
                }

                visits = visitClients.get(0);
                realm.beginTransaction();
                visits.setComentarios(commentsEditText);
                realm.insertOrUpdate(visits);
                realm.commitTransaction();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardViewNotifications.setOnClickListener(v->{
            functionsApp.goNotificationsClientActivity();
        });

        // getClientInfo must run first because it fills visitsClient, which the one-second clock
        // reads. It may also cancel or finish the visit when the client row or the start date is
        // missing.
        getClientInfo();
        getOrders();
        getCollection();
        // The saved spinner position is restored here, so the first selection callback writes back
        // the stored classification rather than the first row.
        populateVisitsClasifications();
        setDataVisit();
        getNotificationsClient();

        // The refresh runs one second later on the main thread. It then calls getClientInfo again
        // to redraw the card from whatever Realm holds at that point.
        backgroundProcess("refreshDataClient");

    }

    //OBTENER DATOS DE LA VISITA
    public void setDataVisit(){
        try {
            // Any failure is ignored and leaves the comment box as it was, including the case of
            // no record for nVisit. setText here also fires the TextWatcher, which stores the same
            // text again.
            visits = realm.where(VisitClient.class).equalTo("id", nVisit).findAll().get(0);
            editTxtComments.setText(visits.getComentarios());
        }catch (Exception ignored){

        }
    }

    //OBTENER Y MOSTRAR INFORMACIÓN DEL CLIENTE ACTUAL
    public void getClientInfo(){

        try {
            // This reassigns the shared realm field, so the methods called later use this
            // instance.
            realm = Realm.getDefaultInstance();
            // Takes the client's unvisited visits, newest first by start date. Index 0 is treated
            // as the current visit and supplies the address id.
            visitsClient = realm.where(VisitClient.class).equalTo("cliente", nClient).equalTo("visitada", false)
                    .notEqualTo("visitada", true)
                    .sort("fecha_visita_inicio", Sort.DESCENDING).findAll();

            if(visitsClient.size() > 0){
                nDomicilio = visitsClient.get(0).getDomicilio();
            }else{
                nDomicilio = 0;
            }
            baseApp.showLog("total"+visitsClient.size()+" ok domicilio: "+nDomicilio);
            // Client rows must match both the client id and the address id, so a client with
            // several addresses shows the one tied to the open visit. With no open visit,
            // nDomicilio is 0 and only a row with address id 0 matches.
            clients = realm.where(Client.class).equalTo("cliente", nClient).equalTo("id_domicilio", nDomicilio).sort("nombre_cliente", Sort.DESCENDING).findAll();
            int clients_size = clients.size();

            // No matching row means the local data lacks this client. The visit is then cancelled,
            // which deletes its records and returns to the client list.
            if(clients_size == 0){
                baseApp.showToast("No existe información de este cliente, por favor, vuelve a cargar los Datos");
                cancelVisit();
            }else{
                txtClientName.setText(clients.get(0).getNombre_cliente().trim());
                txtBussinessName.setText(clients.get(0).getNombre_comercial().trim());
                txtDirection.setText("Dirección: "+clients.get(0).getDomicilio().trim()+" "+clients.get(0).getColonia().trim()+", "+clients.get(0).getCiudad().trim());
                txtPhone.setText("Teléfono: "+clients.get(0).getTelefono().trim());
                txtCurrentBalance.setText("Saldo Actual: $ "+baseApp.formattedNumber(clients.get(0).getSaldo_actual()));
                txtLimitCredit.setText("Límite de Crédito: $ "+baseApp.formattedNumber(clients.get(0).getLimite_credito()));
                // Negative overdue days are shown as 0: for example, -3 displays "Días Vencidos:
                // 0", while 12 displays 12.
                if(clients.get(0).getDias_vencidos() < 0){
                    txtDaysOverdue.setText("Días Vencidos: 0");
                }else{
                    txtDaysOverdue.setText("Días Vencidos: "+clients.get(0).getDias_vencidos());
                }
                // The last purchase date is shown twice: once as a date without time, and once in
                // brackets through dateFormat, the same helper the clock uses for elapsed time.
                if(clients.get(0).getFecha_ultima_compra()!=null){
                    txtLastBuy.setText("Última compra: "+baseApp.convertDateStringWOTime(baseApp.convertDate(clients.get(0).getFecha_ultima_compra().trim())) + " ("+ baseApp.dateFormat(baseApp.convertDate(clients.get(0).getFecha_ultima_compra().trim())) +")");
                }else{
                    txtLastBuy.setText("Última compra: nunca");
                }
                if(visitsClient.get(0) != null){
                    // With an empty start date no elapsed time can be computed. The visit is
                    // finished at once, and the user is told it ended by an error.
                    if(!visitsClient.get(0).getFecha_visita_inicio().equals("")){
                        txtVisitTime.setText("Tiempo transcurrido: "+ baseApp.dateFormat(baseApp.convertDate(visitsClient.get(0).getFecha_visita_inicio().trim())));
                    }else{
                        finishVisit();
                        baseApp.showToast("La visita se terminó por un error inesperado");
                    }
                }
                // The total alert is shown only for clients flagged isFactura_pago_efectivo and is
                // hidden otherwise, so the view follows each reload.
                if(clients.get(0).isFactura_pago_efectivo()){
                    txtClientOrderTotalAlert.setVisibility(View.VISIBLE);
                }else{
                    txtClientOrderTotalAlert.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            // Any exception lands here, such as one from calling trim on a null field. It is shown
            // in an alert that includes the exception text.
            baseApp.showAlert("Error", "Ocurrió un error al mostrar la información del Cliente, reporta el siguiente error al dpto de Sistemas: "+ ex);
        }
    }

    //OBTENER LOS PEDIDOS DE LA VISITA ACTUAL
    public void getOrders(){
        BaseApp baseApp = new BaseApp(this);
        new FunctionsApp(this);
        RealmResults<Order> listOrders;

        try {
            realm = Realm.getDefaultInstance();
            // Orders are matched by visit id only. A new adapter is set on each call, which is how
            // onResume shows orders that were added on another screen.
            listOrders = realm.where(Order.class).equalTo("visita", nVisit).findAll();

            // With no orders, the whole scroll container is hidden, not only the list.
            if(listOrders.size() > 0){
                nestedScrollViewOrders.setVisibility(View.VISIBLE);
                AdapterOrders myAdapter = new AdapterOrders(ClientActivity.this,listOrders);
                recyclerViewOrders.setItemAnimator(new DefaultItemAnimator());
                recyclerViewOrders.setAdapter(myAdapter);
            }else{
                nestedScrollViewOrders.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            baseApp.showAlert("Error", "Ocurrió un error al mostrar las listas, reporta el siguiente error al departamento de Sistemas"+ ex);
            Log.e("ERR:", ""+ex);
        }
    }

    //OBTENER LA COBRANZA DE LA VISITA ACTUAL
    public void getCollection(){


        BaseApp baseApp = new BaseApp(this);
        new FunctionsApp(this);
        RealmResults<Collection> listCollection;

        try {
            realm = Realm.getDefaultInstance();
            // Unlike getOrders, the empty case hides the RecyclerView itself and leaves its scroll
            // container as it is.
            listCollection = realm.where(Collection.class).equalTo("visita", nVisit).findAll();

            if(listCollection.size() > 0){
                recyclerViewCollection.setVisibility(View.VISIBLE);
                AdapterCollection myAdapter = new AdapterCollection(ClientActivity.this,listCollection);
                recyclerViewCollection.setItemAnimator(new DefaultItemAnimator());
                recyclerViewCollection.setAdapter(myAdapter);
            }else{
                recyclerViewCollection.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            baseApp.showAlert("Error", "Ocurrió un error al mostrar las listas, reporta el siguiente error al departamento de Sistemas"+ ex);
            Log.e("ERR:", ""+ex);
        }
    }

    //PROCESO QUE SE LLEVA A CABO AL CANCELAR UNA VISITA
    public void cancelVisit(){
        try {
            RealmResults<VisitClient> visitClients = null;

            visitClients = realm.where(VisitClient.class).equalTo("id", nVisit).findAll();

            RealmResults<Order> orders = realm.where(Order.class).equalTo("visita", nVisit).findAll();
            RealmResults<Collection> collection = realm.where(Collection.class).equalTo("visita", nVisit).findAll();
            RealmResults<DetailOrder> detailsOrders = realm.where(DetailOrder.class).equalTo("visita", nVisit).findAll();
            // The client id is read before anything is deleted, because the log at the end needs
            // it and a deleted Realm object can no longer be read.
            int cliVisit = visitClients.get(0).getCliente();

            // Visits, orders and order details are deleted in one transaction, so they are removed
            // together. The check counts every VisitClient row, not just the rows for this visit.
            if(realm.where(VisitClient.class).findAll().size() > 0){
                realm.beginTransaction();

                visitClients.deleteAllFromRealm();
                orders.deleteAllFromRealm();
                detailsOrders.deleteAllFromRealm();

                realm.commitTransaction();
            }

            // Collections are removed in a second transaction, so they are deleted even when the
            // visit table is empty.
            realm.beginTransaction();
            collection.deleteAllFromRealm();
            realm.commitTransaction();

            //ELIMINAR SHAREDPREFERENCES
            SPClass.deleteSP("inVisit");
            // Clearing these keys ends the session, so onCreate no longer picks up this client or
            // visit from the preferences.
            SPClass.deleteSP("nClient");
            SPClass.deleteSP("nVisit");
            SPClass.deleteSP("nOrder");
            SPClass.deleteSP("nList");
            SPClass.deleteSP("nVisit");
            SPClass.deleteSP("sPaymentMethod");

            // The database is backed up after the deletions and before the screen is left.
            baseApp.backupDBRealm();
            functionsApp.goListClientsActivity(nList);
            baseApp.showToast("Visita cancelada con éxito");

            // Notification id 1 is cleared through the platform NotificationManager; the
            // NotificationManagerCompat field is not used here.
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if(notificationManager != null){
                notificationManager.cancel(1);
            }
            baseApp.saveLog("Cancelación de Visita con cliente "+cliVisit);
        }catch (Exception ex){
            baseApp.showAlert("Error", "Ocurrió un error al intentar finalizar la visita, reporta el siguiente error al Dpto de Sistemas: "+ex);
        }
    }

    //ACTUALIZAR EL RELOJ DE LA VISITA
    public void updateTimeInVist(){
        try {

            // Reads visitsClient, which getClientInfo sets; while it is empty, the label stays
            // unchanged. The loop runs every second, so a date that keeps failing to parse shows
            // the error toast again each second.
            if(visitsClient.size() > 0){
                String dateString = visitsClient.get(0).getFecha_visita_inicio().trim();
                txtVisitTime.setText("Tiempo transcurrido: "+ baseApp.dateFormat(baseApp.convertDate(dateString)));
            }
        }catch (Exception ex){
            baseApp.showToast("Ocurrió un error al mostrar el tiempo transcurrido en la Visita, reporta el siguiente error al Dpto de Sistemas: "+ex);
        }
    }

    //SE VERIFICA QUE SE CUMPLAN LAS INDICACIONES ANTES DE TERMINAR UNA VISITA
    public boolean canEndVisit(){
        boolean flag = true;

        // Ending the visit needs at least one collection record for it; orders are not checked
        // here.
        RealmResults<Collection> collection = realm.where(Collection.class).equalTo("visita", nVisit).findAll();
        if(collection.size() == 0){
            flag = false;
            baseApp.showAlertDialog("error", "Error", "Es necesario capturar la cobranza.", true);
        }

        return flag;
    }

    //PREGUNTA SI DESEA TERMINAR LA VISITA
    public void askEndVisit(){
        // Confirming finishes the visit and then dismisses the dialog, while cancelling only
        // dismisses it.
        SweetAlertDialog sDialog = new SweetAlertDialog(ClientActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        sDialog.setCustomImage(R.drawable.ico2_about);
        sDialog.setTitleText("¿Deseas finalizar la visita?");
        sDialog.setCancelText("Cancelar");
        sDialog.setConfirmText("Sí");
        sDialog.showCancelButton(true);
        sDialog.setConfirmClickListener(sweetAlertDialog -> {
            //TERMINAR VISITA
            finishVisit();

            sweetAlertDialog.cancel();
        });
        sDialog.setCancelClickListener(sweetAlertDialog -> {
            sweetAlertDialog.cancel();
        });
        sDialog.show();
    }

    //PREGUNTA SI DESEA CANCELAR LA VISITA
    public void askCancelVisit(){
        // Confirming runs cancelVisit, which deletes the visit and its orders, order details and
        // collections, then returns to the client list.
        SweetAlertDialog sDialog = new SweetAlertDialog(ClientActivity.this, SweetAlertDialog.WARNING_TYPE);
        sDialog.setTitleText("¿Deseas cancelar la visita sin guardar?");
        sDialog.setCancelText("Cancelar");
        sDialog.setConfirmText("Sí");
        sDialog.showCancelButton(true);
        sDialog.setConfirmClickListener(sweetAlertDialog -> {
            //CANCELAR VISITA

            cancelVisit();

        });
        sDialog.setCancelClickListener(sweetAlertDialog -> {
            sweetAlertDialog.cancel();
        });
        sDialog.show();
    }

    //LLENAR COMBOBOX CON CLASIFICACIONES DE LA VISITA
    public void populateVisitsClasifications(){
        try {
            List<String> listClasificationsArray = new ArrayList<>();

            listClasifications  = realm.where(VisitsClasification.class).findAll();

            // When the table is empty the spinner is disabled, and finishVisit then falls back to
            // classification 1.
            if(listClasifications.size() == 0){
                baseApp.showToast("No se encontraron Clasificaciones de Visitas para cargar.");
                spinnerClasifications.setEnabled(false);
            }else{
                // Names are trimmed for display, and row i of the adapter matches
                // listClasifications.get(i).
                for (int i = 0; i < listClasifications.size(); i++){
                    listClasificationsArray.add(listClasifications.get(i).getNombre_clasificacion().trim());
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ClientActivity.this, android.R.layout.simple_spinner_item, listClasificationsArray);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerClasifications.setAdapter(arrayAdapter);
                spinnerClasifications.setEnabled(true);

                RealmResults<VisitClient> visitClients = realm.where(VisitClient.class).equalTo("id", nVisit).findAll();
                if(visitClients.size() > 0){
                    // Restores the spinner position saved by the selection listener, so reopening
                    // the screen shows the visit's earlier choice.
                    spinnerClasifications.setSelection(visitClients.get(0).getPosition_clasificacion_visita());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            baseApp.showAlert("Error", "No se pudieron cargar las Clasificaciones de Visitas por este error: "+ex);
        }
    }

    //TERMINAR VISITA SI CUMPLE CON TODOS LOS REQUERIMIENTOS
    public void finishVisit(){

        try {

            RealmResults<VisitClient> visitClients = null;

            visitClients = realm.where(VisitClient.class).equalTo("id", nVisit).findAll();
            // FunctionsApp.canFinishVisit decides whether the visit may close. When it refuses,
            // nothing is written and the alert names orders above $2000.
            if(functionsApp.canFinishVisit(nVisit)){
                int nIdClasification = 0;
                if(realm.where(VisitsClasification.class).findAll().size() > 0){
                    try {
                        // The classification is found by a position field equal to the spinner
                        // index: for example, index 2 picks the row whose position is 2. A failed
                        // lookup or an empty table gives id 1.
                        RealmResults<VisitsClasification> visitClasification = realm.where(VisitsClasification.class).equalTo("position", spinnerClasifications.getSelectedItemPosition()).findAll();
                        nIdClasification = visitClasification.get(0).getClasificacion();
                    }catch (Exception ex){
                        nIdClasification = 1;
                        baseApp.showLog("Ocurrió el error: "+ex);
                    }
                }else {
                    nIdClasification = 1;
                }

                visits = visitClients.get(0);

                // One transaction sets the credit flag, the visited flag, the end time and the
                // classification, so all four are stored together.
                realm.beginTransaction();
                visits.setEs_credito(functionsApp.getIsCredit(nVisit));
                visits.setVisitada(true);
                visits.setFecha_visita_fin(baseApp.getCurrentDateFormated());
                visits.setClasificacion_visita(nIdClasification);
                realm.insertOrUpdate(visits);
                realm.commitTransaction();
                // The client id is read after the commit, for the final log entry.
                int cliVisit = visits.getCliente();

                //ELIMINAR SHAREDPREFERENCES
                SPClass.deleteSP("inVisit");
                // The same session keys are cleared as in cancelVisit, except nOrder, which is
                // kept here.
                SPClass.deleteSP("nClient");
                SPClass.deleteSP("nList");
                SPClass.deleteSP("nVisit");
                SPClass.deleteSP("sPaymentMethod");

                // backgroundProcess only schedules the upload for one second later on the main
                // thread. The backup and navigation below therefore run before the upload starts.
                backgroundProcess("uploadData");

                baseApp.backupDBRealm();
                functionsApp.goListClientsActivity(nList);
                baseApp.showToast("Visita dada por terminada");

                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if(notificationManager != null){
                    notificationManager.cancel(1);
                }
                baseApp.saveLog("Finalización de Visita con el cliente "+cliVisit);
            }else {
                baseApp.showAlertDialog("error", "Error al guardar", "Hay pedidos mayores a $2000.", true);
            }
        }catch (Exception ex){
            baseApp.showAlert("Error", "Ocurrió un error al intentar finalizar la visita, reporta el siguiente error al Dpto de Sistemas: "+ex);
        }
    }

    //TERMINAR LA VISITA DE MANERA FORZADA
    public void finishVisitForzed(){

        try {
            // With nVisit at 0, no record is touched and only the session keys are cleared.
            // Otherwise only the VisitClient row is deleted, and its orders, details and
            // collections stay in Realm.
            if(nVisit != 0){
                realm.beginTransaction();
                RealmResults<VisitClient> results = realm.where(VisitClient.class).equalTo("id", nVisit).findAll();
                results.deleteAllFromRealm();
                realm.commitTransaction();
            }

            //ELIMINAR SHAREDPREFERENCES
            SPClass.deleteSP("inVisit");
            SPClass.deleteSP("nClient");
            SPClass.deleteSP("nList");
            SPClass.deleteSP("nVisit");
            SPClass.deleteSP("sPaymentMethod");

            // Goes to the main screen rather than the client list.
            functionsApp.goMainActivity();
            baseApp.showToast("Visita finalizada de manera exitosa.");
        }catch (Exception ex){
            baseApp.showToast("No se pudo terminar la Visita de manera forzada");
        }
    }

    //MENSAJE PARA BORRAR LOS DATOS DEL TELÉFONO
    public void askDeleteData(){
        // Hidden menu reached by pressing back 15 times. The positive button force-ends the visit;
        // the negative one calls baseApp.deleteData and goes to the main screen.
        new AlertDialog.Builder(this)
                .setMessage("Elige una opción o haz para back para cancelar")
                .setCancelable(true)
                .setPositiveButton("Terminar visita de manera forzada", (dialog, id) -> {
                    finishVisitForzed();
                })
                .setNegativeButton("Borrar todo", (dialog, id) -> {
                    baseApp.deleteData();
                    functionsApp.goMainActivity();
                })
                .show();
        // The counter resets as soon as the dialog is shown, so another 15 presses are needed to
        // open it again.
        countBacks = 0;
    }

    //OBTENER LOS PRECIOS DE CADA ARTÍCULO
    public void getPrices(){

        try {
            Call<WResponse> call = null;
            // Prices are fetched for nClient. Retrofit's enqueue runs the request in the
            // background and delivers the callbacks on the main thread, where this activity's
            // Realm instance can be used.
            call = APIClient.getInstance().getApi().getPrices(nClient);
            call.enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    if (!response.isSuccessful()) {
                        baseApp.showToast("Ocurrió un error al cargar los precios, inténtalo más tarde.");
                    } else {

                        listPrices = response.body().getPrecios();

                        try {
                            if (listPrices != null) {
                                // Deleting every Price row and copying in the new list in one
                                // transaction replaces the whole table at once. A null list leaves
                                // the old prices in place.
                                realm.beginTransaction();
                                realm.delete(Price.class);
                                realm.copyToRealm(listPrices);
                                realm.commitTransaction();
                                // The flag is set only after the commit has succeeded.
                                SPClass.boolSetSP("pricesVisitDownloaded", true);

                            } else {
                                baseApp.showToast("No hay artículos que mostrar.");
                            }
                        } catch (Exception e) {
                            baseApp = new BaseApp(getApplicationContext());
                            baseApp.showLog("Ocurrió un error al cargar los artículos." + e);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    baseApp = new BaseApp(getApplicationContext());
                    baseApp.showToast("Ocurrió un error interno al consultar los artículos, revise su conexión.");
                    t.printStackTrace();
                }
            });
        }catch (Exception ex){
            baseApp = new BaseApp(getApplicationContext());
            baseApp.showToast("Ocurrió un error interno al consultar los artículos.");
            ex.printStackTrace();
        }
    }

    //OBTENER MENSAJE SI EXISTEN NOTIFICACIONES DE CLIENTES
    public void getNotificationsClient(){
        try {
            Call<WResponse> call = null;
            // Notifications come from the second API client, API2Client, and are keyed by client
            // id.
            call = API2Client.getInstance().getApi().getNotificationsClient(nClient);
            call.enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    if (!response.isSuccessful()) {
                        baseApp.showToast("Ocurrió un error al cargar las notificaciones del cliente, inténtalo más tarde.");
                    } else {

                        listNotifications = response.body().getNotificationsClient();

                        try {
                            if (listNotifications != null) {
                                baseApp.showLog(listNotifications.toString());
                                // This replaces all NotificationClient rows, for every client,
                                // with this response.
                                realm.beginTransaction();
                                realm.delete(NotificationClient.class);
                                realm.copyToRealm(listNotifications);
                                realm.commitTransaction();

                                // Only unseen notifications for this client open the notifications
                                // screen automatically; seen ones only make the card visible.
                                if(realm.where(NotificationClient.class).equalTo("cliente", nClient).equalTo("visto", false).findAll().size() > 0){
                                    functionsApp.goNotificationsClientActivity();
                                }
                            }

                            // The card is shown when the response holds any notification and
                            // hidden when it holds none.
                            if(listNotifications.size() > 0){
                                cardViewNotifications.setVisibility(View.VISIBLE);
                            }else{
                                cardViewNotifications.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            baseApp = new BaseApp(getApplicationContext());
                            baseApp.showLog("Ocurrió un error al cargar las notificaciones del cliente: " + e);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    baseApp = new BaseApp(getApplicationContext());
                    baseApp.showLog(t.toString());
                    t.printStackTrace();
                }
            });
        }catch (Exception ex){
            baseApp = new BaseApp(getApplicationContext());
            baseApp.showToast("Ocurrió un error interno al consultar los artículos.");
            ex.printStackTrace();
        }
    }



    //PROGRESO GENERADO EN BACKGROUND AL DESCARGAR LOS DATOS
    public void backgroundProcess(String process){
        // Uses a local FunctionsApp and a local Handler rather than the field handler, so
        // onDestroy does not cancel this task.
        FunctionsApp functionsApp = new FunctionsApp(this);
        ProgressDialog dialogProgress = new ProgressDialog(this);
        dialogProgress.setMessage("Espera unos momentos...");
        // The user cannot dismiss the dialog; it closes only at the end of the delayed task.
        dialogProgress.setCancelable(false);
        dialogProgress.show();

        Handler handler = new Handler(Looper.getMainLooper());
        // The work runs on the main thread after 1000 ms, once the dialog is on screen. The server
        // check comes before the device network check, and each failure shows its own alert.
        handler.postDelayed(() -> {
            try {
                if(baseApp.verifyServerConnection()){
                    if(BaseApp.isOnline(ClientActivity.this)){
                        // Only "uploadData" and "refreshDataClient" are handled; any other name
                        // does nothing but still closes the dialog.
                        switch (process){
                            case "uploadData":
                                // Visits are uploaded before details.
                                functionsApp.uploadVisits();
                                functionsApp.uploadDetails();
                                break;
                            case "refreshDataClient":
                                functionsApp.refreshDataClient(nClient);
                                getClientInfo();
                                break;
                        }
                    }else{
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }
                }else{
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }
            }catch (Exception ex){
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: "+ ex);
            }

            // This sits in its own try, so the dialog is dismissed even after an error above.
            try {
                if (dialogProgress.isShowing()) { dialogProgress.dismiss(); }
            }catch (Exception ex){ baseApp.showLog("Ocurrió un error: "+ex); }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // While returnInSession reports an open visit, back does not leave the screen. Either way,
        // the press still counts toward the hidden menu.
        if(functionsApp.returnInSession()){
            baseApp.showToast("Te encuentras en una Visita, no puedes regresar hasta darla por terminada");
        }else{
            finish();
        }
        countBacks++;
        // For example, on the 6th press missingBacks is 15 - 6 = 9, and the toast says 9 presses
        // remain.
        missingBacks = backToDeleteData - countBacks;

        if(countBacks > 4 && countBacks < backToDeleteData){
            baseApp.showToast("Faltan "+missingBacks+" backs para mostrar las configuraciones ocultas");
        }else if(countBacks>=backToDeleteData){
            askDeleteData();
        }
    }

    @Override
    public void onResume() {
        // Reloads orders and comments whenever the screen returns, such as after creating an
        // order. On first start this repeats loads that onCreate already did.
        super.onResume();
        getOrders();
        setDataVisit();

        baseApp.saveLog("Pantalla de Visita con el cliente "+nClient);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on this handler, which ends the one-second
        // clock loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
