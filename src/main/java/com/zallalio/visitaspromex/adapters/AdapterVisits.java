/*
 * Binds each stored visit to a row of the list_visit layout and lets the user delete it. For every
 * row, onBindViewHolder queries the default Realm for the visit's orders, list and client, then
 * fills the text fields and a nested list of order buttons. All nested lists share one view pool.
 * The delete button opens a confirmation dialog, and deleteVisit then removes the visit's rows in
 * one transaction. After that it asks the hosting VisitsActivity to reload, instead of changing
 * the adapter's list itself.
 */
package com.zallalio.visitaspromex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.VisitsActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class AdapterVisits extends RecyclerView.Adapter<AdapterVisits.ListViewHolder> {

	private Context context;
	private Realm realm;
	/**
	 * One pool is set on every row's nested button list (see the bind step), so inner item views
	 * can be reused from one row to another.
	 */
	private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
	/**
	 * Refreshed from the "user" shared preference on every bind.
	 */
	int nUser;
	private List<VisitClient> visitsList;



	/**
	 * The list is kept as given, and getItemCount and every bind read it directly, so the caller
	 * has to notify the adapter whenever the list changes.
	 */
	public AdapterVisits(Context context, List<VisitClient> visitsList){
		this.context = context;
		this.visitsList = visitsList;
	}

	@NonNull
	@Override
	public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visit, parent, false);
		return new ListViewHolder(v);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
		FunctionsApp functionsApp = new FunctionsApp(context);
		BaseApp baseApp = new BaseApp(context);
		SPClass spClass = new SPClass(context);

		// Each bind reassigns the shared field to the default instance, the same one deleteVisit
		// later uses.
		realm = Realm.getDefaultInstance();

		nUser = SPClass.intGetSP("user");

		// Orders are matched by their "visita" field against this visit's id. A visit with no
		// orders gets an empty nested list.
		RealmResults<Order> order = realm.where(Order.class).equalTo("visita", visitsList.get(position).getId()).findAll();

		GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(context, 1);
		// The prefetch count equals the number of orders, so a visit with 3 orders lets the inner
		// list lay out all 3 rows ahead of scrolling.
		mGridLayoutManagerDetails.setInitialPrefetchItemCount(order.size());
		AdapterButtons adapterButtons = new AdapterButtons(context, order);
		holder.recyclerViewButtons.setLayoutManager(mGridLayoutManagerDetails);
		holder.recyclerViewButtons.setAdapter(adapterButtons);
		holder.recyclerViewButtons.setRecycledViewPool(viewPool);
		holder.recyclerViewButtons.setItemAnimator(new DefaultItemAnimator());


		// A list id of 0 skips the lookup and shows "ND", as a list that is not stored does.
		if(visitsList.get(position).getLista() != 0) {
			// If several stored lists share the id, only the first match supplies the list and
			// route names.
			RealmResults<ListClients> list = realm.where(ListClients.class).equalTo("lista", visitsList.get(position).getLista()).findAll();
			if (list.size() > 0) {
				holder.txtList.setText(list.get(0).getNombre_lista());
				holder.txtRute.setText("Nombre Ruta: " + list.get(0).getNombre_ruta());
			} else {
				holder.txtList.setText("ND");
				holder.txtRute.setText("Nombre Ruta: ND");
			}
		} else {
			holder.txtList.setText("ND");
			holder.txtRute.setText("Nombre Ruta: ND");
		}

		// A client id of 0, or one with no stored client, shows "ND" too.
		if(visitsList.get(position).getCliente() != 0) {
			// Only the first matching client is used for the client name and the business name.
			RealmResults<Client> clients = realm.where(Client.class).equalTo("cliente", visitsList.get(position).getCliente()).findAll();
			if (clients.size() > 0) {
				holder.txtClientName.setText(clients.get(0).getNombre_cliente());
				holder.txtBussinessName.setText(clients.get(0).getNombre_comercial());
			} else {
				holder.txtClientName.setText("ND");
				holder.txtBussinessName.setText("ND");
			}
		} else {
			holder.txtClientName.setText("ND");
			holder.txtBussinessName.setText("ND");
		}

        // The duration is shown only for visits with an end date. Start and end go through
        // convertDate before the difference is taken.
        if(visitsList.get(position).getFecha_visita_fin() == null){
            holder.txtStatus.setText("Status: Aún sin terminar");
            holder.txtDuration.setText("");
        }else{
            holder.txtStatus.setText("Status: Terminada");
			holder.txtDuration.setText("Duración:" +
					baseApp.getDifferenceTime(baseApp.convertDate(visitsList.get(position).getFecha_visita_inicio()), baseApp.convertDate(visitsList.get(position).getFecha_visita_fin())));
        }

		// These checks run after the finished/unfinished text and overwrite it. A visit that is
		// both sent and force-finished ends up showing the forced-finish status.
		if(visitsList.get(position).isEnviada()){
			holder.txtStatus.setText("Status: Enviada al servidor");
		}

		if(visitsList.get(position).isFinalizado_forzado()){
			holder.txtStatus.setText("Status: Se terminó de manera forzada");
		}

		// The numeric classification is turned into a display name by FunctionsApp.
		holder.txtClasification.setText("Clasificación: " + functionsApp.getNameClasification(visitsList.get(position).getClasificacion_visita()));

		// The listener keeps the position the row was bound with, and the delete acts on that
		// index of visitsList.
		holder.btnDelete.setOnClickListener(view -> askDeleteVisit(position));

	}

	/**
	 * Only the "Sí" button reaches deleteVisit. "No", a tap outside or back only closes the
	 * dialog, because the dialog is cancelable.
	 */
	public void askDeleteVisit(int position){
		new AlertDialog.Builder(context)
				.setMessage("¿Estás seguro que quieres eliminar esta Visita? Se borrará " +
						"toda la información, incluyendo el pedido.").setCancelable(true).setPositiveButton("Sí", (dialog, id) -> deleteVisit(position))
				.setNegativeButton("No", null).show();
	}

	/**
	 * Deletes the orders, their details and the visit row inside one transaction, commits and
	 * closes, then shows a toast. If any step throws, the catch shows an alert and rolls back the
	 * open transaction, so a partial delete is not kept.
	 */
	public void deleteVisit(int position){
		FunctionsApp functionsApp = new FunctionsApp(context);
		BaseApp baseApp = new BaseApp(context);
		try{
			realm = Realm.getDefaultInstance();
			realm.beginTransaction();
			// Orders and order details are removed only when this count is above zero. Otherwise
			// only the visit row is deleted.
			if(functionsApp.countDetailsVisit(visitsList.get(position).getId(), 2) > 0){
				RealmResults<Order> order = realm.where(Order.class).equalTo("visita", visitsList.get(position).getId()).findAll();
				order.deleteAllFromRealm();

				RealmResults<DetailOrder> detail = realm.where(DetailOrder.class).equalTo("visita", visitsList.get(position).getId()).findAll();
				detail.deleteAllFromRealm();
			}

			// The visit is deleted by matching its id, not through the list object, so every
			// stored row with that id goes.
			RealmResults<VisitClient> visit = realm.where(VisitClient.class).equalTo("id", visitsList.get(position).getId()).findAll();
			visit.deleteAllFromRealm();
			realm.commitTransaction();
			realm.close();
			baseApp.showToast("Visita eliminada");
			// The list refreshes only through the activity's getVisits. With any other context,
			// the deleted row stays on screen.
			if (context instanceof VisitsActivity) {
				((VisitsActivity) context).getVisits();
			}
		}catch (Exception ex){
			baseApp.showAlert("Error", "Ocurrió un error al eliminar la Visita, repórtalo al dpto de Sistemas: " + ex);
			// The rollback runs only if the failure came before the commit.
			if (realm.isInTransaction()) realm.cancelTransaction();
			realm.close();
		}
	}

	@Override
	public int getItemCount() {
		return visitsList.size();
	}

	/**
	 * Looks up the row's views once, so each bind just sets their values.
	 */
	public class ListViewHolder extends RecyclerView.ViewHolder {
		TextView txtList, txtRute, txtClientName, txtBussinessName, txtStatus, txtClasification, txtDuration;
		Button btnDelete;
		LinearLayout layoutList;
		/**
		 * Holds the visit's order buttons, filled with an AdapterButtons on each bind.
		 */
		RecyclerView recyclerViewButtons;

		public ListViewHolder(View itemView) {
			super(itemView);
			txtList = itemView.findViewById(R.id.txtList);
			txtRute = itemView.findViewById(R.id.txtRute);
			txtClientName = itemView.findViewById(R.id.txtClientName);
			txtBussinessName = itemView.findViewById(R.id.txtBussinessName);
			txtStatus = itemView.findViewById(R.id.txtStatus);
			txtClasification = itemView.findViewById(R.id.txtClasification);
			txtDuration = itemView.findViewById(R.id.txtDuration);
			btnDelete = itemView.findViewById(R.id.btnDelete);
			layoutList = itemView.findViewById(R.id.layoutList);
			recyclerViewButtons = itemView.findViewById(R.id.recyclerViewButtons);


		}
	}

}
