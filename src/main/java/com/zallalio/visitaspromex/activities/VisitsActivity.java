/*
 * Lists every VisitClient record stored in Realm, highest id first, or shows an empty-state layout
 * when there are none. getVisits runs the query and switches between the list layout and the empty
 * layout. The on-screen back button and the system back both go through backFunction, which closes
 * the screen without a transition animation.
 */
package com.zallalio.visitaspromex.activities;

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
import com.zallalio.visitaspromex.adapters.AdapterVisits;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class VisitsActivity extends AppCompatActivity {
    /**
     * totalVisits holds the number of records found by the last getVisits call.
     */
    int totalVisits, nUser, nVisit, nList, nClient;
    private Realm realm;
    private RealmResults<VisitClient> listsVisits;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    FloatingActionButton fbtnBack;
    RecyclerView recyclerVisits;
    RelativeLayout layoutVisits, layoutNotData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visits);
        this.getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        nUser = SPClass.intGetSP("user");
        nVisit = SPClass.intGetSP("nVisit");
        nList = SPClass.intGetSP("nList");
        nClient = SPClass.intGetSP("nClient");

        recyclerVisits = findViewById(R.id.recyclerVisits);
        layoutVisits = findViewById(R.id.layoutVisits);
        layoutNotData = findViewById(R.id.layoutNotData);
        fbtnBack = findViewById(R.id.fbtnBack);

        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerVisits.setLayoutManager(mGridLayoutManagerDetails);
        recyclerVisits.setLayoutManager(mGridLayoutManagerDetails);
        recyclerVisits.setItemAnimator(new DefaultItemAnimator());

        getVisits();
        fbtnBack.setOnClickListener(view -> backFunction());
    }

    /**
     * The local baseApp and functionsApp hide the fields of the same name; the local baseApp is
     * the one the catch block uses.
     */
    public void getVisits() {
        BaseApp baseApp = new BaseApp(this);
        FunctionsApp functionsApp = new FunctionsApp(this);

        try {
            // Replaces the realm field with the default instance each time the list is loaded.
            realm = Realm.getDefaultInstance();
            // No filter by user or client is applied; ids 3, 7 and 5 appear as 7, 5, 3.
            listsVisits = realm.where(VisitClient.class).sort("id", Sort.DESCENDING).findAll();
            totalVisits = listsVisits.size();
            // With zero records the list layout is hidden, the empty layout is shown, and no
            // adapter is set.
            if (totalVisits > 0) {
                layoutVisits.setVisibility(View.VISIBLE);
                layoutNotData.setVisibility(View.GONE);
                AdapterVisits adapterVisits = new AdapterVisits(this, listsVisits);
                recyclerVisits.setItemAnimator(new DefaultItemAnimator());
                recyclerVisits.setAdapter(adapterVisits);
            } else {
                layoutVisits.setVisibility(View.GONE);
                layoutNotData.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al mostrar los artículos, reporta el siguiente error al departamento de Sistemas" + ex);
            Log.e("ERR:", ""+ex);
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // Adds a log entry each time the screen comes to the foreground.
        baseApp.saveLog("Visitas Realizadas");
    }

    @Override
    public void onBackPressed() { backFunction(); }

    public void backFunction () {
        finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0,0);
    }
}
