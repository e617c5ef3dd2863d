/*
 * Looks up the client whose number is stored under "nClient" in SPClass and fills the screen with
 * its name, credit limit, current balance, overdue days and evaluation text. Realm is opened and
 * queried once in onCreate, so the values shown are those stored on the phone when the screen
 * opened.
 */
package com.zallalio.visitaspromex.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;

import io.realm.Realm;

/**
 * The credit evaluation of the visit's client ("nClient"), with its limit, balance and overdue
 * days.
 */
public class CreditInformationCustomer extends AppCompatActivity {

    TextView txtClientName, txtLimitCredit, txtCurrentBalance, txtDaysOverdue, txtInformation;
    FloatingActionButton fbtnBack;
    int nClient;
    private Realm realm;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_information_customer);
        getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();
        // Read from SPClass, not from intent extras, so "nClient" has to be stored before this
        // screen opens.
        nClient = SPClass.intGetSP("nClient");

        txtClientName = findViewById(R.id.txtClientName);
        txtLimitCredit = findViewById(R.id.txtLimitCredit);
        txtCurrentBalance = findViewById(R.id.txtCurrentBalance);
        txtDaysOverdue = findViewById(R.id.txtDaysOverdue);
        txtInformation = findViewById(R.id.txtInformation);
        fbtnBack = findViewById(R.id.fbtnBack);

        Client client = realm.where(Client.class).equalTo("cliente", nClient).findFirst();
        // With no matching client only a toast is shown, and the text views keep their layout
        // text.
        if (client == null) {
            baseApp.showToast("No se encontró la información del cliente.");
        } else {
            txtClientName.setText(client.getNombre_cliente());
            // Amounts go through formattedNumber after a "$ " prefix; overdue days are shown as
            // the raw number.
            txtLimitCredit.setText("Límite de crédito: $ " + baseApp.formattedNumber(client.getLimite_credito()));
            txtCurrentBalance.setText("Saldo actual: $ " + baseApp.formattedNumber(client.getSaldo_actual()));
            txtDaysOverdue.setText("Días vencidos: " + client.getDias_vencidos());
            txtInformation.setText(client.getEvaluacion_credito());
        }

        fbtnBack.setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The log names the client number, so each client's credit view can be told apart.
        baseApp.saveLog("Información de crédito del cliente " + nClient);
    }
}
