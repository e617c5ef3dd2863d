/*
 * Shows clients in a RecyclerView, each row giving the client's name and whether its prices are
 * loaded. onCreateViewHolder inflates a row and makes the adapter itself the row's click listener.
 * onClick then passes each tap on to whatever listener setOnClickListener stored, so the screen
 * that owns the list learns which row was tapped. onBindViewHolder fills the holder's views from
 * the client at the bound position.
 */
package com.zallalio.visitaspromex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;

import java.util.List;

public class AdapterClientsPrices extends RecyclerView.Adapter<AdapterClientsPrices.ListsViewHolder> implements View.OnClickListener {

    /**
     * Clients read by position on each bind and for the item count; the constructor stores the
     * caller's list reference rather than a copy of the list.
     */
    private List<Client> listsClientsPrices;
    private View.OnClickListener listener;
    private Context context;

    public AdapterClientsPrices(Context context, List<Client> listsList) {
        this.context = context;
        listsClientsPrices = listsList;
    }

    @Override
    public ListsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_client_prices, viewGroup, false);
        // The click listener goes on the whole row, not on the sync button, and the button gets no
        // listener of its own here.
        v.setOnClickListener(this);
        return new ListsViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ListsViewHolder holder, final int position) {
        FunctionsApp sf = new FunctionsApp(context);
        BaseApp ba = new BaseApp(context);
        SPClass spApp = new SPClass(context);

        holder.txtName.setText(listsClientsPrices.get(position).getNombre_cliente());

        // Both branches set the text, background, icon and enabled state, because a recycled
        // holder still shows whatever the previous client left there. A client with loaded prices
        // gets a disabled check button; any other client gets an enabled sync button.
        if(listsClientsPrices.get(position).isPrecios_cargados()){
            holder.txtInfo.setText("Precios cargados");
            holder.imgBtnSync.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_btn_ok));
            holder.imgBtnSync.setImageResource(R.drawable.ico_check);
            holder.imgBtnSync.setEnabled(false);
        }
        else{
            holder.txtInfo.setText("Precios sin cargar");
            holder.imgBtnSync.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_btn_info));
            holder.imgBtnSync.setImageResource(R.drawable.ico_sync);
            holder.imgBtnSync.setEnabled(true);
        }

    }

    @Override
    public int getItemCount() {
        return listsClientsPrices.size();
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // If no listener was set, row taps are ignored.
        if(listener != null){
            listener.onClick(v);
        }
    }

    public class ListsViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtInfo;
        ImageButton imgBtnSync;

        public ListsViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtInfo = itemView.findViewById(R.id.txtInfo);
            imgBtnSync = itemView.findViewById(R.id.imgBtnSync);
        }
    }
}
