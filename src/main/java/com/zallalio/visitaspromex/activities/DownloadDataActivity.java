/*
 * Shows what data is stored locally: the last sync date, how many lists, clients, articles, prices
 * and routes Realm holds, and a list of clients with the state of their prices. onCreate sets up
 * Realm and the views, then runs getDateLastSync, setDataLoaded and getListPricesClients in that
 * order. onResume runs the same three again, so the figures are rebuilt each time the screen comes
 * back. The preference "date_last_sync" holds either a date or the marker "ND" when there has been
 * no sync, and each method checks for that marker before converting the date. The two sync buttons
 * both back up the Realm database and differ only in the onlySyncOrders flag they set.
 */
package com.zallalio.visitaspromex.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterClientsPrices;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.classes.SpacesItemDecoration;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.MapRoute;
import com.zallalio.visitaspromex.models.Price;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class DownloadDataActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<Client>> {
    
  Button btnLoadData, btnLoadOrders, btnLoadAllPrices;
  TextView txtViewStatus;
  RecyclerView recyclerPricesDownloaded;
  private AsyncTask task;

  /**
   * dDateLastUpdate ends up as the SQL-formatted date, or as the literal "ND" when no sync has
   * been recorded.
   */
  String dDateLastUpdate, messagesSync;
  ProgressDialog barSyncData;
  int price;
  int nUser, totalClientsPrices, totalPrices;

  private RealmResults<Client> listsClientsPrices;
  private Realm realm;

  BaseApp baseApp = new BaseApp(this);
  FunctionsApp functionsApp = new FunctionsApp(this);
  SPClass spClass = new SPClass(this);
  int lastClient = 0, nClient = 0;
  /**
   * onlySyncOrders records which sync button was pressed last: true for orders only, false for all
   * data.
   */
  boolean onlyPrices = false, onlySyncOrders = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_data);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle("");

    //Configuración de Realm
    baseApp.setUpRealmConfig();
    // setUpRealmConfig runs first so that getDefaultInstance opens the database with the app's
    // configuration.
    realm = Realm.getDefaultInstance();

    nUser = SPClass.intGetSP("user");

    /**
     * Asignar views
     */
    btnLoadData = findViewById(R.id.btnLoadData);
    btnLoadOrders = findViewById(R.id.btnLoadOrders);
    btnLoadAllPrices = findViewById(R.id.btnLoadAllPrices);
    txtViewStatus = findViewById(R.id.txtViewStatus);
    recyclerPricesDownloaded = findViewById(R.id.recyclerPricesDownloaded);

    /**
     * Configuración del recycler
     */
    GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
    recyclerPricesDownloaded.setLayoutManager(mGridLayoutManagerDetails);
    recyclerPricesDownloaded.setItemAnimator(new DefaultItemAnimator());
    RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(1);
    recyclerPricesDownloaded.addItemDecoration(itemDecoration);

    /**
     * When click on Button Sync orders
     */
    btnLoadOrders.setOnClickListener(view ->
    {
      // The database is backed up before the flag changes, so a copy exists before any sync acts
      // on it.
      baseApp.backupDBRealm();
      onlySyncOrders = true;
    });

    /**
     * When click on Button Sync data
     */
    btnLoadData.setOnClickListener(view ->
    {
      baseApp.backupDBRealm();
      onlySyncOrders = false;
    });

    // Counts and button visibility are set before the client list, and the list then overwrites
    // the status text that setDataLoaded may have set.
    getDateLastSync();
    setDataLoaded();
    getListPricesClients();

    recyclerPricesDownloaded.setVerticalScrollBarEnabled(false);
    recyclerPricesDownloaded.setHorizontalScrollBarEnabled(false);
    recyclerPricesDownloaded.setNestedScrollingEnabled(false);

    barSyncData = new ProgressDialog(this);
  }

  /**
   * Función onChange de Realm
   * @param clients
   */
  @Override
  public void onChange(RealmResults<Client> clients) {
  }

  /**
   * Recuperar información de última sincronización
   */
  public void getDateLastSync(){
    try
    {
      // Only a real stored date is parsed and reformatted. If parsing throws, a toast is shown and
      // dDateLastUpdate keeps its old value.
      if( !SPClass.strGetSP("date_last_sync").equals("ND") )
        dDateLastUpdate = baseApp.dateFormatSQL(baseApp.convertDate(SPClass.strGetSP("date_last_sync")));
      else
        dDateLastUpdate = SPClass.strGetSP("date_last_sync");
    }catch (Exception ex) {
      baseApp.showToast("Ocurrió el error: "+ex);
    }
  }

  /**
   * Recupera lista de clientes y muestra el estado de carga de sus precios
   */
  public void getListPricesClients(){
    //Instanciamos las funciones de la Clase BaseApp
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);

    try {
      // Replaces the field's instance with a new default instance each time this runs, once from
      // onCreate and again on every resume.
      realm = Realm.getDefaultInstance();

      listsClientsPrices =
        realm.where(Client.class)
          .findAll();

      listsClientsPrices.addChangeListener(DownloadDataActivity.this);

      totalClientsPrices = listsClientsPrices.size();

      // With zero clients no adapter is set, so the recycler keeps any adapter it was given on an
      // earlier call.
      if(totalClientsPrices > 0){
        AdapterClientsPrices adapterClientsPrices = new AdapterClientsPrices(this, listsClientsPrices);

        recyclerPricesDownloaded.setItemAnimator( new DefaultItemAnimator());
        recyclerPricesDownloaded.setAdapter(adapterClientsPrices);

        txtViewStatus.setText("Estás al día");
      }else{
        txtViewStatus.setText("No hay clientes cargados");
      }
    }catch (Exception ex){
      baseApp.showAlert("Error", "Ocurrió un error al mostrar las listas, reporta el siguiente error al departamento de Sistemas" + ex);
      Log.e("ERR:", "" + ex);
    }
  }

  /**
   * Actualiza valores de la sincronia
   */
  public void setDataLoaded(){
    // This try-with-resources Realm shadows the field and is closed when the block ends. The
    // counts below are read from it.
    try (Realm realm = Realm.getDefaultInstance()) {
      // The last-sync label is written only when a date exists. Otherwise it keeps the text from
      // the layout.
      if( !SPClass.strGetSP("date_last_sync").equals("ND") )
        baseApp.setTextView(findViewById(R.id.txtViewLastSync),
          "Última sincronía: " + baseApp.dateFormat(baseApp.convertDate(SPClass.strGetSP("date_last_sync"))));

      baseApp.setTextView(findViewById(R.id.txtViewValueLists), Integer.toString(realm.where(ListClients.class).findAll().size()));
      baseApp.setTextView(findViewById(R.id.txtViewValueClients), Integer.toString(realm.where(Client.class).findAll().size()));
      baseApp.setTextView(findViewById(R.id.txtViewValueArticles), Integer.toString(realm.where(Article.class).findAll().size()));
      baseApp.setTextView(findViewById(R.id.txtViewValuePrices), Integer.toString(realm.where(Price.class).findAll().size()));
      baseApp.setTextView(findViewById(R.id.txtViewValueRoutes), Integer.toString(realm.where(MapRoute.class).findAll().size()));

      //Muestra el botón de carga de precios si hay clientes sin precios cargados
      if(  realm.where(Client.class).findAll().size() > 0 )
      {
        // Example: with 10 clients of which 3 have precios_cargados false, the count is 3, so the
        // status text is hidden and the load-all-prices button is shown.
        if( realm.where(Client.class).equalTo("precios_cargados", false).findAll().size() == 0){
          txtViewStatus.setVisibility(View.VISIBLE);
          btnLoadAllPrices.setVisibility(View.GONE);
        }else{
          txtViewStatus.setVisibility(View.GONE);
          btnLoadAllPrices.setVisibility(View.VISIBLE);
        }
      }else if( realm.where(Client.class).findAll().size() == 0 ){
        txtViewStatus.setVisibility(View.VISIBLE);
        txtViewStatus.setText("No hay clientes cargados");
        btnLoadAllPrices.setVisibility(View.GONE);
      }
    }catch (Exception ex){
      // Failures are only logged, so the counters may stay stale without the user being told.
      baseApp.showLog("No se pudieron actualizar los datos descargados: " + ex);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating any menu, so the action bar shows only the up arrow.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The up arrow closes this screen and returns to the one before it.
    if (id == android.R.id.home)
      finish();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    getDateLastSync();
    setDataLoaded();
    getListPricesClients();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

}
