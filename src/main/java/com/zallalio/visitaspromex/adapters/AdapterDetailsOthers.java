/*
 * Displays the lines of another order with no way to change them. onBindViewHolder copies each
 * line's article name, amount, price and importe into the same list_details row layout that
 * AdapterDetails uses, formatting money through BaseApp. No listeners are attached, so taps and
 * long presses do nothing, and layoutDetail is never looked up. The RealmResults given to the
 * constructor supply both the items and the count.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.models.DetailOrderOther;

import io.realm.RealmResults;

/**
 * Lines of an earlier order, read-only: article, amount, price and importe.
 */
public class AdapterDetailsOthers extends RecyclerView.Adapter<AdapterDetailsOthers.DetailViewHolder> {

    private Context context;
    private RealmResults<DetailOrderOther> listDetails;

    public AdapterDetailsOthers(Context context, RealmResults<DetailOrderOther> listDetails) {
        this.context = context;
        this.listDetails = listDetails;
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_details, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        BaseApp baseApp = new BaseApp(context);
        DetailOrderOther detail = listDetails.get(position);

        // The name comes from the line itself, unlike AdapterDetails, which looks it up in the
        // article catalog by key.
        holder.txtDetailNameArticle.setText(detail.getNombre_articulo());
        holder.txtDetailAmount.setText(String.valueOf(detail.getCantidad()));
        // A new BaseApp is created on each bind only to format the price and importe with
        // formattedNumber.
        holder.txtDetailPrice.setText("$ " + baseApp.formattedNumber(detail.getPrecio()));
        holder.txtDetailImport.setText("$ " + baseApp.formattedNumber(detail.getImporte()));
    }

    @Override
    public int getItemCount() {
        return listDetails.size();
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView txtDetailNameArticle, txtDetailAmount, txtDetailPrice, txtDetailImport;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDetailNameArticle = itemView.findViewById(R.id.txtDetailNameArticle);
            txtDetailAmount = itemView.findViewById(R.id.txtDetailAmount);
            txtDetailPrice = itemView.findViewById(R.id.txtDetailPrice);
            txtDetailImport = itemView.findViewById(R.id.txtDetailImport);
        }
    }
}
