/*
 * Drives order taking through Robolectric screens, on a Realm that setUp seeds with one client,
 * its visit in course and two articles. The visit in course is visit 1 in the settings. Prices
 * come either from the servers that StubServersRule serves, after useStubServers, or straight from
 * prices(), which also raises the downloaded flag. The setting sPaymentMethod decides which of a
 * price's two values a new line takes. Each saved amount becomes a DetailOrder of the current
 * visit and order, and the articles screen shows their sum.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.StubServersRule;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.TopArticle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An order created from the visit, its payment method, the articles screen and the lines added
 * from the product dialog with the running total; the rules under it (credit or cash price, the
 * taxes of a line, a payment-method change deleting the visit's lines) and the edit of an order
 * from the client screen. Client 5001 (prices of the seed) is in visit 1.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest extends Screens {
    /**
     * Serves the server data for the tests that call useStubServers.
     */
    @Rule
    public StubServersRule servers = new StubServersRule();

    @Before
    public void setUp() {
        SPClass.intSetSP("user", 101);
        // visitInCourse also writes inVisit, nVisit 1, nClient 5001 and nList 1 to the settings,
        // so screens built without extras find this visit.
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false), visitInCourse(5001, 1, 1, 5),
                new Article(1001, 1, 10, "ACE-900", "Aceite vegetal 900 ml", "Pieza", "Aceite vegetal comestible", "", 0.9, 101),
                new Article(3001, 3, 30, "REF-600", "Refresco de cola 600 ml", "Pieza", "Refresco sabor cola", "", 0.65, 101));
    }

    /** The client's prices as the download stores them. */
    private void prices() {
        // Article 1001 has no taxes. Article 3001 carries 16 % IVA and 8 % IEPS, which the cash
        // test traces.
        save(json("{cliente:5001,clave_articulo:1001,precio_credito:42.5,precio_contado:40.0,tasa_IVA:0,tasa_IEPS:0}", Price.class),
                json("{cliente:5001,clave_articulo:3001,precio_credito:18.0,precio_contado:17.0,tasa_IVA:16,tasa_IEPS:8}", Price.class));
        // This is the same flag the first test waits for after the download, so these tests start
        // as if the visit's prices were already down.
        SPClass.boolSetSP("pricesVisitDownloaded", true);
    }

    /** Taps the card of the article on the articles screen and returns the product dialog. */
    private static Dialog tapArticle(ArticlesActivity screen, String name) {
        // Every card is checked. The click on the matching card opens the product dialog, which
        // dialog() then returns as the latest one shown.
        for (View card : rows(screen.findViewById(R.id.recyclerArticles))) {
            if (text(card, R.id.txtNameArticle).equals(name)) card.findViewById(R.id.layoutArticle).performClick();
        }
        return dialog();
    }

    private static void enter(Dialog product, String amount) {
        ((EditText) product.findViewById(R.id.editTxtDialogAmount)).setText(amount);
        product.findViewById(R.id.btnDialogSave).performClick();
    }

    @Test
    public void anOrderIsCreatedPaidOnCreditAndFilledFromTheArticlesWithItsTotal() throws Exception {
        useStubServers();
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class).setup().get();
        // Drops the starts made while the client screen was being built.
        started();
        client.findViewById(R.id.btnAddOrder).performClick();
        // Tapping add order stores an order for visit 1 and records it in nOrder as the current
        // order.
        assertEquals(1, realm.where(Order.class).equalTo("visita", 1).findAll().size());
        assertEquals(1, SPClass.intGetSP("nOrder"));
        assertEquals(ArticlesActivity.class.getName(), started().getComponent().getClassName());

        // No payment method yet: the articles screen sends the seller to choose one; the client's
        // prices come down meanwhile, once for the visit.
        Robolectric.buildActivity(ArticlesActivity.class).setup();
        assertEquals(PaymentMethodActivity.class.getName(), started().getComponent().getClassName());
        // The price download runs off the main thread, so await keeps running the main looper
        // until the flag is set.
        await(() -> SPClass.boolGetSP("pricesVisitDownloaded"));
        // The servers send six prices for this client, more than the two articles shown.
        assertEquals(6, realm.where(Price.class).equalTo("cliente", 5001).findAll().size());
        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        payment.findViewById(R.id.txtCredit).performClick();
        // The choice is stored only when saved, and saving returns to the articles screen.
        payment.findViewById(R.id.fbtnSave).performClick();
        assertEquals("credit", SPClass.strGetSP("sPaymentMethod"));
        assertEquals(ArticlesActivity.class.getName(), started().getComponent().getClassName());

        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
        assertEquals("A crédito", text(articles, R.id.txtPaymentMethod));
        assertEquals("Total: $ 0.00", text(articles, R.id.txtTotalDetails));

        Dialog product = tapArticle(articles, "Refresco de cola 600 ml");
        // Tapping a card also counts a click on the article's TopArticle record.
        assertEquals(1, realm.where(TopArticle.class).equalTo("clave_articulo", 3001).findFirst().getClicks());
        assertEquals("Clave: REF-600", text(product.getWindow().getDecorView(), R.id.txtDialogArticleKey));
        assertEquals("Refresco sabor cola", text(product.getWindow().getDecorView(), R.id.txtDialogDescription));
        assertEquals("Unidad: Pieza", text(product.getWindow().getDecorView(), R.id.txtDialogUM));
        // With credit payment the dialog shows the credit price, 18.00 from the downloaded prices.
        assertEquals("Precio crédito: $ 18.00", text(product.getWindow().getDecorView(), R.id.txtDialogPrice));
        enter(product, "");
        assertEquals("Ingresa una cantidad mayor a cero.", ShadowToast.getTextOfLatestToast());
        // Zero is refused as well: the dialog stays open and no line is stored.
        enter(product, "0");
        assertTrue(product.isShowing());
        assertEquals(0, realm.where(DetailOrder.class).findAll().size());
        enter(product, "2");
        assertFalse(product.isShowing());

        enter(tapArticle(articles, "Aceite vegetal 900 ml"), "3");
        // 2 x 18 with 8 % IEPS and 16 % IVA is 45.10; 3 x 42.50 is 127.50.
        assertEquals("Total: $ 172.60", text(articles, R.id.txtTotalDetails));
        DetailOrder line = realm.where(DetailOrder.class).equalTo("clave_articulo", 1001).findFirst();
        assertEquals(1, line.getVisita());
        assertEquals(3, line.getCantidad());
        // A credit line stores the credit price of 42.5, not the cash price of 40.0.
        assertEquals(42.5, line.getPrecio(), 0);
        assertEquals(127.5, line.getImporte(), 1e-9);
        // Both lines belong to order 1 and are still unsent, and neither has a sent date.
        assertEquals(2, realm.where(DetailOrder.class).equalTo("pedido", 1).equalTo("enviado", false).findAll().size());
        assertNull(realm.where(DetailOrder.class).isNotEmpty("fecha_enviado").findFirst());
        // The send string gives each line as article|quantity|price|1 followed by Ç, with the
        // refresco line first and the aceite line second, in the order they were added.
        assertEquals("3001|2|18.0|1Ç1001|3|42.5|1Ç", new FunctionsApp(articles).generateSplitDetails(1, 1));

        articles.findViewById(R.id.fbtnDetails).performClick();
        // The details button passes on the current order number.
        assertEquals(1, started().getIntExtra("nOrder", 0));
    }

    @Test
    public void aCashVisitTakesTheCashPriceAndALineCarriesItsTaxesInItsImporte() {
        prices();
        // "counted" is the stored value for cash payment.
        SPClass.strSetSP("sPaymentMethod", "counted");
        // The current order and its Order record are set up directly, as if add order had already
        // run.
        SPClass.intSetSP("nOrder", 1);
        save(new Order(1, 1, minutesAgo(1)));
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
        assertEquals("A Contado", text(articles, R.id.txtPaymentMethod));
        Dialog product = tapArticle(articles, "Refresco de cola 600 ml");
        assertEquals("Precio contado: $ 17.00", text(product.getWindow().getDecorView(), R.id.txtDialogPrice));
        enter(product, "10");

        // Base 170, IEPS 8 % of it, IVA 16 % of base plus IEPS; importe holds all three.
        DetailOrder line = realm.where(DetailOrder.class).findFirst();
        // Traced: 10 x 17 = 170. IEPS is 170 x 0.08 = 13.6. IVA is (170 + 13.6) x 0.16 = 29.376.
        // The importe is 170 + 13.6 + 29.376 = 212.976, shown as 212.98.
        assertEquals(17.0, line.getPrecio(), 0);
        assertEquals(13.6, line.getIEPS(), 1e-9);
        assertEquals(29.376, line.getIVA(), 1e-9);
        assertEquals(212.976, line.getImporte(), 1e-9);
        assertEquals("Total: $ 212.98", text(articles, R.id.txtTotalDetails));

        DetailsOrderActivity details = Robolectric.buildActivity(DetailsOrderActivity.class,
                new Intent().putExtra("nVisit", 1).putExtra("nOrder", 1)).setup().get();
        // The subtotal is the base of 170 alone. The 13.6 of IEPS is not shown on its own line,
        // but it is inside the total.
        assertEquals("$ 170.00", text(details, R.id.txtSubTotalValueD));
        assertEquals("$ 29.38", text(details, R.id.txtIVAValueD));
        assertEquals("$ 212.98", text(details, R.id.txtTotalValueD));
    }

    @Test
    public void changingThePaymentMethodDeletesTheVisitsLinesAfterAsking() {
        prices();
        SPClass.strSetSP("sPaymentMethod", "credit");
        // Two lines belong to visit 1 (orders 1 and 2) and one to visit 2, the line a change made
        // during visit 1 must leave alone.
        save(line(1, 1, 1001, 2, 42.5, 0), line(1, 2, 3001, 1, 18, 2.88), line(2, 3, 1001, 1, 44, 0));
        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(payment, R.id.fbtnBack));

        payment.findViewById(R.id.txtCounted).performClick();
        payment.findViewById(R.id.fbtnSave).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("credit", SPClass.strGetSP("sPaymentMethod"));
        assertEquals(3, realm.where(DetailOrder.class).findAll().size());

        payment.findViewById(R.id.fbtnSave).performClick();
        // Drops any start made before the answer, so the last check sees only the start that
        // follows yes.
        started();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("counted", SPClass.strGetSP("sPaymentMethod"));
        // Yes stores cash and deletes only the lines of visit 1, the visit in course, while visit
        // 2's line stays.
        assertEquals(0, realm.where(DetailOrder.class).equalTo("visita", 1).findAll().size());
        assertEquals(1, realm.where(DetailOrder.class).equalTo("visita", 2).findAll().size());
        assertEquals(ArticlesActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void creditIsOnlyForClientsWithCreditAndShowsTheirEvaluation() {
        // The only client, seeded in setUp. Its no-credit layout stays hidden until tiene_credito
        // is cleared below.
        Client client = realm.where(Client.class).findFirst();
        realm.executeTransaction(r -> client.setEvaluacion_credito("Pagos puntuales"));
        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        assertEquals(View.GONE, visibility(payment, R.id.layoutNoCredit));
        payment.findViewById(R.id.txtCredit).performClick();
        // For a client with credit, tapping credit opens the client's credit information screen.
        assertEquals(CreditInformationCustomer.class.getName(), started().getComponent().getClassName());

        realm.executeTransaction(r -> client.setTiene_credito(false));
        payment = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(payment, R.id.layoutNoCredit));
        payment.findViewById(R.id.txtCredit).performClick();
        payment.findViewById(R.id.fbtnSave).performClick();
        // Without credit, saving credit stores "ND" and the screen stays open. Choosing cash
        // afterwards still saves normally.
        assertEquals("ND", SPClass.strGetSP("sPaymentMethod"));
        assertFalse(payment.isFinishing());
        payment.findViewById(R.id.txtCounted).performClick();
        payment.findViewById(R.id.fbtnSave).performClick();
        assertEquals("counted", SPClass.strGetSP("sPaymentMethod"));
    }

    @Test
    public void withoutThePricesServerTheArticlesStillShow() throws Exception {
        useStubServers();
        // Port 1 on the local host is meant to make the prices request fail, while the other
        // servers stay in use.
        SPClass.strSetSP("urlAPIClient", "http://127.0.0.1:1/");
        SPClass.strSetSP("sPaymentMethod", "counted");
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
        // The shimmer hides once loading ends, even though the prices never arrived.
        await(() -> visibility(articles, R.id.shimmer_view_container) == View.GONE);
        assertEquals(2, rows(articles.findViewById(R.id.recyclerArticles)).size());
        assertFalse(SPClass.boolGetSP("pricesVisitDownloaded"));
    }

    @Test
    public void editingAnOrderAddsItsLinesToThatOrder() {
        useStubServers();
        prices();
        SPClass.strSetSP("sPaymentMethod", "credit");
        // Order 1 holds 10 x 42.5 = 425 and order 2 holds 1 x 42.5 = 42.5, both in visit 1.
        save(new Order(1, 1, minutesAgo(3)), line(1, 1, 1001, 10, 42.5, 0), new Order(2, 1, minutesAgo(2)),
                line(1, 2, 1001, 1, 42.5, 0));
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class).setup().get();
        started();
        // The second row edits order 2, as the 42.50 total below shows.
        rows(client.findViewById(R.id.recyclerViewOrders)).get(1).findViewById(R.id.btnEditOrder).performClick();
        assertEquals(ArticlesActivity.class.getName(), started().getComponent().getClassName());

        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
        assertEquals("Total: $ 42.50", text(articles, R.id.txtTotalDetails));
        enter(tapArticle(articles, "Aceite vegetal 900 ml"), "2");
        // The total is 42.5 + 2 x 42.5 = 127.5.
        assertEquals("Total: $ 127.50", text(articles, R.id.txtTotalDetails));
        // The new aceite line is stored as a second line of order 2, not merged into its existing
        // 1001 line, and order 1 keeps its single line.
        assertEquals(2, realm.where(DetailOrder.class).equalTo("pedido", 2).findAll().size());
        assertEquals(1, realm.where(DetailOrder.class).equalTo("pedido", 1).findAll().size());
    }
}
