/*
 * Lists collection records in a RecyclerView as editable rows and writes each edit straight back
 * to Realm. Each bind fills the amount and receipt fields from the record and attaches text
 * watchers. On every change, a watcher finds the record by id inside a Realm transaction and
 * stores the new value. The delete button asks for confirmation, removes the record and calls back
 * into ClientActivity to reload, so the adapter must be built with that activity as its context.
 * Row taps go to the listener given to setOnClickListener.
 */
package com.zallalio.visitaspromex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.ClientActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Collection;

import io.realm.Realm;

import java.util.List;

public class AdapterCollection extends RecyclerView.Adapter<AdapterCollection.CollectionViewHolder> implements View.OnClickListener {

    private List<Collection> listCollection;
    private View.OnClickListener listener;
    private Context context;
    /**
     * Instance from Realm's default configuration; it is reassigned on every bind and used by the
     * watchers and the delete action.
     */
    private Realm realm;
    /**
     * These scratch values are shared by all rows; each watcher sets one and writes it to Realm
     * within the same callback.
     */
    double total_collection;
    String receipt;

    public AdapterCollection(Context context, List<Collection> listCollection) {
        this.context = context;
        this.listCollection = listCollection;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_collection, viewGroup, false);
        v.setOnClickListener(this);
        return new CollectionViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final CollectionViewHolder holder, final int position) {
        FunctionsApp sf = new FunctionsApp(context);
        BaseApp ba = new BaseApp(context);
        SPClass spApp = new SPClass(context);
        realm = Realm.getDefaultInstance();

        // The amount is shown as Double.toString renders it, so a stored 150 appears as 150.0.
        holder.editTxtTotalCollection.setText(Double.toString(listCollection.get(position).getTotal_cobranza()));
        holder.editTxtReceipt.setText(listCollection.get(position).getNumero_recibo());

        // Focusing a field selects all of its text, so typing replaces the value instead of
        // appending to it.
        holder.editTxtTotalCollection.setSelectAllOnFocus(true);
        holder.editTxtReceipt.setSelectAllOnFocus(true);

        //Actualiza el total de cobranza
        holder.editTxtTotalCollection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every edit, so each keystroke is its own transaction.
                // Typing 12.5 writes 1.0, 12.0, 12.0 and then 12.5, because Double.parseDouble
                // accepts the partial text 12. as 12.0.
                realm.beginTransaction();
                // An empty field, or a start such as "." or "-" that is no number yet, is stored
                // as 0.0, because Double.parseDouble throws NumberFormatException on such text.
                if (holder.editTxtTotalCollection.getText().toString().length() == 0) {
                    total_collection = 0.0;
                } else {
                    try {
                        total_collection = Double.parseDouble(holder.editTxtTotalCollection.getText().toString());
                    } catch (NumberFormatException ex) {
                        total_collection = 0.0;
                    }
                }

                // getAdapterPosition gives the row's current place in the list rather than the
                // position captured at bind time. That picks the list item whose id selects the
                // Realm record to update.
                Collection c = realm.where(Collection.class).equalTo("id", listCollection.get(holder.getAdapterPosition()).getId()).findFirst();
                c.setTotal_cobranza(total_collection);

                realm.commitTransaction();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Actualiza el número de recibo
        holder.editTxtReceipt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                realm.beginTransaction();
                // An empty field stores the empty string; any other text is stored exactly as
                // typed, with no trimming or checking.
                if (holder.editTxtReceipt.getText().toString().length() == 0) {
                    receipt = "";
                } else {
                    receipt = holder.editTxtReceipt.getText().toString();
                }

                Collection c = realm.where(Collection.class).equalTo("id", listCollection.get(holder.getAdapterPosition()).getId()).findFirst();
                c.setNumero_recibo(receipt);

                realm.commitTransaction();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Definición del click listener del botón eliminar cobranza
        holder.btnDeleteCollection.setOnClickListener(view -> new AlertDialog.Builder(context)
                .setMessage("¿Estás seguro que quieres eliminar este registro de cobranza?")
                .setCancelable(true)
                .setPositiveButton("Sí",
                        (dialog, id) -> {
                            // The record is deleted and the transaction committed before
                            // ClientActivity.getCollection is called, so the removal is already
                            // written when that call runs.
                            realm.beginTransaction();
                            Collection c = realm.where(Collection.class).equalTo("id", listCollection.get(holder.getAdapterPosition()).getId()).findFirst();
                            c.deleteFromRealm();
                            realm.commitTransaction();
                            ((ClientActivity) context).getCollection();
                        }
                )
                .setNegativeButton("No", null)
                .show());
    }

    @Override
    public int getItemCount() {
        return listCollection.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // If no listener was set, row taps do nothing.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Holds one row's amount field, receipt field and delete button, which are looked up once for
     * each inflated row view.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        EditText editTxtTotalCollection;
        EditText editTxtReceipt;
        Button btnDeleteCollection;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            editTxtTotalCollection = itemView.findViewById(R.id.editTxtTotalCollection);
            editTxtReceipt = itemView.findViewById(R.id.editTxtReceipt);
            btnDeleteCollection = itemView.findViewById(R.id.btnDeleteCollection);
        }
    }
}
