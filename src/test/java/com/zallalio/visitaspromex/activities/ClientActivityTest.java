/*
 * Exercises the visit screen of client 5003 over one open visit. The Realm records come from
 * setUp, and stub servers are used only in the tests that call useStubServers. Each test opens the
 * screen, works its views, dialogs and rows, and then checks the VisitClient, Order, DetailOrder
 * and Collection records, the SPClass preferences and the screens started. Ending a visit is
 * refused without a collection record or while an order totals above 2000. When allowed, it
 * closes, marks and uploads the visit. Cancelling deletes the visit with its orders and
 * collection. Fifteen back presses offer hidden options that leave the visit and clear data.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.StubServersRule;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Collection;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.VisitClient;
import com.zallalio.visitaspromex.models.VisitsClasification;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;

/**
 * The visit screen: the client, credit refresh, notifications, classification, comments, time;
 * collections; orders and the $2000 rule; finish and upload, cancel, hidden options. Client 5003
 * pays invoices in cash; visit 1 is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest extends Screens {
    /**
     * A new rule instance is made for each test; only tests that call useStubServers point the app
     * at it.
     */
    @Rule
    public StubServersRule servers = new StubServersRule();
    /**
     * The open visit saved in setUp, read as a live Realm object so tests see the fields the
     * screen writes.
     */
    private VisitClient visit;

    @Before
    public void setUp() {
        // Seller 101, client 5003, its open visit 1 and two classifications. The spinner lists
        // "Venta" (value 1) at position 0 and "Sin venta" (value 3) at position 1.
        SPClass.intSetSP("user", 101);
        save(client(5003, 1, 2, "Comercializadora El Sol", 1, true), visitInCourse(5003, 1, 2, 5),
                new VisitsClasification(0, 1, "Venta"), new VisitsClasification(1, 3, "Sin venta"));
        visit = realm.where(VisitClient.class).equalTo("id", 1).findFirst();
    }

    /**
     * Builds the visit screen with no intent extras, so it finds the visit from the saved state.
     */
    private ClientActivity open() {
        return Robolectric.buildActivity(ClientActivity.class).setup().get();
    }

    /**
     * Reads the solid fill color of a GradientDrawable. Order rows are compared with the error and
     * normal backgrounds by this color.
     */
    private static int fill(Drawable background) {
        return ((GradientDrawable) background).getColor().getDefaultColor();
    }

    @Test
    public void showsTheClientAndKeepsClassificationAndCommentsAsTyped() {
        ClientActivity screen = open();
        assertEquals("Comercializadora El Sol", text(screen, R.id.txtClientName));
        assertEquals("Dirección: Juárez 10 Centro, Monterrey", text(screen, R.id.txtDirection));
        assertEquals("Límite de Crédito: $ 50,000.00", text(screen, R.id.txtLimitCredit));
        assertEquals("Días Vencidos: 0", text(screen, R.id.txtDaysOverdue));
        assertTrue(text(screen, R.id.txtLastBuy).startsWith("Última compra: 15/01/2024 (hace "));
        assertEquals(View.VISIBLE, visibility(screen, R.id.txtClientOrderTotalAlert));
        // After 1.1 s of idle time, the elapsed-time text has refreshed from the visit's start
        // five minutes ago.
        idle(1100);
        assertEquals("Tiempo transcurrido: hace 5 minutos", text(screen, R.id.txtVisitTime));

        Spinner classification = screen.findViewById(R.id.spinnerClasification);
        assertEquals(2, classification.getCount());
        // Position 1 is "Sin venta", so its value 3 is written to the visit as soon as it is
        // selected.
        classification.setSelection(1);
        idle(100);
        assertEquals(3, visit.getClasificacion_visita());
        ((EditText) screen.findViewById(R.id.editTxtComments)).setText("Pide visita el lunes");
        // Typed comments reach the visit record with no save step.
        assertEquals("Pide visita el lunes", visit.getComentarios());

        // A second screen restores both the comments and the spinner position from the stored
        // visit.
        ClientActivity again = open();
        assertEquals("Pide visita el lunes", text(again, R.id.editTxtComments));
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerClasification)).getSelectedItemPosition());
    }

    @Test
    public void refreshesCreditDataFromTheServerAndShowsTheNotificationsCard() throws Exception {
        // The screen takes the limit, the balance and a filled evaluacion_credito from the stub
        // server and replaces the local values.
        useStubServers();
        ClientActivity screen = open();
        await(() -> text(screen, R.id.txtLimitCredit).equals("Límite de Crédito: $ 20,000.00")
                && visibility(screen, R.id.cardViewNotifications) == View.VISIBLE);
        assertEquals("Límite de Crédito: $ 20,000.00", text(screen, R.id.txtLimitCredit));
        assertEquals("Saldo Actual: $ 19,500.00", text(screen, R.id.txtCurrentBalance));
        assertFalse(realm.where(Client.class).findFirst().getEvaluacion_credito().isEmpty());
        assertEquals(View.VISIBLE, visibility(screen, R.id.cardViewNotifications));

        started();
        // Clicking the card opens the notifications screen.
        screen.findViewById(R.id.cardViewNotifications).performClick();
        assertEquals(NotificationsClientActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void collectionRecordsAreAddedEditedAndDeletedAndOneIsNeededToEnd() {
        ClientActivity screen = open();
        // Ending with no collection record is refused with a message, and the visit keeps no end
        // time.
        screen.findViewById(R.id.layoutEndVisit).performClick();
        assertEquals("Es necesario capturar la cobranza.", ((SweetAlertDialog) dialog()).getContentText());
        assertNull(visit.getFecha_visita_fin());

        RecyclerView collection = screen.findViewById(R.id.recyclerViewCollection);
        // The collection list stays hidden until the first record is added; that record starts
        // with amount 0.0.
        assertEquals(View.GONE, collection.getVisibility());
        screen.findViewById(R.id.btnAddCollection).performClick();
        assertEquals(View.VISIBLE, collection.getVisibility());
        View record = rows(collection).get(0);
        EditText amount = record.findViewById(R.id.editTxtTotalCollection);
        assertEquals("0.0", amount.getText().toString());
        // Typing starts with what is no number yet.
        amount.setText(".");
        // The "." typed before must not stop the field from taking the full amount. The amount and
        // the receipt then land in the visit's Collection record as typed.
        amount.setText("1250.5");
        ((EditText) record.findViewById(R.id.editTxtReceipt)).setText("R-0077");
        Collection stored = realm.where(Collection.class).equalTo("visita", 1).findFirst();
        assertEquals(1250.5, stored.getTotal_cobranza(), 0);
        assertEquals("R-0077", stored.getNumero_recibo());

        // Deleting asks first. After confirming, the record is gone and the empty list hides
        // again.
        record.findViewById(R.id.btnDeleteCollection).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, realm.where(Collection.class).findAll().size());
        assertEquals(View.GONE, collection.getVisibility());
    }

    @Test
    public void ordersAboveTwoThousandAreMarkedAndBlockTheEndUntilDeleted() {
        // Order 1 has 5 of article 1002 at 495, totalling 2,475; order 2 has 10 of 1001 at 40,
        // totalling 400. The collection record gets the end past its collection check.
        save(new Order(1, 1, minutesAgo(3)), line(1, 1, 1002, 5, 495, 0), new Order(2, 1, minutesAgo(2)),
                line(1, 2, 1001, 10, 40, 0), new Collection(1, 100, "R-1"));
        ClientActivity screen = open();
        RecyclerView orders = screen.findViewById(R.id.recyclerViewOrders);
        List<View> rows = rows(orders);
        assertEquals(2, rows.size());
        assertEquals("$ 2,475.00", text(rows.get(0), R.id.txtTotalValue));
        assertEquals("$ 400.00", text(rows.get(1), R.id.txtTotalValue));
        // Colors are compared by fill value rather than by drawable object. Only the 2,475 order
        // gets the error background.
        int error = fill(screen.getDrawable(R.drawable.layout_bg_error)), ok = fill(screen.getDrawable(R.drawable.layout_bg));
        assertEquals(error, fill(rows.get(0).findViewById(R.id.layoutOrder).getBackground()));
        assertEquals(ok, fill(rows.get(1).findViewById(R.id.layoutOrder).getBackground()));

        screen.findViewById(R.id.layoutEndVisit).performClick();
        // After confirming, the end is still refused because order 1 is above 2000.
        confirmSweet();
        assertEquals("Hay pedidos mayores a $2000.", ((SweetAlertDialog) dialog()).getContentText());
        assertNull(visit.getFecha_visita_fin());

        started();
        // Editing order 2 stores 2 in nOrder and opens the articles screen.
        rows.get(1).findViewById(R.id.btnEditOrder).performClick();
        assertEquals(2, SPClass.intGetSP("nOrder"));
        assertEquals(ArticlesActivity.class.getName(), started().getComponent().getClassName());

        // Deleting order 1 also removes its line, while order 2 and its line stay.
        rows.get(0).findViewById(R.id.btnDeleteOrder).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, realm.where(Order.class).findAll().size());
        assertEquals(0, realm.where(DetailOrder.class).equalTo("pedido", 1).findAll().size());
        assertEquals(1, realm.where(DetailOrder.class).equalTo("pedido", 2).findAll().size());
        assertEquals(1, rows(orders).size());

        // With only the 400 order left, the end goes through and sets the end time.
        screen.findViewById(R.id.layoutEndVisit).performClick();
        confirmSweet();
        assertNotNull(visit.getFecha_visita_fin());
    }

    @Test
    public void finishingClosesTheVisitAndUploadsIt() throws Exception {
        // The finished visit is uploaded to the stub servers.
        useStubServers();
        // A 350 collection with receipt R-9 lets the end proceed. The credit payment method is
        // expected to set es_credito on the visit.
        save(new Collection(1, 350, "R-9"));
        SPClass.strSetSP("sPaymentMethod", "credit");
        ClientActivity screen = open();
        idle(1100);

        started();
        screen.findViewById(R.id.layoutEndVisit).performClick();
        confirmSweet();
        // Ending marks the visit visited and sets its end time, credit flag and classification 1,
        // the value of the preselected "Venta". It clears inVisit and nVisit and returns to the
        // client list with nList 1.
        assertEquals(1, realm.where(VisitClient.class).equalTo("visitada", true).findAll().size());
        assertNotNull(visit.getFecha_visita_fin());
        assertTrue(visit.getEs_credito());
        assertEquals(1, visit.getClasificacion_visita());
        assertFalse(SPClass.boolGetSP("inVisit"));
        assertEquals(0, SPClass.intGetSP("nVisit"));
        Intent list = started();
        assertEquals(ListClientsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("nList", 0));

        // The upload finishes after the screen is left. Once enviada is set, the stub tables hold
        // the visit and its collection under the visit's id_db.
        await(visit::isEnviada);
        assertTrue(visit.isEnviada());
        assertEquals(1, StubServersRule.data().rows("visitas", "visita", visit.getId_db()).size());
        assertEquals("R-9", StubServersRule.data().rows("cobranzas", "visita", visit.getId_db()).get(0).get("numero_recibo"));
    }

    @Test
    public void cancellingDeletesTheVisitWithItsOrdersAndCollection() {
        // An order with a line, a collection and notification 1 exist, so the test can show that
        // cancelling clears every one of them.
        save(new Order(1, 1, minutesAgo(3)), line(1, 1, 1002, 1, 495, 0), new Collection(1, 100, "R-1"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(app(), "com.zallalio.visitaspromex").setSmallIcon(R.drawable.ico_visit).build());
        ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class).setup();
        ClientActivity screen = controller.get();

        started();
        screen.findViewById(R.id.layoutCancelVisit).performClick();
        confirmSweet();
        assertEquals(0, realm.where(VisitClient.class).findAll().size());
        assertEquals(0, realm.where(Order.class).findAll().size());
        assertEquals(0, realm.where(DetailOrder.class).findAll().size());
        assertEquals(0, realm.where(Collection.class).findAll().size());
        assertFalse(SPClass.boolGetSP("inVisit"));
        assertEquals(ListClientsActivity.class.getName(), started().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1));

        // The elapsed-time timer ends with the screen.
        controller.pause().stop().destroy();
        // A next scheduled time of zero means nothing is left scheduled on the main looper after
        // destroy.
        idle(1100);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Shared by both hidden-option tests. Fourteen back presses only show a toast counting the one
     * still needed. The fifteenth opens a dialog: its positive button forces a finish and its
     * negative button deletes all data. Either way home starts, inVisit is cleared and the visit
     * record is removed.
     */
    private void chooseAHiddenOption(int button) {
        ClientActivity screen = open();
        // i runs from 1 to 14, so this is fourteen presses, one short of the fifteen needed.
        for (int i = 1; i < 15; i++) screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("Faltan 1 backs para mostrar las configuraciones ocultas", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        started();
        answer(button);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(SPClass.boolGetSP("inVisit"));
        assertEquals(0, realm.where(VisitClient.class).findAll().size());
    }

    @Test
    public void fifteenBacksOfferAForcedFinish() {
        // The forced finish keeps the client record.
        chooseAHiddenOption(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, realm.where(Client.class).findAll().size());
    }

    @Test
    public void fifteenBacksOfferToDeleteAllData() {
        // Deleting all data also empties the clients and the classifications.
        chooseAHiddenOption(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, realm.where(Client.class).findAll().size());
        assertEquals(0, realm.where(VisitsClasification.class).findAll().size());
    }
}
