/*
 * Shows orders as rows with number, total, date and current status, plus a button that opens the
 * details screen for that order, with no edit or delete actions. Rows are filled from the
 * OrderOther list passed in, FunctionsApp handles the navigation, and taps on a row's root view go
 * to an optional outside listener.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.OrderOther;

import java.util.List;

public class AdapterOrdersOthers extends RecyclerView.Adapter<AdapterOrdersOthers.ListsViewHolder> implements View.OnClickListener {


    private Context context;
    private List<OrderOther> listsOrders;

    private View.OnClickListener listener;
    int nVisit;

    public AdapterOrdersOthers(Context applicationContext, List<OrderOther> listsOrders) {
        context = applicationContext;
        this.listsOrders = listsOrders;
    }

    @NonNull
    @Override
    public ListsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_other, parent, false);
        view.setOnClickListener(this);
        return new ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListsViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // The order number follows a fixed prefix, so order 15 shows as "Pedido #15".
        holder.txtOrder.setText("Pedido #" + listsOrders.get(position).getPedido());
        // The amount is appended exactly as the getter returns it, with no formattedNumber call,
        // unlike the totals in AdapterOrders.
        holder.txtTotalOrder.setText("Total Pedido $" + listsOrders.get(position).getImporte_pedido());
        // Date and status are trimmed, so both fields must be non-null.
        holder.txtDate.setText(listsOrders.get(position).getFecha_pedido().trim());
        holder.txtStatus.setText(listsOrders.get(position).getEstado_actual().trim());

        // Opens the details screen with the order number of the position this row was bound with.
        holder.btnShowDetails.setOnClickListener(view -> {
            functionsApp.goDetailsOrderOthersActivity(listsOrders.get(position).getPedido());
        });
    }


    @Override
    public int getItemCount() {
        return listsOrders.size();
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
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ListsViewHolder extends RecyclerView.ViewHolder {
        TextView txtOrder, txtTotalOrder, txtDate, txtStatus;
        ImageButton btnShowDetails;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);

            txtOrder = itemView.findViewById(R.id.txtOrder);
            txtTotalOrder = itemView.findViewById(R.id.txtTotalOrder);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            btnShowDetails = itemView.findViewById(R.id.btnShowDetails);
        }
    }
}
