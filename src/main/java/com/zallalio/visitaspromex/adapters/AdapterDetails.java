/*
 * Shows the lines of one order and lets them be deleted or re-counted. onBindViewHolder fills each
 * row with the catalog name from nameArticle and the line's figures. It adds a tap listener that
 * detects a double tap through the adapter-wide lastTapped/lastTapTime state, and a long-press
 * listener that opens editAmount. Both gestures first call refusedFinished. Deletion is handed to
 * DetailsOrderActivity.deleteDetail; editAmount writes the new figures in a Realm transaction,
 * redraws the row and calls refreshTotales. Both paths cast the context to DetailsOrderActivity,
 * so it must be one.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.DetailsOrderActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.DetailOrder;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Lines of an order: article, amount, price and importe. Two taps on a line delete it through
 * DetailsOrderActivity, a long press edits its amount; a finished visit's lines stay as they are.
 */
public class AdapterDetails extends RecyclerView.Adapter<AdapterDetails.DetailViewHolder> {

    /**
     * Two taps on the same line within this time count as the delete gesture.
     */
    private static final long DOUBLE_TAP_MS = 600;

    private Context context;
    private RealmResults<DetailOrder> listDetails;
    /**
     * Shared by every row and holds the first tap of a pair, so a tap on a different line replaces
     * it rather than completing a double tap.
     */
    private long lastTapTime;
    private DetailOrder lastTapped;

    public AdapterDetails(Context context, RealmResults<DetailOrder> listDetails) {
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
        DetailOrder detail = listDetails.get(position);
        String name = nameArticle(detail);

        holder.txtDetailNameArticle.setText(name);
        holder.txtDetailAmount.setText(String.valueOf(detail.getCantidad()));
        holder.txtDetailPrice.setText("$ " + baseApp.formattedNumber(detail.getPrecio()));
        holder.txtDetailImport.setText("$ " + baseApp.formattedNumber(detail.getImporte()));

        holder.layoutDetail.setOnClickListener(view -> {
            if (refusedFinished(detail)) return;
            long now = SystemClock.uptimeMillis();
            // Lines match by object identity, using the object captured by this row's listener.
            // With uptimeMillis, taps at 1000 and 1500 differ by 500 ≤ 600 and delete; taps at
            // 1000 and 1700 only make the second one a new first tap. uptimeMillis doesn't jump
            // when the wall clock is changed.
            if (detail == lastTapped && now - lastTapTime <= DOUBLE_TAP_MS) {
                // Cleared so that a quick third tap starts a new pair instead of deleting again.
                lastTapped = null;
                ((DetailsOrderActivity) context).deleteDetail(detail.getArticulo(), name);
            } else {
                lastTapped = detail;
                lastTapTime = now;
            }
        });

        holder.layoutDetail.setOnLongClickListener(view -> {
            // The position is read when the press happens, so notifyItemChanged later redraws the
            // row where it is now. Returning true consumes the long press, so no tap is counted
            // for it.
            if (!refusedFinished(detail)) editAmount(detail, name, holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * A finished visit's lines can't be changed: says so and returns true.
     */
    private boolean refusedFinished(DetailOrder detail) {
        // Checked on each gesture rather than at bind time, so a visit that finishes while the
        // list is open is still caught.
        if (!new FunctionsApp(context).getIsVisitFinished(detail.getVisita())) return false;
        new BaseApp(context).showToast("La visita ya terminó, sus detalles no se pueden modificar.");
        return true;
    }

    /**
     * The line keeps its price; importe, IVA and IEPS change in proportion to the new amount.
     */
    public void editAmount(DetailOrder detail, String name, int position) {
        BaseApp baseApp = new BaseApp(context);
        EditText editAmount = new EditText(context);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setText(String.valueOf(detail.getCantidad()));
        editAmount.setSelectAllOnFocus(true);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Cantidad de " + name)
                .setView(editAmount)
                .setCancelable(true)
                .setPositiveButton("Guardar", null)
                .setNegativeButton("Cancelar", null)
                .create();
        // The positive button's listener is replaced after the dialog shows, because the builder's
        // listener always closes the dialog; this way an invalid amount leaves it open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = editAmount.getText().toString().trim();
            int amount = text.isEmpty() ? 0 : Integer.parseInt(text);
            if (amount <= 0) {
                baseApp.showToast("Ingresa una cantidad mayor a cero.");
                return;
            }
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.beginTransaction();
                // Example: a line of 3 with importe 37.584, IVA 5.184 and IEPS 2.4 changed to 6
                // gives a factor of 2, so 75.168, 10.368 and 4.8. That matches lineAmounts for 6
                // units, since its results grow linearly with the amount. The factor must be
                // computed before setCantidad overwrites the old amount.
                double factor = (double) amount / detail.getCantidad();
                detail.setCantidad(amount);
                detail.setImporte(detail.getImporte() * factor);
                detail.setIVA(detail.getIVA() * factor);
                detail.setIEPS(detail.getIEPS() * factor);
                realm.commitTransaction();
            }
            dialog.dismiss();
            // Only this row is redrawn; the order's totals are updated by refreshTotales below.
            notifyItemChanged(position);
            baseApp.showToast("Cantidad de " + name + " actualizada.");
            ((DetailsOrderActivity) context).refreshTotales();
        }));
        dialog.show();
    }

    /**
     * The article's name from the catalog, or its code when the catalog lacks it.
     */
    private String nameArticle(DetailOrder detail) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Takes the first catalog article with the line's key; the name is read before the try
            // block closes the Realm.
            Article article = realm.where(Article.class).equalTo("clave_articulo", detail.getClave_articulo()).findFirst();
            return article != null ? article.getNombre_articulo() : detail.getArticulo();
        }
    }

    @Override
    public int getItemCount() {
        return listDetails.size();
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutDetail;
        TextView txtDetailNameArticle, txtDetailAmount, txtDetailPrice, txtDetailImport;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutDetail = itemView.findViewById(R.id.layoutDetail);
            txtDetailNameArticle = itemView.findViewById(R.id.txtDetailNameArticle);
            txtDetailAmount = itemView.findViewById(R.id.txtDetailAmount);
            txtDetailPrice = itemView.findViewById(R.id.txtDetailPrice);
            txtDetailImport = itemView.findViewById(R.id.txtDetailImport);
        }
    }
}
