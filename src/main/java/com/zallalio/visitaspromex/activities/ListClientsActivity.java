/*
 * Lists the clients of one route list, filters them by name as the user types, and starts a visit
 * with a chosen client. The list number comes from the intent extras, else from the stored
 * preference, else 0. Location arrives through fused-provider callbacks that write latitudeUser
 * and longitudeUser. A one-second handler hides the location alert once both are nonzero, and
 * startVisit refuses to begin while either is still zero. A started visit is written to
 * preferences and to Realm as a VisitClient, an ongoing notification is posted, and the client
 * screen opens. Updates are requested in onCreate and onResume and removed in onPause, and the
 * handler is cleared in onDestroy.
 */
package com.zallalio.visitaspromex.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterListClients;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class ListClientsActivity extends AppCompatActivity implements LocationListener
{

  RelativeLayout layoutAlertUbication, layoutList, layoutNotData;
  SearchView searchClients;
  FloatingActionButton fbtnBack;
  RecyclerView recyclerListClients;
  AdapterListClients adapterListClients;
  /**
   * nList 0 means no list was chosen. getListClients treats it specially.
   */
  int nList, nUser;
  private RealmResults<Client> listClients;
  private Realm realm;

  /**
   * Clases requeridas
   */
  BaseApp baseApp = new BaseApp(this);
  FunctionsApp functionsApp = new FunctionsApp(this);
  SPClass spClass = new SPClass(this);

  /**
   * Variables para mostrar la notificación de la visita
   */
  final String NOTIFICATION_CHANNEL_ID = "com.zallalio.visitaspromex";
  private NotificationManagerCompat notificationManager;
  /**
   * Built once, when the activity is created, and reused by showNotification for every visit it
   * announces.
   */
  final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
    this,
    NOTIFICATION_CHANNEL_ID);

  /**
   * Location required
   */
  Boolean locationDisabled = false;
  private LocationCallback locationCallback;
  private LocationRequest locationRequest;
  private FusedLocationProviderClient fusedLocationClient;
  private final Handler handler = new Handler();
  /**
   * Zero means no fix yet. Because the checks test each value against 0, a real coordinate of
   * exactly 0 also counts as missing.
   */
  double latitudeUser, longitudeUser;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_clients);

    // hide action bar
    getSupportActionBar().hide();

    //Configuración de Realm
    baseApp.setUpRealmConfig();
    realm = Realm.getDefaultInstance();

    nUser = SPClass.intGetSP("user");

    // Bundle.getInt returns 0 when the key is absent, so extras without "nList" give list 0 rather
    // than falling through to the preference.
    if (getIntent().getExtras() != null) {
      /**
       * si proviene del selector de Listas
       */
      nList = getIntent().getExtras().getInt("nList");
    }else if( SPClass.intGetSP("nList") != 0 ){
      nList = SPClass.intGetSP("nList");
    }else{
      nList = 0;
    }

    /**
     * Asignar views
     */
    layoutAlertUbication = findViewById(R.id.layoutAlertUbication);
    recyclerListClients = findViewById(R.id.recyclerListClients);
    layoutList = findViewById(R.id.layoutListClients);
    layoutNotData = findViewById(R.id.layoutNotData);
    searchClients = findViewById(R.id.searchClients);
    fbtnBack = findViewById(R.id.fbtnBack);

    /**
     * Configuración del recycler
     */
    GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
    recyclerListClients.setLayoutManager(mGridLayoutManagerDetails);
    recyclerListClients.setItemAnimator(new DefaultItemAnimator());

    // An empty search string loads the whole list with no name filter.
    getListClients("");

    searchClients.setImeOptions(EditorInfo.IME_ACTION_DONE);

    searchClients.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling. Filtering happens on
        // every text change instead.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        try
        {
          // Each keystroke runs a new query and builds a new adapter.
          getListClients(s);
        }catch (Exception ex){
          baseApp.showToast("Ocurrió un error");
          baseApp.showLog("Ocurrió el error" + ex);
        }
        return false;
      }
    });

    // Re-posts itself every second to hide the location alert once a fix exists. Nothing here
    // shows the alert again. onDestroy stops it.
    handler.postDelayed(new Runnable() {
      public void run() {
        checkUbication();
        handler.postDelayed(this, 1000);
      }
    }, 1000);

    fbtnBack.setOnClickListener(v -> {
      backFunction();
    });

    getLocation();

    baseApp.darkenStatusBar(this, Color.WHITE);
  }

  /**
   * Función para verificar si el GPS ya esta activado
   */
  public void checkUbication(){
    try{
      // Both values must be nonzero. The alert is hidden but never shown again here.
      if( latitudeUser != 0 && longitudeUser != 0 ) {
        layoutAlertUbication.setVisibility(View.GONE);
      }
      baseApp.showLog("LAT: " + latitudeUser);
      baseApp.showLog("LONG: " + longitudeUser);
    }catch(Exception e){
      baseApp.showToast("Ocurrió un error interno.");
    }
  }

  /**
   * Función para obtener la lista de los clientes
   */
  public void getListClients(String sValue){
    //Instanciamos las funciones de la Clase BaseApp
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);

    try {
      realm = Realm.getDefaultInstance();

      RealmResults<Client> listClients;

      // Both queries keep only clients of this list, sorted by "orden". The search matches a
      // substring without regard to case, so "ana" matches "Mariana".
      if(sValue.isEmpty()){
        listClients =
          realm.where(Client.class)
            .equalTo("lista", nList)
            .sort("orden", Sort.ASCENDING)
            .findAll();
      }else{
        listClients =
          realm.where(Client.class)
            .equalTo("lista", nList)
            .contains("nombre_cliente", sValue, Case.INSENSITIVE)
            .sort("orden", Sort.ASCENDING)
            .findAll();
      }

      int totaListClients = listClients.size();
      // The results are copied into a plain list, which is what AdapterListClients receives.
      List<Client> listListClients = new ArrayList<Client>();

      for(int i=0;i<totaListClients;i++){
        listListClients.add(listClients.get(i));
      }

      // When nList is 0, the list panel shows even if it is empty. Example: with nList 5, a search
      // for "xyz" with no hits shows layoutNotData instead.
      if( totaListClients > 0 || nList == 0 ){
        layoutList.setVisibility(View.VISIBLE);
        layoutNotData.setVisibility(View.GONE);

        adapterListClients = new AdapterListClients(this, listListClients);

        recyclerListClients.setItemAnimator( new DefaultItemAnimator());
        recyclerListClients.setAdapter(adapterListClients);
      }else{
        layoutList.setVisibility(View.GONE);
        layoutNotData.setVisibility(View.VISIBLE);
      }
    }catch (Exception ex){
      baseApp.showAlert("Error", "Ocurrió un error al mostrar las listas, reporta el siguiente error al departamento de Sistemas" + ex);
      Log.e("ERR:", "" + ex);
    }
  }

  /**
   * Función para iniciar una Visita
   * @param nClient
   */
  public void startVisit(int nClient, int nDomicilio){
    try {
      // Requests new updates, but the fix arrives asynchronously, so the checks below use whatever
      // coordinates were already stored.
      getLocation();

      if (nClient == 0) {
        //Si no se recibió un Id de Cliente al dar clic en el cardview
        baseApp.showToast("Ocurrió un error al intentar iniciar la Visita");
      } else if (SPClass.boolGetSP("inVisit") ||
          realm.where(VisitClient.class).equalTo("fecha_visita_fin", "").findAll().size() != 0) {
        //Si ya hay una visita en curso
        baseApp.showToast("Ya te encuentras en una Visita, para iniciar otra, por favor, termina la actual.");
        functionsApp.goMainActivity();
      } else {
        if (baseApp.statusPermissionUbication()) {
          if (locationDisabled) {
            baseApp.showAlertDialog("warning", "Ubicación desactivada", "Por favor, activa el GPS y el Internet y vuelve a intentarlo.", true);
          } else if( latitudeUser == 0 || longitudeUser == 0 ) {
              getLocation();
              baseApp.showToast("No se pudo obtener tu ubicación actual, inténtalo de nuevo.");
          } else{
            //Entonces, crea una nueva visita
            baseApp.saveLog("Inicia Visita con el cliente " + nClient);

            // Ids for the new visit and its order are taken before anything is saved, so the
            // preferences and the Realm record share the same visit id.
            int nVisitLoc = functionsApp.getNextIdVist(), nOrder = functionsApp.getNextIdOrder();

            //Guardamos en sesiones los datos para iniciar la sesión de Visita
            SPClass.intSetSP("nClient", nClient);
            SPClass.intSetSP("nList", nList);
            SPClass.boolSetSP("inVisit", true );
            SPClass.intSetSP("nVisit", nVisitLoc);
            // The payment method and the downloaded-prices marker are cleared so they start fresh
            // for this visit.
            SPClass.deleteSP("sPaymentMethod");
            SPClass.deleteSP("pricesVisitDownloaded");

            realm.beginTransaction();

            // The visit stores the current formatted date and the coordinates held at this moment.
            VisitClient visit = new VisitClient(nVisitLoc, nClient, nList, 1, 0, nDomicilio, false,
                baseApp.getCurrentDateFormated(), latitudeUser, longitudeUser, nUser);
            realm.copyToRealm(visit);

            realm.commitTransaction();

            // The ongoing notification shows while the visit is open.
            showNotification("Visitas Promex", "Estás actualmente en una visita.");

            functionsApp.goClientActivity(nClient);
          }
        } else {
          baseApp.showToast("No está activado el permiso de Ubicación");
        }
      }
    }catch(Exception ex){
      baseApp.showAlert("Error", "Ocurrió un error al iniciar una Visita, reporta el siguiente error al Dpto de Sistemas: " + ex);
    }
  }

  /**
   * Obtener ubicación
   */
  public void getLocation() {
    try {
      if (baseApp.statusPermissionUbication()) {
        // The updates of an earlier call stop, so only one callback gets them.
        if (locationCallback != null) fusedLocationClient.removeLocationUpdates(locationCallback);
        // Asks for high-accuracy fixes every 20 seconds.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(20 * 1000); //Cada 20 segundos

        locationCallback = new LocationCallback() {
          @Override
          public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
              return;
            }
            // When a batch holds several locations, the last non-null one is the one kept.
            for (Location location : locationResult.getLocations()) {
              if (location != null) {
                latitudeUser = location.getLatitude();
                longitudeUser = location.getLongitude();
              }
            }
          }
        };

        // A new client is obtained on each call and stored, so onPause removes updates from the
        // latest one.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        fusedLocationClient.requestLocationUpdates(locationRequest,
            locationCallback,
            Looper.getMainLooper());

        // The last known location gives a value at once, if one exists, before the first periodic
        // update arrives.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
          if (location != null) {
            latitudeUser = location.getLatitude();
            longitudeUser = location.getLongitude();
            baseApp.showLog("ubis" + latitudeUser + ", ubis2" + longitudeUser);
          } else {
            baseApp.showLog("is null");
          }
        });
      } else {
        baseApp.showLog("Permiso de ubicacion no otorgado");
      }
    } catch (SecurityException e) {
      baseApp.showLog("Error: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Obtener ubicación
   * @param location
   */
  @Override
  public void onLocationChanged(@NonNull Location location) {
    latitudeUser = location.getLatitude();
    longitudeUser = location.getLongitude();
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderDisabled(@NonNull String provider) {
    locationDisabled = true;
  }

  @Override
  public void onProviderEnabled(@NonNull String provider) {
    locationDisabled = false;
  }

  /**
   * Función para crear la notificación con los datos de la Visita actual
   * @param title
   * @param message
   */
  private void showNotification (String title, String message){
    NotificationManager notificationManager =
      (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist only from Android O, so older versions skip creating one and
    // rely on the builder's settings alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel(
        NOTIFICATION_CHANNEL_ID,
        "Notification",
        NotificationManager.IMPORTANCE_HIGH
      );

      notificationChannel.setDescription("Visitas Promex");
      notificationChannel.setLightColor(Color.BLUE);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    //builder de la notificación
    notificationBuilder.setAutoCancel(false)
      .setSmallIcon(R.drawable.ico_visit)
      .setContentTitle(title)
      .setContentText(message)
      .setDefaults(Notification.DEFAULT_ALL)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setOnlyAlertOnce(false)
      .setProgress(0, 0, false)
      .setOngoing(true)
      .setCategory(Notification.CATEGORY_CALL)
      .setChannelId(NOTIFICATION_CHANNEL_ID);

    // The fixed id 1 makes each new visit replace the same notification rather than add another.
    notificationManager.notify(1, notificationBuilder.build());
  }

  /**
   * Funcion de regreso
   */
  public void backFunction()
  {
    // In a session, visit handling is passed to inVisitVerify. Otherwise the user goes to the main
    // screen with the slide animation.
    if( functionsApp.returnInSession() )
      functionsApp.inVisitVerify();
    else{
      functionsApp.goMainActivity();
      // The transition is overridden right after the start, so it applies to the move to the main
      // screen.
      overridePendingTransition(R.anim.slide_from_top, R.anim.slide_in_top);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      functionsApp.goMainActivity();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // The back key runs backFunction without calling super, so the default finish does not happen
    // here.
    backFunction();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Location updates, which onPause removed, are requested again.
    getLocation();

    //Guarda log de seguimiento de pantallas
    baseApp.saveLog("Lista de Clientes " + nList);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // onResume asks for the updates again.
    if (locationCallback != null) fusedLocationClient.removeLocationUpdates(locationCallback);
  }

  @Override
  protected void onDestroy() {
    // Passing null removes every pending message and callback, which stops the repeating
    // one-second check.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
