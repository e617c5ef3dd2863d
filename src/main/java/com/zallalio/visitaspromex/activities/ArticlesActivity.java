/*
 * Shows a grid of articles for the current visit and order, along with a search box, the order
 * total and the chosen payment method. On creation it reads the user, visit, order and client ids
 * from shared preferences. If no payment method is stored, it sends the user to choose one. It
 * then either downloads the client's prices into Realm first or goes straight to the top-article
 * list. The top list is built from Realm in three passes (favourites, most consulted, then any
 * article) up to limitArticlesTop entries, and typing in the search box replaces it with text
 * matches or rebuilds it when the text is cleared. The total and payment label are refreshed on
 * each resume, and back collapses an open search before leaving for the main screen.
 */
package com.zallalio.visitaspromex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterArticles;
import com.zallalio.visitaspromex.api.APIClient;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.classes.GridAutofitLayoutManager;
import com.zallalio.visitaspromex.classes.SpacesItemDecoration;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.TopArticle;
import com.zallalio.visitaspromex.models.WResponse;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<Article>> {

    /**
     * Helpers built with the activity as context; the price callbacks replace baseApp with one
     * built on the application context.
     */
    BaseApp baseApp =new BaseApp(this);
    FunctionsApp functionsApp =new FunctionsApp(this);
    AdapterArticles adapterArticles;
    SPClass spClass =new SPClass(this);

    //RealmResults
    private Realm realm;
    /**
     * Latest search results, reassigned on each non-empty query in getArticles.
     */
    private RealmResults<Article> listArticles;
    private RealmResults<TopArticle> listTopArticles;
    /**
     * Prices from the last successful download, written to Realm by getPrices.
     */
    List<Price> listPrices;
    //End RealmResults
    ShimmerFrameLayout shimmerViewContainer;

    /**
     * Ids read from shared preferences in onCreate; nVisit and nOrder select the order whose total
     * and details are shown, and nClient selects whose prices are downloaded.
     */
    int nUser,nVisit,nOrder,nList,nClient;
    /**
     * Payment method code read once in onCreate (credit, counted or ND); getTypeSale turns it into
     * a label.
     */
    String sPaymentMethodSaved;
    /**
     * Upper bound on the top-article grid; each pass in getArticlesTop adds articles only while
     * the collected count is below it.
     */
    int limitArticlesTop=20;

    RecyclerView recyclerArticles;
    RelativeLayout layoutArticles,layoutNotData;
    FloatingActionButton fbtnBack,fbtnDetails;
    TextView txtPaymentMethod,txtTotalDetails;
    SearchView searchClients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);
        getSupportActionBar().hide(); // hide the action bar
        // Realm must be initialised before getDefaultInstance, which opens the instance that
        // getPrices writes the downloaded prices into.
        Realm.init(this);
        realm =Realm.getDefaultInstance();
        //Recuperando los datos guardados en el SharedPreferences
        nUser = spClass.intGetSP("user");
        nVisit=spClass.intGetSP("nVisit");
        nOrder=spClass.intGetSP("nOrder");
        nClient = spClass.intGetSP("nClient");

        recyclerArticles=findViewById(R.id.recyclerArticles);
        layoutArticles=findViewById(R.id.layoutArticles); //Layout normal donde se mostrarán los artículos
        layoutNotData=findViewById(R.id.layoutNotData); //Layout cuando no encontremos datos.
        fbtnBack=findViewById(R.id.fbtnBack);
        fbtnDetails=findViewById(R.id.fbtnDetails);
        txtTotalDetails=findViewById(R.id.txtTotalDetails);
        txtPaymentMethod=findViewById(R.id.txtPaymentMethod);
        searchClients=findViewById(R.id.searchClients);
        shimmerViewContainer = findViewById(R.id.shimmer_view_container);
        GridAutofitLayoutManager mGridLayoutManagerDetails= new GridAutofitLayoutManager(this,300);
        recyclerArticles.setLayoutManager(mGridLayoutManagerDetails);
        recyclerArticles.setItemAnimator(new DefaultItemAnimator());
        recyclerArticles.addItemDecoration(new SpacesItemDecoration(1));

        //Obtener el método de pago que seleccionó
        sPaymentMethodSaved= spClass.strGetSP("sPaymentMethod"); //Nos regresará credit,counted,ND
        // An empty or ND value sends the user to pick a payment method, but onCreate still
        // continues and builds this screen underneath.
        if(sPaymentMethodSaved.isEmpty() || sPaymentMethodSaved.equals("ND")){
            //Lo mandamos para que seleccionen su tipo de pago.
            functionsApp.goPaymentMethodActivity();
        }

        txtPaymentMethod.setOnClickListener(v -> functionsApp.goPaymentMethodActivity());

        // Tapping anywhere on the search view expands it, not only its icon.
        searchClients.setOnClickListener(v -> searchClients.onActionViewExpanded());

        searchClients.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchClients.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView default, since filtering already
                // happens on every text change.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke reruns the query; an empty string falls back to the top list, and
                // any exception becomes a toast and a log line instead of crashing the activity.
                try{
                    getArticles(newText);
                }catch (Exception ex){
                    baseApp.showToast("Ocurrió un error");
                    baseApp.showLog("Ocurrió el error"+ex);
                }
                return false;
            }
        });

        fbtnBack.setOnClickListener(v -> backFunction());

        // Opens the details of the current visit and order; onResume refreshes the total when the
        // user comes back.
        fbtnDetails.setOnClickListener(v -> functionsApp.goDetailsOrderActivity(nVisit,nOrder));

        //Validar si tenemos los precios de cliente guardados localmente
        if(spClass.boolGetSP("pricesVisitDownloaded") != true){
                //Mostramos el shimmer de carga mientras se descargan los precios
                shimmerViewContainer.startShimmerAnimation();
                // Prices are downloaded only while the pricesVisitDownloaded flag is not true;
                // getPrices builds the top list itself once the request ends, except when the
                // response carries no price list.
                getPrices();
        }else{
            shimmerViewContainer.stopShimmerAnimation();
            shimmerViewContainer.setVisibility(View.GONE);
            // Prices are already stored, so the loader is hidden and the grid is built at once.
            getArticlesTop();
        }
        getTypeSale();
        refreshTotal();
        baseApp.darkenStatusBar(this, Color.WHITE);
    }

    /**
     * Builds the default grid of up to limitArticlesTop articles from Realm, shown on start, after
     * the price download and whenever the search text is cleared.
     */
    public void getArticlesTop(){
        /*
        Se muestran hasta limitArticlesTop artículos:
        1.- Los favoritos (es_top = true), si no exceden el límite.
        2.- Si faltan, los que más se han consultado (es_top = false).
        3.- Si aún faltan, se completan con los artículos de la base de datos.
        */
       BaseApp baseApp= new BaseApp(this);
       FunctionsApp functionsApp = new FunctionsApp(this);
        try {
            // The alert fires only when both nList and nClient are zero; with either one non-zero
            // the list is built.
            if(nList==0 && nClient==0){
                baseApp.showAlert("Error","Ocurrió un error al cargar el valor de Lista, Cliente o Sublinea. Valor de Lista : " +nList+" , "+"valor de Cliente: "+nClient);
            }else {
                // Reopens the default instance on each call and reassigns the realm field.
                realm = Realm.getDefaultInstance();
                //Variables a utilizar
                List<Article> listArticlesShow=new ArrayList<>();
                // listArticlesToShow holds the count collected after each pass, and each later
                // pass runs only while it is below limitArticlesTop.
                int   sNumArticle,listArticlesToShow=0;

                //Buscamos en TopArticles los favoritos y los más consultados
                RealmResults<TopArticle> topArticleFavs= realm.where(TopArticle.class).equalTo("es_top",true)
                        .sort("fecha_registro", Sort.DESCENDING)
                        .findAll();
                RealmResults<TopArticle> topArticleClicks= realm.where(TopArticle.class).equalTo("es_top",false)
                        .sort("fecha_registro", Sort.DESCENDING)
                        .findAll();
                //Si cuenta con 20 o menos artículos favoritos
                if(topArticleFavs.size()<=limitArticlesTop){
                    if(topArticleFavs.size()>0){
                        for(int i=0;i<topArticleFavs.size();i++){
                            sNumArticle=topArticleFavs.get(i).getClave_articulo();
                            //Buscaremos el artículo en la base de datos de Articulos
                            RealmResults<Article> Articles=realm.where(Article.class).equalTo("clave_articulo",sNumArticle)
                                    .sort("clave_articulo", Sort.DESCENDING).findAll();
                            // A top entry whose clave_articulo has no matching article adds
                            // nothing, so the list can be shorter than the number of entries.
                            if(Articles.size()>0){
                                listArticlesShow.add(Articles.get(0));
                            }
                        }
                    }
                    listArticlesToShow=listArticlesShow.size();
                }
                //Completamos con los más consultados
                if(listArticlesToShow<limitArticlesTop){
                    if(topArticleClicks.size()>0){
                        // The loop stops as soon as the list reaches the limit; for example, with
                        // 5 favourites and 40 matching consulted entries, only 15 consulted
                        // articles are added to reach 20.
                        for(int i=0;i<topArticleClicks.size() && listArticlesShow.size()<limitArticlesTop;i++){
                            sNumArticle=topArticleClicks.get(i).getClave_articulo();
                            //Buscaremos el artículo en la base de datos de Articulos
                            RealmResults<Article> Articles=realm.where(Article.class).equalTo("clave_articulo",sNumArticle)
                                    .sort("clave_articulo", Sort.ASCENDING).findAll();
                            if(Articles.size()>0){
                                listArticlesShow.add(Articles.get(0));
                            }
                        }
                    }
                    listArticlesToShow =listArticlesShow.size();

                }
                //Completamos con los artículos restantes
                if(listArticlesToShow<limitArticlesTop){
                    // Only the missing count is queried, ordered by clave_articulo descending; for
                    // example, 5 favourites plus 8 consulted gives 13, so limit(7) is requested.
                    RealmResults<Article> Articles=realm.where(Article.class)
                            .sort("clave_articulo", Sort.DESCENDING).limit(limitArticlesTop-listArticlesToShow).findAll();
                    if(Articles.size()>0){
                        for(int i=0;i<Articles.size();i++){
                            listArticlesShow.add(Articles.get(i));
                        }
                    }
                    listArticlesToShow=listArticlesShow.size();
                }
                // If all three passes leave the list empty, the no-data layout replaces the grid.
                if(listArticlesToShow>0){
                    layoutArticles.setVisibility(View.VISIBLE); //Layout normal donde se mostrarán los artículos
                    layoutNotData.setVisibility(View.GONE); //Layout cuando no encontremos datos.
                    AdapterArticles adapterArticles= new AdapterArticles(this, listArticlesShow);
                    recyclerArticles.setItemAnimator(new DefaultItemAnimator());
                    recyclerArticles.setAdapter(adapterArticles);
                }else{
                    layoutArticles.setVisibility(View.GONE); //Layout normal donde se mostrarán los artículos
                    layoutNotData.setVisibility(View.VISIBLE); //Layout cuando no encontremos datos.
                }
            }
        }catch (Exception ex){
            // Any failure in the queries shows an alert containing the exception text and also
            // logs it.
            baseApp.showAlert("Error","Ocurrió un error al mostrar los artículos, reporta el siguiente error al departamento de Sistemas"+ex);
            Log.e("ERR:",""+ex);
            ex.printStackTrace();
        }
    }
    /**
     * Shows up to 30 articles matching the text, or the top list when the text is empty.
     */
    public void getArticles(String text){
        try {
            realm= Realm.getDefaultInstance();
            if(!text.isEmpty()){
                // Matches the text anywhere in articulo or nombre_articulo, ignoring case, with
                // results capped at 30.
                listArticles=realm.where(Article.class).contains("articulo",text, Case.INSENSITIVE).or()
                        .contains("nombre_articulo",text,Case.INSENSITIVE).limit(30).findAll();
                AdapterArticles adapterArticles=new AdapterArticles(this,listArticles);
                recyclerArticles.setItemAnimator(new DefaultItemAnimator());
                recyclerArticles.setAdapter(adapterArticles);
            }else{
                getArticlesTop();
            }
        }catch (Exception ex){
            baseApp.showAlert("Error","Ocurrió un error al intentar mostrar los artículos, repórtalo: "+ex);
        }

    }


    /**
     * Downloads the client's prices, replaces the stored Price rows with them and then builds the
     * top list.
     */
    public void getPrices(){
        try {
            Call<WResponse> call;
            // The onlineConnection flag chooses between the two price endpoints; both take the
            // client id.
            if (spClass.boolGetSP("onlineConnection")) {
                call = APIClient.getInstance().getApi().getPricesOnline(nClient);
            } else {
                call = APIClient.getInstance().getApi().getPrices(nClient);
            }
            // enqueue returns at once, and one of the two callbacks below runs when the request
            // ends.
            call.enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    if (!response.isSuccessful()) {
                        baseApp.showToast("Ocurrió un error al cargar los precios, inténtalo más tarde.");
                        // The loader stops and the top articles show with the prices stored before.
                        shimmerViewContainer.stopShimmerAnimation();
                        shimmerViewContainer.setVisibility(View.GONE);
                        getArticlesTop();
                    } else {
                        listPrices=response.body().getPrecios();
                        try {
                            if(listPrices  !=null){
                                realm.beginTransaction();
                                // All stored prices are deleted and the new list copied inside one
                                // transaction, so no earlier price rows remain next to the new
                                // ones; if copying throws, the catch cancels the transaction and
                                // the deletion is discarded.
                                realm.delete(Price.class);
                                realm.copyToRealm(listPrices); //Insertamos los precios descargados en Realm.
                                realm.commitTransaction();
                                // The flag makes the next onCreate skip the download and build the
                                // grid straight away.
                                spClass.boolSetSP("pricesVisitDownloaded",true);
                                getArticlesTop();
                            }else {
                                // A null price list only shows a toast; the grid is not built on
                                // this path.
                                baseApp.showToast("No hay artículos que mostrar.");
                            }
                            //Detenemos el Shimmer de carga
                            shimmerViewContainer.stopShimmerAnimation();
                            shimmerViewContainer.setVisibility(View.GONE);
                        }catch (Exception e){
                            // Cancelling an open transaction keeps a later beginTransaction on
                            // this instance from failing because one is still active.
                            if (realm.isInTransaction()) realm.cancelTransaction();
                            shimmerViewContainer.stopShimmerAnimation();
                            shimmerViewContainer.setVisibility(View.GONE);
                            baseApp=new BaseApp(getApplicationContext());
                            baseApp.showToast("Ocurrió un error al cargar los artículos.");
                            baseApp.showLog("Ocurrió un error al cargar los artículos."+e);
                            getArticlesTop();
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    // Network or conversion failures land here; the loader is hidden and the top
                    // list is still built from whatever Realm already holds.
                    baseApp=new BaseApp(getApplicationContext());
                    baseApp.showToast("Ocurrió un error interno al consultar los artículos, revise su conexión.");
                    shimmerViewContainer.stopShimmerAnimation();
                    shimmerViewContainer.setVisibility(View.GONE);
                    getArticlesTop();
                    baseApp.showLog(t.toString());
                    t.printStackTrace();
                }
            });
        }catch (Exception ex){
            // Reached if creating or enqueuing the call throws, before either callback is
            // scheduled.
            baseApp=new BaseApp(getApplicationContext());
            baseApp.showToast("Ocurrió un error interno al consultar los artículos.");
            ex.printStackTrace();
        }
    }

    /**
     * Maps the code read in onCreate to a label; any value other than credit or counted, including
     * ND or empty, shows No seleccionado.
     */
    public void getTypeSale(){
        if(sPaymentMethodSaved.equals("credit")){
            txtPaymentMethod.setText("A crédito");
        }else if(sPaymentMethodSaved.equals("counted")){
            txtPaymentMethod.setText("A Contado");
        }else{
            txtPaymentMethod.setText("No seleccionado");
        }
    }
    /**
     * Asks functionsApp for the totalImport total of the current visit and order and shows it
     * formatted after a dollar sign.
     */
    public void refreshTotal(){
        txtTotalDetails.setText("Total: $ "+baseApp.formattedNumber(functionsApp.getTotal(nVisit,nOrder,"totalImport")));
    }

    @Override
    public void onChange(RealmResults<Article> articles) {

    }

    /**
     * Refreshes the total and payment label on return from the details or payment screens;
     * getTypeSale reuses sPaymentMethodSaved as it was read in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTotal();
        getTypeSale();
    }

    /**
     * Back goes through backFunction, so an open search is closed first.
     */
    @Override
    public void onBackPressed() {
        backFunction();
    }

    /**
     * The first press collapses an expanded search; otherwise the activity finishes and opens the
     * main activity, and overridePendingTransition(0,0) turns off the switch animation.
     */
    public void backFunction(){
        if(!searchClients.isIconified()){
            searchClients.onActionViewCollapsed();
        }else{
            finish();
            functionsApp.goMainActivity();
            overridePendingTransition(0,0);
        }
    }
}
