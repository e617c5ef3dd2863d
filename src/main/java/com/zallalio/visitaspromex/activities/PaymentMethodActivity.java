/*
 * Lets the user choose the sale type of the current visit, "credit" or "counted", and stores it in
 * shared preferences under "sPaymentMethod", where "ND" means none chosen yet. Two copies of the
 * value are kept: sPaymentMethodSaved stays as read in onCreate, while sPaymentMethod follows the
 * user's taps. saveTypeSale compares the two. Keeping the same type opens the articles screen
 * directly. A first choice is stored without a prompt. Changing an already saved type asks for
 * confirmation, then deletes the visit's DetailOrder records before storing the new type. Credit
 * can be picked only if the client's Realm record has its credit flag set.
 */
package com.zallalio.visitaspromex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.DetailOrder;

import io.realm.Realm;
import io.realm.RealmResults;

public class PaymentMethodActivity extends AppCompatActivity {
    /**
     * Both numbers are read from shared preferences in onCreate; nVisit selects which order
     * details deleteAllDetails removes.
     */
    int nClient;
    int nVisit;
    private Realm realm;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    /**
     * Stays false when no client record is found, so tapping credit then shows the no-credit
     * message.
     */
    boolean haveCredit = false;
    String sPaymentMethod, sPaymentMethodSaved;

    TextView txtCredit, txtCounted, txtAlertPaymentMethod;
    FloatingActionButton fbtnBack, fbtnSave;
    LinearLayout layoutNoCredit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        this.getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        nVisit = SPClass.intGetSP("nVisit");
        nClient = SPClass.intGetSP("nClient");
        Client client  = realm.where (Client.class)
                .equalTo("cliente", nClient).findFirst();
        if (client != null) { haveCredit = client.isTiene_credito(); }

        txtCredit = findViewById (R.id.txtCredit);
        txtCounted = findViewById (R.id.txtCounted);
        txtAlertPaymentMethod = findViewById (R.id.txtAlertPaymentMethod);
        fbtnBack = findViewById (R.id.fbtnBack);
        fbtnSave = findViewById (R.id.fbtnSave);
        layoutNoCredit = findViewById(R.id.layoutNoCredit);

        // Both fields start with the same stored value; only sPaymentMethod changes afterwards,
        // through selectCredit and selectCounted.
        sPaymentMethodSaved = SPClass.strGetSP("sPaymentMethod");
        sPaymentMethod = SPClass.strGetSP("sPaymentMethod");

        // The no-credit layout is shown only when the client has no credit.
        if (haveCredit) { layoutNoCredit.setVisibility(View.GONE); }
        else { layoutNoCredit.setVisibility(View.VISIBLE); }

        // "ND" means no payment method has been chosen yet
        if (sPaymentMethodSaved.equals("ND")) {
            // The on-screen back button and the alert text are hidden when no sale type has been
            // stored yet.
            fbtnBack.setVisibility(View.GONE);
            txtAlertPaymentMethod.setVisibility(View.GONE);
        } else {
            fbtnBack.setVisibility(View.VISIBLE);
            txtAlertPaymentMethod.setVisibility(View.VISIBLE);
        }

        txtCredit.setOnClickListener(view -> {
            if (haveCredit) {
                selectCredit();
                // After selecting credit, a non-empty credit evaluation on the client opens the
                // credit information screen.
                if (!client.getEvaluacion_credito().isEmpty()) { functionsApp.goCreditInformationCustomer(); }
            } else {
                baseApp.showSnackBar("El cliente no tiene crédito disponible.");
            }
        });

        txtCounted.setOnClickListener(view -> {
            selectCounted();
        });

        fbtnBack.setOnClickListener(view -> {
            finish();
        });

        fbtnSave.setOnClickListener(view -> {
            saveTypeSale();
        });

        // Highlights the stored choice on entry; "ND" or any other value leaves both options
        // black.
        if (sPaymentMethodSaved.equals("credit")) {
            txtCredit.setTextColor(getColor(R.color.selected));
            txtCounted.setTextColor(getColor(android.R.color.black));
        } else if (sPaymentMethodSaved.equals("counted")) {
            txtCounted.setTextColor(getColor(R.color.selected));
            txtCredit.setTextColor(getColor(android.R.color.black));
        } else {
            txtCounted.setTextColor(getColor(android.R.color.black));
            txtCredit.setTextColor(getColor(android.R.color.black));
        }

        baseApp.darkenStatusBar(this, Color.WHITE);
    }

    public void selectCredit () {
        sPaymentMethod = "credit";
        txtCredit.setTextColor(getColor(R.color.selected));
        txtCounted.setTextColor(getColor(android.R.color.black));
    }

    public void selectCounted () {
        sPaymentMethod = "counted";
        txtCounted.setTextColor(getColor(R.color.selected));
        txtCredit.setTextColor(getColor(android.R.color.black));
    }

    public void saveTypeSale () {
        // An unchanged choice opens the articles screen without storing anything or deleting
        // details, and, unlike the other paths, this activity is not finished.
        if (this.sPaymentMethodSaved.equals("credit") && this.sPaymentMethod.equals("credit")) {
            functionsApp.goArticlesActivity();
        } else if (this.sPaymentMethodSaved.equals("counted") && this.sPaymentMethod.equals("counted")) {
            functionsApp.goArticlesActivity();
        } else {
            // The first choice is stored without a prompt and deletes nothing. With no choice
            // made, nothing is stored and the screen stays.
            if (this.sPaymentMethodSaved.equals("ND")) {
                if (this.sPaymentMethod.equals("ND")) {
                    baseApp.showSnackBar("Elige un tipo de venta.");
                    return;
                }
                SPClass.strSetSP("sPaymentMethod", sPaymentMethod);
                baseApp.showToast("Tipo de venta guardado");
                finish();
                functionsApp.goArticlesActivity();
            } else {
                // Reached when a type other than "ND" is stored and the selection differs from it,
                // for example stored "counted" and tapped credit; choosing "No" leaves the stored
                // type and the details unchanged.
                new AlertDialog.Builder(this)
                        .setMessage("Cambiarás el Tipo de Venta y se eliminarán los Detalles de Pedido ya guardados, ¿desea continuar?")
                        .setCancelable(true)
                        .setPositiveButton("Sí",
                                (dialog, id) -> {
                                    // Details are deleted before the new type is stored, so orders
                                    // saved under the old sale type do not remain.
                                    deleteAllDetails();
                                    SPClass.strSetSP("sPaymentMethod", sPaymentMethod);
                                    baseApp.showToast("Tipo de venta guardado");
                                    // This screen is closed before the articles screen is opened.
                                    finish();
                                    functionsApp.goArticlesActivity();
                                })
                        .setNegativeButton("No", null)
                        .show();
            }
        }
    }

    /**
     * Removes, in one transaction, every DetailOrder whose "visita" equals the current visit
     * number; with no matches nothing is removed.
     */
    public void deleteAllDetails () {
        realm.beginTransaction();
            RealmResults<DetailOrder> results = realm.where(DetailOrder.class).equalTo("visita", nVisit).findAll();
            results.deleteAllFromRealm();
        realm.commitTransaction();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Adds a log entry with the client number each time the screen comes to the foreground.
        baseApp.saveLog("Elegir Método de Pago de Visita con el cliente " + nClient);
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
        finish();
    }
}
