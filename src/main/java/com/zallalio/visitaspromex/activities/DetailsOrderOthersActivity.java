/*
 * Shows the detail rows of an order, taken from DetailOrderOther records in Realm and selected
 * only by order id, together with the order's money totals. onCreate reads nOrder from the intent
 * extras; when there are none, it shows a toast and calls finish. It then binds the views and
 * fills the totals with refreshTotales and the list with getDetailsOrder. Totals come from
 * getTotalOrderOthers, and onResume refreshes them and logs the order number. The only action is
 * going back: rows cannot be edited or deleted here.
 */
package com.zallalio.visitaspromex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterDetailsOthers;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.classes.MyDividerItemDecoration;
import com.zallalio.visitaspromex.models.DetailOrderOther;

import io.realm.Realm;
import io.realm.RealmResults;

public class DetailsOrderOthersActivity extends AppCompatActivity {

	FloatingActionButton fbtnBack;
	RecyclerView recyclerDetailsOrder;
	RelativeLayout layoutDetailsOrder;
	LinearLayout layoutTotales;
	ScrollView scrollViewDetailsOrder;
	TableLayout tableHeaders;
	private Realm realm;
	TextView txtSubTotalValueD,txtIVAValueD, txtTotalValueD, txtPaymentMethod;

	/**
	 * nOrder stays 0 when the intent has no extras.
	 */
	int nUser, nOrder, totalDetails;

	BaseApp baseApp = new BaseApp(this);
	FunctionsApp functionsApp = new FunctionsApp(this);
	SPClass spClass = new SPClass(this);

	private RealmResults<DetailOrderOther> listDetailOrders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_order_others);
		this.getSupportActionBar().hide();
		this.realm = Realm.getDefaultInstance();

		nUser = SPClass.intGetSP("user");

		if (getIntent().getExtras() != null){
			nOrder =  getIntent().getExtras().getInt("nOrder");
		} else {
			baseApp.showToast("Ocurrió un error al obtener el pedido.");
			finish();
		}

		this.recyclerDetailsOrder = findViewById(R.id.recyclerDetailsOrder);
		this.layoutDetailsOrder = findViewById(R.id.layoutDetailsOrder);
		this.layoutTotales = findViewById(R.id.layoutTotales);
		this.txtSubTotalValueD = findViewById(R.id.txtSubTotalValueD);
		this.txtIVAValueD = findViewById(R.id.txtIVAValueD);
		this.txtTotalValueD = findViewById(R.id.txtTotalValueD);
		this.tableHeaders = findViewById(R.id.tableHeaders);
		this.fbtnBack = findViewById(R.id.fbtnBack);
		this.txtPaymentMethod = findViewById(R.id.txtPaymentMethod);
		this.scrollViewDetailsOrder = findViewById(R.id.scrollViewDetailsOrder);


		GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
		this.recyclerDetailsOrder.setLayoutManager(mGridLayoutManagerDetails);
		this.recyclerDetailsOrder.setItemAnimator(new DefaultItemAnimator());
		this.recyclerDetailsOrder.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));

		refreshTotales();
		getDetailsOrder();

		fbtnBack.setOnClickListener(v -> {
			backFunction();
		});

		this.scrollViewDetailsOrder.smoothScrollTo(0, 0);
		baseApp.darkenStatusBar(this, Color.WHITE);
	}

	/**
	 * Unlike the visit detail screen, this query has no sort and registers no change listener.
	 * With rows, the list, totals and headers are shown through an AdapterDetailsOthers. With
	 * none, those three views are hidden and nothing replaces them. Any exception is shown in an
	 * alert and logged.
	 */
	public void getDetailsOrder() {
		BaseApp baseApp = new BaseApp(this);
		FunctionsApp functionsApp = new FunctionsApp(this);

		try {
					//Cargamos Realm y consultamos los detalles del pedido
					realm = Realm.getDefaultInstance();
					this.listDetailOrders = this.realm.where(DetailOrderOther.class).equalTo("pedido", this.nOrder).findAll();

					totalDetails = this.listDetailOrders.size();

					if (totalDetails > 0) {
						layoutDetailsOrder.setVisibility(View.VISIBLE);
						layoutTotales.setVisibility(View.VISIBLE);
						tableHeaders.setVisibility(View.VISIBLE);

						AdapterDetailsOthers adapterDetails = new AdapterDetailsOthers(this, this.listDetailOrders);
						this.recyclerDetailsOrder.setItemAnimator(new DefaultItemAnimator());
						this.recyclerDetailsOrder.setAdapter(adapterDetails);

					} else {
						tableHeaders.setVisibility(View.INVISIBLE);
						layoutTotales.setVisibility(View.INVISIBLE);
						layoutDetailsOrder.setVisibility(View.INVISIBLE);
					}

		} catch (Exception ex) {
			baseApp.showAlert("Error", "Ocurrió un error al mostrar la lista de Detalles, reporta el siguiente error al departamento de Sistemas" + ex);
			Log.e("ERR:", "" + ex);
		}
	}

	/**
	 * No row count is checked first. The three labels are always filled from getTotalOrderOthers
	 * using the keys subTotal, totalIVA and totalImport.
	 */
	public void refreshTotales() {

			txtSubTotalValueD.setText("$ " + baseApp.formattedNumber(functionsApp.getTotalOrderOthers(this.nOrder, "subTotal")));
			txtIVAValueD.setText("$ " + baseApp.formattedNumber(functionsApp.getTotalOrderOthers(this.nOrder, "totalIVA")));
			txtTotalValueD.setText("$ " + baseApp.formattedNumber(functionsApp.getTotalOrderOthers(this.nOrder, "totalImport")));

	}

	@Override
	public void onResume() {
		super.onResume();

		refreshTotales();

        // A log entry with the order number is written each time the screen returns to the
        // foreground.
        baseApp.saveLog("Detalles de Pedido anterior " + this.nOrder);

	}

	@Override
	public void onBackPressed() {
		backFunction();
	}

	/**
	 * finish is followed by overridePendingTransition(0, 0), which closes the screen without an
	 * exit animation.
	 */
	public void backFunction() {
		finish();
		this.overridePendingTransition(0,0);

	}
}
