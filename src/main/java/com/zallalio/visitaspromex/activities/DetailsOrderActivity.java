/*
 * Shows the detail rows of one order within a visit, read from Realm by visit id and order id,
 * along with totals, the payment method and delete actions. onCreate takes the ids from the intent
 * extras, falling back to shared preferences when an extra is 0. It then fills the totals with
 * refreshTotales and the list with getDetailsOrder. Each deletion runs in a Realm transaction and
 * is followed by getDetailsOrder and refreshTotales, so the list, totalDetails and the totals
 * match the stored rows. A Handler re-runs refreshVisibilityButtons every second, reading
 * totalDetails and the visit's finished state, and onDestroy cancels it.
 */
package com.zallalio.visitaspromex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterDetails;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.classes.MyDividerItemDecoration;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

public class DetailsOrderActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<DetailOrder>> {

	FloatingActionButton fbtnBack, fbtnDeleteAll, fbtnHelp;
	RecyclerView recyclerDetailsOrder;
	RelativeLayout layoutDetailsOrder, layoutNotData;
	LinearLayout layoutTotales;
	ScrollView scrollViewDetailsOrder;
	TableLayout tableHeaders;
	private Realm realm;
	TextView txtSubTotalValueD,txtIVAValueD, txtTotalValueD, txtTotalKgs, txtPaymentMethod;

	/**
	 * Without extras, nOrder becomes 1 and nVisit and nClient become 0. totalDetails holds the row
	 * count from the last getDetailsOrder call, and refreshVisibilityButtons reads it.
	 */
	int nUser, nOrder, nVisit, nClient, totalDetails;
	String sPaymentMethodSaved;


	/**
	 * Each helper is built with this activity at field initialisation, before onCreate runs.
	 */
	BaseApp baseApp = new BaseApp(this);
	FunctionsApp functionsApp = new FunctionsApp(this);
	boolean bAlertDetailsOrder;
	SPClass spClass = new SPClass(this);

