/*
 * Checks what happens when credit is chosen on the payment screen for client 5003, whose Realm
 * record carries a balance and a credit evaluation. The choice must open the credit information
 * screen, which shows the client's name, limit, balance, days overdue and evaluation text. The
 * current client and visit are given by the nClient and nVisit preferences.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The credit screen: choosing credit for a client with an evaluation shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditInformationCustomerTest {

    @Test
    public void choosingCreditShowsTheClientsEvaluation() {
        realm().close();
        Client client = client(5003, 1, 2, "Comercializadora El Sol", 1, true);
        // The credit screen displays the balance and evaluation set here; 19500 shows as "$
        // 19,500.00", with grouping and two decimals.
        client.setSaldo_actual(19500);
        client.setEvaluacion_credito("Saldo vencido de 15 días.");
        save(client);
        SPClass.intSetSP("nClient", 5003);
        SPClass.intSetSP("nVisit", 1);

        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        started();
        payment.findViewById(R.id.txtCredit).performClick();
        assertEquals(CreditInformationCustomer.class.getName(), started().getComponent().getClassName());

        CreditInformationCustomer screen = Robolectric.buildActivity(CreditInformationCustomer.class).setup().get();
        assertEquals("Comercializadora El Sol", text(screen, R.id.txtClientName));
        assertEquals("Límite de crédito: $ 50,000.00", text(screen, R.id.txtLimitCredit));
        assertEquals("Saldo actual: $ 19,500.00", text(screen, R.id.txtCurrentBalance));
        assertEquals("Días vencidos: -3", text(screen, R.id.txtDaysOverdue));
        assertEquals("Saldo vencido de 15 días.", text(screen, R.id.txtInformation));
    }
}
