/*
 * Shows a list of clients as RecyclerView rows, each with name, business name, a one-line address,
 * phone, a marker for clients visited today, and buttons to start a visit or open a map. The
 * caller passes in a context and the client list; onCreateViewHolder inflates a row and looks up
 * its views once, and onBindViewHolder fills those views from the client at the given position and
 * wires the row's buttons. Starting a visit goes through a confirmation dialog and then calls back
 * into ListClientsActivity, so the context given here must be that activity. Taps on a whole row
 * are forwarded to the listener set with setOnClickListener.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.ListClientsActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;

import java.util.ArrayList;
import java.util.List;

public class AdapterListClients extends RecyclerView.Adapter<AdapterListClients.ListsViewHolder> implements View.OnClickListener {

    /**
     * The list the rows are drawn from; it is the caller's own list object, so changes the caller
     * makes show up once the adapter is notified.
     */
    private List<Client> listsClients;
    private List<Client> listsClientFull;

    private Context context;

    /**
     * Optional row-click listener; it stays null until setOnClickListener is called, and until
     * then onClick does nothing.
     */
    private View.OnClickListener listener;

    public AdapterListClients(Context applicationContext, List<Client> listClients) {

        context = applicationContext;
        listsClients = listClients;
        listsClientFull = new ArrayList<>(listClients);
    }

    @NonNull
    @Override
    public ListsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_client, parent, false);
        // The adapter itself handles taps on every row's root view, so one listener serves all
        // rows and can be replaced later without rebinding.
        view.setOnClickListener(this);
        return new ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListsViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // Each text is trimmed before display, so every one of these client fields must be
        // non-null.
        holder.txtClientName.setText(listsClients.get(position).getNombre_cliente().trim());
        holder.txtBussinessName.setText(listsClients.get(position).getNombre_comercial().trim());
        // The address is built as domicilio, a space, colonia, a comma and a space, then ciudad,
        // so "Calle 5", "Centro" and "León" become "Calle 5 Centro, León".
        holder.txtDirection.setText(listsClients.get(position).getDomicilio().trim() + " " + listsClients.get(position).getColonia().trim() + ", " + listsClients.get(position).getCiudad().trim());
        holder.txtPhone.setText(listsClients.get(position).getTelefono().trim());

        // Rows are recycled, so both branches set visibility and background; clearing the
        // background for a client not visited today keeps a reused row from keeping another
        // client's highlight.
        if (!functionsApp.visitToday(listsClients.get(position).getCliente())) {
            holder.layoutVisited.setVisibility(View.GONE);
            holder.layoutInfo.setBackground(null);
        } else {
            holder.layoutVisited.setVisibility(View.VISIBLE);
            holder.layoutInfo.setBackgroundResource(R.color.colorText);
        }


        // The handler uses the position this row was bound with, and it writes a log entry before
        // the confirmation dialog is shown.
        holder.btnVisit.setOnClickListener(v -> {
            baseApp.saveLog("Pregunta Iniciar Visita con el cliente " + listsClients.get(position).getCliente());

            final SweetAlertDialog sweetAlert = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            sweetAlert.setCustomImage(R.drawable.ico2_about);
            sweetAlert.setTitleText("¿Deseas empezar la visita con este cliente?");
            sweetAlert.setCancelText("Cancelar");
            sweetAlert.setConfirmText("Sí");
            sweetAlert.showCancelButton(true);
            // On confirm, passes the client's getCliente and getId_domicilio values to
            // ListClientsActivity.startVisit and then closes the dialog; the cancel button only
            // closes it.
            sweetAlert.setConfirmClickListener(sweetAlertDialog -> {
                ((ListClientsActivity) context).startVisit(listsClients.get(position).getCliente(), listsClients.get(position).getId_domicilio());
                sweetAlertDialog.dismissWithAnimation();
            });
            sweetAlert.setCancelClickListener(sDialog -> sDialog.cancel());
            sweetAlert.show();

        });

        // Opens the map screen through FunctionsApp for this row's client.
        holder.btnMap.setOnClickListener(view -> {
            functionsApp.goMapsActivity(listsClients.get(position).getCliente());
        });
    }


    @Override
    public int getItemCount() {
        return listsClients.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards a row tap to the listener if one is set; with none set, the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so each bind reuses them
     * instead of searching the layout again.
     */
    public class ListsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutInfo, layoutVisited;
        TextView txtClientName, txtBussinessName, txtDirection, txtPhone;
        ImageButton btnVisit;
        ImageView btnMap;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutInfo = itemView.findViewById(R.id.layoutInfo);
            layoutVisited = itemView.findViewById(R.id.layoutVisited);
            txtClientName = itemView.findViewById(R.id.txtClientName);
            txtBussinessName = itemView.findViewById(R.id.txtBussinessName);
            txtDirection = itemView.findViewById(R.id.txtDirection);
            txtPhone = itemView.findViewById(R.id.txtPhone);
            btnVisit = itemView.findViewById(R.id.btnVisit);
            btnMap = itemView.findViewById(R.id.btnMap);


        }
    }
}