	private RealmResults<DetailOrder> listDetailOrders;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_order);
		this.getSupportActionBar().hide();
		this.realm = Realm.getDefaultInstance();

		nUser = SPClass.intGetSP("user");

		if (getIntent().getExtras() != null){
			nOrder =  getIntent().getExtras().getInt("nOrder");
		} else {
			nOrder = 1;
		}


		// Bundle.getInt returns 0 for a missing key as well as for a stored 0, so either case
		// falls back to the "nVisit" preference.
		if (getIntent().getExtras() != null){
			nVisit =  getIntent().getExtras().getInt("nVisit");

			if (nVisit == 0) {
				nVisit = SPClass.intGetSP("nVisit");
			}
		} else {
			nVisit = 0;
		}

		// The client id follows the same rule as the visit id, with the "nClient" preference as
		// the fallback.
		if (getIntent().getExtras() != null){
			nClient =  getIntent().getExtras().getInt("nClient");
			if (nClient == 0) {
				nClient = SPClass.intGetSP("nClient");
			}
		} else {
			nClient = 0;
		}

		this.recyclerDetailsOrder = findViewById(R.id.recyclerDetailsOrder);
		this.layoutDetailsOrder = findViewById(R.id.layoutDetailsOrder);
		this.layoutNotData = findViewById(R.id.layoutNotData);
		this.layoutTotales = findViewById(R.id.layoutTotales);
		this.txtSubTotalValueD = findViewById(R.id.txtSubTotalValueD);
		this.txtIVAValueD = findViewById(R.id.txtIVAValueD);
		this.txtTotalValueD = findViewById(R.id.txtTotalValueD);
		this.txtTotalKgs = findViewById(R.id.txtTotalKgs);
		this.tableHeaders = findViewById(R.id.tableHeaders);
		this.fbtnBack = findViewById(R.id.fbtnBack);
		this.fbtnDeleteAll = findViewById(R.id.fbtnDeleteAll);
		this.fbtnHelp = findViewById(R.id.fbtnHelp);
		this.txtPaymentMethod = findViewById(R.id.txtPaymentMethod);
		this.scrollViewDetailsOrder = findViewById(R.id.scrollViewDetailsOrder);

		// This is read before the payment-method block below rewrites "sPaymentMethod", so the
		// field keeps the value that was saved before this screen opened.
		sPaymentMethodSaved = SPClass.strGetSP("sPaymentMethod");
		bAlertDetailsOrder = SPClass.boolGetSP("bAlertDetailsOrder");

		GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
		this.recyclerDetailsOrder.setLayoutManager(mGridLayoutManagerDetails);
		this.recyclerDetailsOrder.setItemAnimator(new DefaultItemAnimator());
		this.recyclerDetailsOrder.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));

		// The label and the "sPaymentMethod" preference come from getIsCredit for the visit:
		// "credit" when it returns true, "counted" when it returns false.
		if (functionsApp.getIsCredit(nVisit)) {
			this.txtPaymentMethod.setText("A crédito");
			SPClass.strSetSP("sPaymentMethod", "credit");
		} else if (!functionsApp.getIsCredit(nVisit)) {
			this.txtPaymentMethod.setText("A Contado");
			SPClass.strSetSP("sPaymentMethod", "counted");
		} else {
			this.txtPaymentMethod.setText("No seleccionado");
			SPClass.strSetSP("sPaymentMethod", "ND");
		}

		refreshTotales();
		getDetailsOrder();

		// Starts after 100 ms and re-posts itself every 1000 ms, so the buttons track totalDetails
		// and the visit's finished state while the screen is open. onDestroy stops it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresca los botones cada segundo
				refreshVisibilityButtons();
				handler.postDelayed(this, 1000);
			}
		}, 100);

		fbtnBack.setOnClickListener(v -> {
			backFunction();
		});


		fbtnDeleteAll.setOnClickListener(v -> {
			askDeleteAllDetails();
		});

		fbtnHelp.setOnClickListener(v -> {
			showAlertHelp();
		});

		// The help alert opens by itself only while the "bAlertDetailsOrder" flag is unset and the
		// visit is not finished. Setting the flag afterwards stops it from opening automatically
		// on later visits to this screen.
		if (!bAlertDetailsOrder) {
			if (!functionsApp.getIsVisitFinished(nVisit)) {
				showAlertHelp();
				SPClass.boolSetSP("bAlertDetailsOrder", true);
			}
		}

		this.scrollViewDetailsOrder.smoothScrollTo(0, 0);

		baseApp.darkenStatusBar(this, Color.WHITE);
	}

	/**
	 * The query runs when at least one id is non-zero; for example, nVisit 0 with nOrder 1 still
	 * runs and matches rows with visita 0. With rows, the list, totals and headers are shown
	 * through a new AdapterDetails, sorted ascending by article. With no rows, only layoutNotData
	 * is shown. Any exception is shown in an alert and logged.
	 */
	public void getDetailsOrder() {
		BaseApp baseApp = new BaseApp(this);
		FunctionsApp functionsApp = new FunctionsApp(this);

		try {

			if (this.nVisit != 0 || this.nOrder != 0) {

				//Cargamos Realm y consultamos los detalles del pedido
				realm = Realm.getDefaultInstance();
				this.listDetailOrders = this.realm.where(DetailOrder.class).equalTo("visita", this.nVisit).equalTo("pedido", this.nOrder).sort("articulo", Sort.ASCENDING).findAll();
				// Every call registers this activity as a listener on the new results. onChange
				// does nothing, so the list only refreshes when this method is called again.
				this.listDetailOrders.addChangeListener(this);

				// This count is what the one-second button loop reads, so it has to be refreshed
				// after every deletion.
				totalDetails = this.listDetailOrders.size();

				if (totalDetails > 0) {
					layoutDetailsOrder.setVisibility(View.VISIBLE);
					layoutTotales.setVisibility(View.VISIBLE);
					tableHeaders.setVisibility(View.VISIBLE);
					layoutNotData.setVisibility(View.INVISIBLE);

					AdapterDetails adapterDetails = new AdapterDetails(this, this.listDetailOrders);
					this.recyclerDetailsOrder.setItemAnimator(new DefaultItemAnimator());
					this.recyclerDetailsOrder.setAdapter(adapterDetails);
				} else {
					tableHeaders.setVisibility(View.INVISIBLE);
					layoutTotales.setVisibility(View.INVISIBLE);
					layoutDetailsOrder.setVisibility(View.INVISIBLE);
					layoutNotData.setVisibility(View.VISIBLE);
				}
			} else {
				baseApp.showAlert("Error", "Ocurrió un error al cargar el valor de Visita o Pedido. Valor de Visita : " + this.nVisit + " , valor de Pedido: " + this.nOrder);
			}

		} catch (Exception ex) {
			baseApp.showAlert("Error", "Ocurrió un error al mostrar la lista de Detalles, reporta el siguiente error al departamento de Sistemas" + ex);
			Log.e("ERR:", "" + ex);
		}
	}

	/**
	 * Asks for confirmation, then removes every row with this article in this order of the visit.
	 */
	public void deleteDetail(final String article, final String article_name) {
		new AlertDialog.Builder(this).setMessage("¿Estás seguro que quieres eliminar el detalle del articulo " + article_name + "?")
				.setCancelable(true)
				.setPositiveButton("Sí", (dialog, id) -> {
					// The rows matching the article, visit and order are deleted inside one write
					// transaction. If an article has duplicate rows, all of them are removed.
					realm.beginTransaction();
					final RealmResults<DetailOrder> results = realm.where(DetailOrder.class).equalTo("articulo", article).equalTo("visita", nVisit).equalTo("pedido", nOrder).findAll();
					results.deleteAllFromRealm();
					realm.commitTransaction();

					// The list is reloaded so that totalDetails and the adapter no longer include
					// the deleted rows.
					getDetailsOrder();

					baseApp.showToast("Se ha eliminado el artículo " + article_name);

					refreshTotales();
				})
				.setNegativeButton("No", null).show();
	}

	/**
	 * Totals are filled only when countDetailsVisit(nVisit, 2) is greater than zero. Each label
	 * comes from getTotal with its own key: subTotal, totalIVA, totalImport and totalKgs.
	 * Otherwise the three money labels are reset to "$ 0.00", and the kilograms label keeps its
	 * previous text.
	 */
	public void refreshTotales() {
		if (functionsApp.countDetailsVisit(nVisit, 2) > 0) {
			txtSubTotalValueD.setText("$ " + baseApp.formattedNumber(functionsApp.getTotal(this.nVisit, this.nOrder, "subTotal")));
			txtIVAValueD.setText("$ " + baseApp.formattedNumber(functionsApp.getTotal(this.nVisit, this.nOrder, "totalIVA")));
			txtTotalValueD.setText("$ " + baseApp.formattedNumber(functionsApp.getTotal(this.nVisit, this.nOrder, "totalImport")));
			txtTotalKgs.setText(baseApp.formattedNumber(functionsApp.getTotal(this.nVisit, this.nOrder, "totalKgs")) + " kgs");
		} else {
			txtSubTotalValueD.setText("$ 0.00");
			txtIVAValueD.setText("$ 0.00");
			txtTotalValueD.setText("$ 0.00");
		}
	}

	/**
	 * The finished-visit check runs last, so it overrides the count. For example, with
	 * totalDetails 3 and a finished visit, all three buttons end up hidden.
	 */
	public void refreshVisibilityButtons(){
		if (totalDetails > 0) {
			fbtnDeleteAll.show();
			fbtnHelp.show();
			fbtnBack.show();
		} else {
			fbtnBack.hide();
			fbtnDeleteAll.hide();
			fbtnHelp.hide();
		}

		if (functionsApp.getIsVisitFinished(nVisit)) {
			fbtnDeleteAll.hide();
			fbtnHelp.hide();
			fbtnBack.hide();
		}
	}

	/**
	 * When confirmed, this deletes the rows, reloads the list and totals, and then writes a log
	 * entry naming nClient.
	 */
	public void askDeleteAllDetails() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setMessage("¿Estás seguro que quieres eliminar todos los Detalles?")
				.setCancelable(true)
				.setPositiveButton("Sí", (dialog, id) -> {
					deleteAllDetails();
					getDetailsOrder();
					refreshTotales();
					baseApp.saveLog("Se limpia Detalles de Pedido en Visita con el Cliente " + nClient);
				})
				.setNegativeButton("No", null).show();
	}

	/**
	 * Removes every detail row of this order of the visit; the caller reloads the list and totals
	 * afterwards.
	 */
	public void deleteAllDetails() {

		realm.beginTransaction();
		// The filter matches the one used in getDetailsOrder, so exactly the rows on screen are
		// removed.
		final RealmResults<DetailOrder> results = realm.where(DetailOrder.class).equalTo("visita", this.nVisit).equalTo("pedido", this.nOrder).findAll();
		results.deleteAllFromRealm();
		realm.commitTransaction();

	}

	public void showAlertHelp() {
		baseApp.showAlertDialog("info", "Ayuda", " - Para eliminar un detalle presiónelo dos veces. \n * Para editar un detalle, manténgalo presionado.", false);
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshTotales();

		// Log entry names the client; with no client id, the client is read from the visit record,
		// or 0 when there is none.
		if (this.nClient != 0) {
			baseApp.saveLog("Detalles de Pedido de Visita con el cliente " + this.nClient);
		} else {
			VisitClient visit = realm.where(VisitClient.class).equalTo("id", this.nVisit).findFirst();
			baseApp.saveLog("Detalles de Pedido de Visita guardado con el cliente " + (visit != null ? visit.getCliente() : 0));
		}
	}

	@Override
	public void onBackPressed() {
		backFunction();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback, which stops the one-second button loop from
		// touching views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onChange(RealmResults<DetailOrder> detailOrders) {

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
