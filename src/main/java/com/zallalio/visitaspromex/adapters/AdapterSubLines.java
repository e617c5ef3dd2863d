/*
 * Shows sub-line names as RecyclerView cards, and tapping any card opens the articles screen. The
 * rows reuse the family-list layout and ids (list_families, txtNameFamily, cardViewFamilies).
 * Unlike the other adapters here, it offers no outside click listener, so card taps are the only
 * click handling.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.SubLine;

import java.util.List;

public class AdapterSubLines extends RecyclerView.Adapter<AdapterSubLines.FamilyViewHolder> {

    private List<SubLine> subLineList;
    private Context context;

    public AdapterSubLines(Context applicationContext, List<SubLine> familiesList) {
        context = applicationContext;
        subLineList = familiesList;
    }

    @NonNull
    @Override
    public FamilyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_families, parent, false);
        return new FamilyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FamilyViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // The sub-line name is shown as returned, without trimming.
        holder.txtName_Family.setText(subLineList.get(position).getNombre_sublinea());

        // No sub-line value is passed to goArticlesActivity, so every card makes the same call
        // whichever sub-line it shows.
        holder.cardViewFamilies.setOnClickListener(view -> {
            functionsApp.goArticlesActivity();
        });
    }

    @Override
    public int getItemCount() {
        return subLineList.size();
    }

    /**
     * Holds the card and its name view, looked up once when the card is inflated.
     */
    public class FamilyViewHolder extends RecyclerView.ViewHolder {
        TextView txtName_Family;
        CardView cardViewFamilies;

        public FamilyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName_Family = itemView.findViewById(R.id.txtNameFamily);
            cardViewFamilies = itemView.findViewById(R.id.cardViewFamilies);
        }
    }
}
