/*
 * Turns the orders of a visit into a column of buttons. onBindViewHolder labels each button with
 * the order number. On tap it hands the order's visit and number to
 * FunctionsApp.goDetailsOrderActivity. The items and the count come straight from the RealmResults
 * given to the constructor.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.models.Order;

import io.realm.RealmResults;

/**
 * One button per order of a visit, nested in the visits list; each opens that order's lines.
 */
public class AdapterButtons extends RecyclerView.Adapter<AdapterButtons.ButtonViewHolder> {

    private Context context;
    /**
     * Read by position on each bind and for the count, so the buttons follow whatever results the
     * caller passed in.
     */
    private RealmResults<Order> listOrders;

    public AdapterButtons(Context context, RealmResults<Order> listOrders) {
        this.context = context;
        this.listOrders = listOrders;
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_button, parent, false);
        return new ButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        Order order = listOrders.get(position);

        // The label shows the order's own number, e.g. order 4 gives "Ver Pedido #4".
        holder.btnViewOrder.setText("Ver Pedido #" + order.getPedido());
        // Passes the visit read from the order itself together with the order's number.
        holder.btnViewOrder.setOnClickListener(view -> functionsApp.goDetailsOrderActivity(order.getVisita(), order.getPedido()));
    }

    @Override
    public int getItemCount() {
        return listOrders.size();
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        Button btnViewOrder;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            btnViewOrder = itemView.findViewById(R.id.btnViewOrder);
        }
    }
}
