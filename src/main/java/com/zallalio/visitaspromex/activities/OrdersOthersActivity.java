/*
 * onCreate sets up the list and starts loadOrdersTask, which downloads the client's orders and
 * then each order's lines through separate server statements. Only if every query succeeds does it
 * swap the stored OrderOther and DetailOrderOther rows for the new ones in a single Realm
 * transaction. onPostExecute then calls getOrders, which queries Realm on the UI thread and either
 * fills the adapter or shows the empty layout. Any failure leaves the earlier stored rows in
 * place, and those are what the user sees.
 */
package com.zallalio.visitaspromex.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterOrdersOthers;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.DetailOrderOther;
import com.zallalio.visitaspromex.models.OrderOther;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's earlier orders, downloaded from the server with their lines (kept as OrderOther and
 * DetailOrderOther for DetailsOrderOthersActivity), newest first.
 */
public class OrdersOthersActivity extends AppCompatActivity {

    RecyclerView recyclerViewOrders;
    RelativeLayout layoutOrders, layoutNotData;
    FloatingActionButton fbtnBack;
    int nClient;
    private Realm realm;
    private RealmResults<OrderOther> listOrders;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_others);
        getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        if (getIntent().getExtras() != null) {
            nClient = getIntent().getExtras().getInt("nClient");
        } else {
            // An intent without extras falls back to the "nClient" stored in SPClass; extras
            // without that key give 0.
            nClient = SPClass.intGetSP("nClient");
        }

        recyclerViewOrders = findViewById(R.id.recyclerViewOrders);
        layoutOrders = findViewById(R.id.layoutOrders);
        layoutNotData = findViewById(R.id.layoutNotData);
        fbtnBack = findViewById(R.id.fbtnBack);

        recyclerViewOrders.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerViewOrders.setItemAnimator(new DefaultItemAnimator());

        fbtnBack.setOnClickListener(v -> backFunction());

        // The task is started only from onCreate, so the download runs once each time the screen
        // is created, not on each resume.
        new loadOrdersTask().execute();
    }

    public void getOrders() {
        try {
            // Sorted by "pedido" descending, so the highest order number comes first; the results
            // come from the UI-thread Realm opened in onCreate.
            listOrders = realm.where(OrderOther.class).equalTo("cliente", nClient).sort("pedido", Sort.DESCENDING).findAll();

            // A new adapter is set on each call; with no stored orders the list is hidden and the
            // empty layout is shown instead.
            if (listOrders.size() > 0) {
                layoutOrders.setVisibility(View.VISIBLE);
                layoutNotData.setVisibility(View.GONE);
                recyclerViewOrders.setAdapter(new AdapterOrdersOthers(this, listOrders));
            } else {
                layoutOrders.setVisibility(View.GONE);
                layoutNotData.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al mostrar los pedidos, reporta el siguiente error al departamento de Sistemas" + ex);
            Log.e("ERR:", "" + ex);
        }
    }

    /**
     * Replaces the client's stored earlier orders and their lines with the server's. Returns null
     * when that worked, else the message to show; the stored orders are shown either way.
     */
    private class loadOrdersTask extends AsyncTask<Void, Void, String> {
        /**
         * Built when the task is constructed on the UI thread in onCreate, and dismissed first
         * thing in onPostExecute.
         */
        private final ProgressDialog dialog = new ProgressDialog(OrdersOthersActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setTitle("Cargando pedidos anteriores...");
            dialog.setMessage("Por favor, espera un momento...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Rows are gathered into plain lists first, so nothing touches Realm until every query
            // has succeeded.
            List<OrderOther> orders = new ArrayList<>();
            List<DetailOrderOther> details = new ArrayList<>();

            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Pedidos_Cliente_Android ?");
            if (loComando == null) {
                // Returning here skips the Realm update below, so the stored orders stay as they
                // were and are the ones shown.
                return "No hay conexión al Servidor, se muestran los pedidos guardados en el teléfono.";
            }
            try (Connection connection = loComando.getConnection()) {
                loComando.setInt(1, nClient);
                ResultSet Datos = loComando.executeQuery();
                while (Datos.next()) {
                    orders.add(new OrderOther(
                            Datos.getInt("pedido"),
                            nClient,
                            Datos.getDouble("importe_pedido"),
                            Datos.getString("fecha_pedido"),
                            Datos.getString("estado_actual")));
                }

                // One detail statement per order, each with its own connection closed at the end
                // of its block; e.g. five orders cost six server calls in all.
                for (OrderOther order : orders) {
                    PreparedStatement loDetalle = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Detalle_Pedido_Android ?");
                    if (loDetalle == null) {
                        // A failure partway, say on the third of five orders, also returns before
                        // the Realm write, so no order is stored without its lines.
                        return "No hay conexión al Servidor, se muestran los pedidos guardados en el teléfono.";
                    }
                    try (Connection connectionDetail = loDetalle.getConnection()) {
                        loDetalle.setInt(1, order.getPedido());
                        ResultSet Lineas = loDetalle.executeQuery();
                        while (Lineas.next()) {
                            details.add(new DetailOrderOther(
                                    Lineas.getInt("pedido"),
                                    Lineas.getInt("clave_articulo"),
                                    // The lines carry no article code; nothing shows it.
                                    null,
                                    Lineas.getString("nombre_articulo"),
                                    Lineas.getInt("cantidad"),
                                    Lineas.getDouble("precio"),
                                    Lineas.getDouble("importe"),
                                    Lineas.getDouble("IVA"),
                                    Lineas.getDouble("IEPS")));
                        }
                    }
                }
            } catch (Exception ex) {
                // Any SQL or reading error lands here with the lists discarded, again leaving the
                // stored rows untouched.
                baseApp.showLog("Error en SP Consulta_Pedidos_Cliente_Android: " + ex);
                return "Ocurrió un error al descargar los pedidos, reporta el siguiente error al departamento de Sistemas: " + ex;
            }

            // A separate Realm instance is opened because Realm instances are confined to the
            // thread that opened them, and this code runs on the worker thread; try-with-resources
            // closes it.
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.beginTransaction();
                RealmResults<OrderOther> oldOrders = realm.where(OrderOther.class).equalTo("cliente", nClient).findAll();
                // Lines are tied to orders only by "pedido", so they are deleted while the old
                // orders still exist to supply those numbers.
                for (OrderOther old : oldOrders) {
                    realm.where(DetailOrderOther.class).equalTo("pedido", old.getPedido()).findAll().deleteAllFromRealm();
                }
                oldOrders.deleteAllFromRealm();
                // Deleting and inserting inside one transaction keeps the UI-thread results from
                // ever seeing the client with no orders between the two steps.
                realm.copyToRealm(orders);
                realm.copyToRealm(details);
                realm.commitTransaction();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            dialog.dismiss();
            // getOrders runs whether or not the download worked, so the user always sees what is
            // stored, with the error alert on top when there is one.
            getOrders();
            if (error != null) {
                baseApp.showAlertDialog("error", "Pedidos anteriores", error, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    public void backFunction() {
        finish();
        // Leaves with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        baseApp.saveLog("Pedidos anteriores del cliente " + nClient);
    }
}
