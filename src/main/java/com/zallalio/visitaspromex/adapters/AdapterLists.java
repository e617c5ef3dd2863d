/*
 * Shows client lists as RecyclerView rows with the list name and its route name, plus buttons to
 * open the route on a map or to open the clients in that list. The card and the view button both
 * go through clickViewList, which checks the location permission status first and, when it passes,
 * starts the clients screen and stores the list number in shared preferences under "nList". Taps
 * on a row's root view are passed to an optional outside listener.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.ListClients;

import java.util.List;

public class AdapterLists extends RecyclerView.Adapter<AdapterLists.ListsViewHolder> implements View.OnClickListener {

    private List<ListClients> listClientsLists;
    private Context context;
    private View.OnClickListener listener;

    /**
     * Keeps the caller's list object itself, so the adapter shows whatever that list holds when
     * rows are bound.
     */
    public AdapterLists(Context applicationContext, List<ListClients> listsClients) {
        context = applicationContext;
        listClientsLists = listsClients;

    }

    @NonNull
    @Override
    public ListsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_list, parent, false);
        view.setOnClickListener(this);
        return new ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListsViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        holder.txtName.setText(listClientsLists.get(position).getNombre_lista());
        // The route name gets a fixed label in front; the list name above is shown as is, with no
        // trimming.
        holder.txtRute.setText("Nombre Ruta: " + listClientsLists.get(position).getNombre_ruta());

        // The map button opens the route map for this row's list number.
        holder.btnMap.setOnClickListener(v -> {
            functionsApp.goMapsRouteActivity(listClientsLists.get(position).getLista());
        });

        // The card and the view button call the same method, so both kinds of tap behave
        // identically.
        holder.cardViewList.setOnClickListener(v -> {
           clickViewList(position);
        });

        holder.btnViewList.setOnClickListener(v -> {
            clickViewList(position);
        });
    }

    /**
     * Does nothing when BaseApp.statusPermissionUbication() returns false; otherwise opens the
     * clients screen for the list at this position and saves that list's number as "nList", so a
     * list numbered 7 leaves nList set to 7. The position must be a valid index into the list.
     */
    public void clickViewList(int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        if(baseApp.statusPermissionUbication()) {
            functionsApp.goListClientsActivity(listClientsLists.get(position).getLista());
            spClass.intSetSP("nList", listClientsLists.get(position).getLista());
        }
    }


    @Override
    public int getItemCount() {
        return listClientsLists.size();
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

        CardView cardViewList;
        TextView txtName, txtRute;
        ImageView btnMap;
        ImageButton btnViewList;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);

            cardViewList = itemView.findViewById(R.id.cardViewList);
            txtName = itemView.findViewById(R.id.txtName);
            txtRute = itemView.findViewById(R.id.txtRute);
            btnMap = itemView.findViewById(R.id.btnMap);
            btnViewList = itemView.findViewById(R.id.btnViewList);

        }
    }
}
