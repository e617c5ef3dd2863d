/*
 * Shows articles as cards and turns a chosen amount into an order line. onBindViewHolder fills
 * each card; a tap records the click through FunctionsApp and calls showDialogProduct.
 * showDialogProduct reads the current client, visit and order from SPClass and looks up the price
 * and tax rates. On save it builds a DetailOrder whose importe, IVA and IEPS come from
 * lineAmounts. After the write the dialog closes and, when the host is an ArticlesActivity, its
 * total is refreshed.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.ArticlesActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.DetailOrder;

import io.realm.Realm;

import java.util.List;

/**
 * Article cards of the articles screen. A tap counts a click on the article and opens the product
 * dialog, where the amount typed is saved as a detail line of the current visit and order.
 */
public class AdapterArticles extends RecyclerView.Adapter<AdapterArticles.ArticleViewHolder> {

    private Context context;
    /**
     * Held as given to the constructor; the adapter reads it by position and for its size.
     */
    private List<Article> listArticles;

    public AdapterArticles(Context context, List<Article> listArticles) {
        this.context = context;
        this.listArticles = listArticles;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_article, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        Article article = listArticles.get(position);

        holder.txtTitleArticle.setText(article.getArticulo());
        holder.txtNameArticle.setText(article.getNombre_articulo());

        holder.layoutArticle.setOnClickListener(view -> {
            // The click is recorded before the dialog opens, so it counts even if the dialog is
            // then cancelled.
            functionsApp.clickArticle(article.getClave_articulo());
            showDialogProduct(article);
        });
    }

    /**
     * The price shown and saved is the client's credit or cash price, as the visit's payment
     * method says.
     */
    public void showDialogProduct(Article article) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        // The client, visit and order are whatever SPClass holds when the dialog opens, and the
        // saved line is tied to the visit and order read here.
        int nClient = SPClass.intGetSP("nClient");
        int nVisit = SPClass.intGetSP("nVisit");
        int nOrder = SPClass.intGetSP("nOrder");
        // This one flag picks the price column that is read and is also stored on the saved line.
        boolean isCredit = functionsApp.getIsCredit(nVisit);
        int clave = article.getClave_articulo();

        // getDataPrices returns text, which is parsed as a double. The price and rates are read
        // once, here, so the price shown is the one saved even if the stored prices change while
        // the dialog is open.
        double price = Double.parseDouble(functionsApp.getDataPrices(nClient, clave, isCredit ? "precio_credito" : "precio_contado"));
        double rateIVA = Double.parseDouble(functionsApp.getDataPrices(nClient, clave, "tasa_iva"));
        double rateIEPS = Double.parseDouble(functionsApp.getDataPrices(nClient, clave, "tasa_IEPS"));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_product, null);
        ((TextView) view.findViewById(R.id.txtDialogNameArticle)).setText(article.getNombre_articulo());
        ((TextView) view.findViewById(R.id.txtDialogArticleKey)).setText("Clave: " + article.getArticulo());
        ((TextView) view.findViewById(R.id.txtDialogDescription)).setText(article.getDescripcion_extendida());
        ((TextView) view.findViewById(R.id.txtDialogUM)).setText("Unidad: " + article.getNombre_unidad());
        ((TextView) view.findViewById(R.id.txtDialogPrice)).setText("Precio " + (isCredit ? "crédito" : "contado") + ": $ " + baseApp.formattedNumber(price));
        EditText editTxtDialogAmount = view.findViewById(R.id.editTxtDialogAmount);

        // The save and cancel buttons are plain views in the layout, not dialog buttons, so the
        // dialog closes only through the explicit dismiss calls or by being cancelled.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();

        view.findViewById(R.id.btnDialogCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btnDialogSave).setOnClickListener(v -> {
            String text = editTxtDialogAmount.getText().toString().trim();
            // An empty field counts as 0, which the check below rejects with a toast; the dialog
            // stays open for another try.
            int amount = text.isEmpty() ? 0 : Integer.parseInt(text);
            if (amount <= 0) {
                baseApp.showToast("Ingresa una cantidad mayor a cero.");
                return;
            }
            // Each save inserts a new DetailOrder, so choosing the same article again gives a
            // second line rather than a larger amount on the first. try-with-resources closes this
            // Realm instance after the commit.
            try (Realm realm = Realm.getDefaultInstance()) {
                // Index 0 is importe, 1 is IVA and 2 is IEPS, the order in which lineAmounts
                // returns them.
                double[] amounts = lineAmounts(amount, price, rateIVA, rateIEPS);
                realm.beginTransaction();
                DetailOrder detail = new DetailOrder();
                detail.setVisita(nVisit);
                detail.setPedido(nOrder);
                detail.setClave_articulo(clave);
                detail.setArticulo(article.getArticulo());
                detail.setCantidad(amount);
                detail.setPrecio(price);
                detail.setImporte(amounts[0]);
                detail.setIVA(amounts[1]);
                detail.setIEPS(amounts[2]);
                detail.setEs_credito(isCredit);
                detail.setEnviado(false);
                realm.copyToRealm(detail);
                realm.commitTransaction();
            }
            dialog.dismiss();
            baseApp.showToast("Se agregó " + amount + " de " + article.getNombre_articulo() + " al pedido.");
            // Only an ArticlesActivity host gets its total refreshed; with any other context the
            // line is saved without a refresh.
            if (context instanceof ArticlesActivity) {
                ((ArticlesActivity) context).refreshTotal();
            }
        });
        dialog.show();
    }

    /**
     * Returns importe, IVA and IEPS of a line; rates are percentages (16 = 16 %). IEPS is charged
     * on amount times price, IVA on that base plus the IEPS, and importe holds the base and both
     * taxes, so getTotal's subtotal (importe minus IVA minus IEPS) gives the base back.
     */
    public static double[] lineAmounts(int amount, double price, double rateIVA, double rateIEPS) {
        // Example: 3 units at 10.00 with IEPS 8 and IVA 16 give a base of 30, IEPS 2.4, IVA 32.4 ×
        // 0.16 = 5.184 and importe 37.584; subtracting 5.184 and 2.4 returns the 30. No rounding
        // is done here.
        double base = amount * price;
        double ieps = base * rateIEPS / 100;
        double iva = (base + ieps) * rateIVA / 100;
        return new double[]{base + ieps + iva, iva, ieps};
    }

    @Override
    public int getItemCount() {
        return listArticles.size();
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutArticle;
        TextView txtTitleArticle, txtNameArticle;

        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutArticle = itemView.findViewById(R.id.layoutArticle);
            txtTitleArticle = itemView.findViewById(R.id.txtTitleArticle);
            txtNameArticle = itemView.findViewById(R.id.txtNameArticle);
        }
    }
}
