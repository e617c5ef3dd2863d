/*
 * Shows the orders of the current visit as RecyclerView rows with subtotal, tax and total, an
 * error background for orders that fail a total check, and buttons to edit or delete each order.
 * Each bind reads the visit number from shared preferences under "nVisit", and FunctionsApp
 * computes the amounts and the check from that number and the order number. Editing stores the
 * order number under "nOrder" before opening the articles screen. Deleting asks for confirmation,
 * deletes through FunctionsApp and then calls getOrders on ClientActivity, so the context must be
 * that activity.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.ClientActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Order;

import java.util.List;

public class AdapterOrders extends RecyclerView.Adapter<AdapterOrders.ListsViewHolder> implements View.OnClickListener {


    private Context context;
    private List<Order> listsOrders;

    private View.OnClickListener listener;
    /**
     * Current visit number, overwritten from the "nVisit" preference at every bind and shared by
     * all rows.
     */
    int nVisit;

    public AdapterOrders(Context applicationContext, List<Order> listsOrders) {
        context = applicationContext;
        this.listsOrders = listsOrders;
    }

    @NonNull
    @Override
    public ListsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order, parent, false);
        view.setOnClickListener(this);
        return new ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListsViewHolder holder, int position) {


        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // Read again on each bind, so rows bound after the preference changes use the new visit.
        nVisit = spClass.intGetSP("nVisit");

        // The check depends only on nVisit and the constant argument, not on this row's order, so
        // every row bound for the same visit takes the same branch.
        if(functionsApp.countDetailsVisit(nVisit, 2) > 0) {
            // Each amount comes from getTotal with the key "subTotal", "totalIVA" or
            // "totalImport", is passed through formattedNumber and gets a "$ " prefix.
            holder.txtSubTotalValue.setText("$ " + baseApp.formattedNumber(functionsApp.getTotal(nVisit, listsOrders.get(position).getPedido(), "subTotal")));
            holder.txtIVAValue.setText("$ " + baseApp.formattedNumber(functionsApp.getTotal(nVisit, listsOrders.get(position).getPedido(), "totalIVA")));
            holder.txtTotalValue.setText("$ " + baseApp.formattedNumber(functionsApp.getTotal(nVisit, listsOrders.get(position).getPedido(), "totalImport")));

            holder.txtMessageNotDetails.setVisibility(View.GONE);
        }else {
            // In this branch the amounts read a plain "0.00" with no "$" and the no-details
            // message is shown; the other branch hides it, since recycled rows keep their last
            // visibility.
            holder.txtSubTotalValue.setText("0.00");
            holder.txtIVAValue.setText("0.00");
            holder.txtTotalValue.setText("0.00");

            holder.txtMessageNotDetails.setVisibility(View.VISIBLE);

        }

        holder.btnEditOrder.setOnClickListener(view -> {
            // The order number is stored before goArticlesActivity is called, so it is already in
            // shared preferences when that screen is started.
            spClass.intSetSP("nOrder", listsOrders.get(position).getPedido());
            functionsApp.goArticlesActivity();
        });

        holder.btnDeleteOrder.setOnClickListener(view -> {
            // The dialog can be dismissed by tapping outside it, and the "No" button has no
            // listener, so both just close it with nothing deleted.
            new AlertDialog.Builder(context)
                    .setMessage("¿Estás seguro que quieres eliminar este pedido y sus detalles?")
                    .setCancelable(true)
                    .setPositiveButton("Sí",
                            (dialog, id) -> {
                                // Deletes the order through FunctionsApp first, then calls
                                // getOrders on the hosting ClientActivity; this adapter does not
                                // remove the row from listsOrders itself.
                                functionsApp.deleteOrder(listsOrders.get(position).getPedido());
                                ((ClientActivity)context).getOrders();
                            })
                    .setNegativeButton("No", null)
                    .show();
        });


        // Orders that fail orderTotalOk get the error background; both branches set a background
        // so a recycled row doesn't keep the previous order's state.
        if(!functionsApp.orderTotalOk(listsOrders.get(position).getPedido())){
            holder.layoutOrder.setBackgroundResource(R.drawable.layout_bg_error);
        }else {
            holder.layoutOrder.setBackgroundResource(R.drawable.layout_bg);
        }
    }


    @Override
    public int getItemCount() {
        return listsOrders.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ListsViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutOrder;
        LinearLayout layoutTotals;
        RecyclerView recyclerViewButtons;
        TextView txtMessageNotDetails, txtSubTotalValue, txtIVAValue, txtTotalValue;
        Button btnEditOrder, btnDeleteOrder;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutOrder = itemView.findViewById(R.id.layoutOrder);
            layoutTotals = itemView.findViewById(R.id.layoutTotals);
            recyclerViewButtons = itemView.findViewById(R.id.recyclerViewButtons);
            txtMessageNotDetails = itemView.findViewById(R.id.txtMessageNotDetails);
            txtSubTotalValue = itemView.findViewById(R.id.txtSubTotalValue);
            txtIVAValue = itemView.findViewById(R.id.txtIVAValue);
            txtTotalValue = itemView.findViewById(R.id.txtTotalValue);
            btnEditOrder = itemView.findViewById(R.id.btnEditOrder);
            btnDeleteOrder = itemView.findViewById(R.id.btnDeleteOrder);

        }
    }
}
