/*
 * Drives the order details screen for order 1 of visit 1. The screen is built with nVisit and
 * nOrder extras over the lines and articles saved to Realm in setUp. It sums its lines into
 * subtotal, IVA and total, and computes weight from the articles. A long press edits a line's
 * amount, two quick taps delete a line after asking, and a button deletes all of the order's
 * lines. Each change is written to Realm and refreshes the totals. When the visit has an end time,
 * these gestures only show a toast and the buttons hide.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.VisitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lines of order 1 of visit 1 with subtotal, IVA, total and kg; one line deleted with
 * two taps, one edited with a long press, all deleted; the help; a finished visit's lines stay.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsOrderActivityTest extends Screens {
    /**
     * The visit saved in setUp, kept live from Realm so the finished-visit test can set its end
     * time.
     */
    private VisitClient visit;

    @Before
    public void setUp() {
        SPClass.intSetSP("user", 101);
        // The soda line is 10 at 17, with IVA 29.376 and IEPS 13.6. Its importe is 170 + 29.376 +
        // 13.6 = 212.976.
        DetailOrder soda = line(1, 1, 3001, 10, 17, 29.376);
        soda.setIEPS(13.6);
        soda.setImporte(212.976);
        // Oil is 0.9 and soda 0.65 per piece, so the order weighs 4 × 0.9 + 10 × 0.65 = 10.10 kg.
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false), visit(1, 5001, 1, 1, minutesAgo(5)),
                new Article(1001, 1, 10, "ACE-900", "Aceite vegetal 900 ml", "Pieza", "", "", 0.9, 101),
                new Article(3001, 3, 30, "REF-600", "Refresco de cola 600 ml", "Pieza", "", "", 0.65, 101),
                line(1, 1, 1001, 4, 42.5, 0), soda);
        visit = realm.where(VisitClient.class).findFirst();
        // The screen reads the visit, client and payment method from these preferences besides its
        // extras.
        SPClass.intSetSP("nVisit", 1);
        SPClass.intSetSP("nClient", 5001);
        SPClass.strSetSP("sPaymentMethod", "credit");
    }

    private static DetailsOrderActivity open() {
        return Robolectric.buildActivity(DetailsOrderActivity.class,
                new Intent().putExtra("nVisit", 1).putExtra("nOrder", 1)).setup().get();
    }

    /**
     * Checks the three money totals the screen shows.
     */
    private static void totals(DetailsOrderActivity screen, String subtotal, String iva, String total) {
        assertEquals(subtotal, text(screen, R.id.txtSubTotalValueD));
        assertEquals(iva, text(screen, R.id.txtIVAValueD));
        assertEquals(total, text(screen, R.id.txtTotalValueD));
    }

    @Test
    public void linesAreTotalledDeletedWithTwoTapsEditedWithALongPressAndAllDeleted() {
        // Order 2 of the visit has oil too; this screen shows and deletes order 1's lines only.
        save(line(1, 2, 1001, 1, 42.5, 0));
        DetailsOrderActivity screen = open();
        // Opening shows the help alert and records in bAlertDetailsOrder that it was shown.
        assertTrue(((SweetAlertDialog) dialog()).getContentText().contains("presiónelo dos veces"));
        assertTrue(SPClass.boolGetSP("bAlertDetailsOrder"));
        assertEquals("A crédito", text(screen, R.id.txtPaymentMethod));
        // The subtotal is 170 + 170 = 340. IVA 29.376 shows as $ 29.38, and the total 340 + 29.376
        // + 13.6 = 382.976 shows as $ 382.98.
        totals(screen, "$ 340.00", "$ 29.38", "$ 382.98");
        assertEquals("10.10 kgs", text(screen, R.id.txtTotalKgs));
        RecyclerView lines = screen.findViewById(R.id.recyclerDetailsOrder);
        List<View> rows = rows(lines);
        assertEquals(2, rows.size());
        assertEquals("Aceite vegetal 900 ml", text(rows.get(0), R.id.txtDetailNameArticle));
        assertEquals("4", text(rows.get(0), R.id.txtDetailAmount));
        assertEquals("$ 42.50", text(rows.get(0), R.id.txtDetailPrice));
        assertEquals("$ 170.00", text(rows.get(0), R.id.txtDetailImport));

        // Long press: the amount changes, the line keeps its price and its taxes follow.
        rows.get(1).findViewById(R.id.layoutDetail).performLongClick();
        idle(100);
        AlertDialog edit = (AlertDialog) dialog();
        // The edit dialog's custom view holds the amount field as its first child, prefilled with
        // the line's 10.
        EditText amount = (EditText) ((ViewGroup) edit.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("10", amount.getText().toString());
        // Zero is refused with a toast, and the line stays unchanged.
        amount.setText("0");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Ingresa una cantidad mayor a cero.", ShadowToast.getTextOfLatestToast());
        amount.setText("5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Halving the amount to 5 keeps the price at 17 and halves both taxes to IVA 14.688 and
        // IEPS 6.8. The importe becomes 85 + 14.688 + 6.8 = 106.488.
        DetailOrder soda = realm.where(DetailOrder.class).equalTo("clave_articulo", 3001).findFirst();
        assertEquals(5, soda.getCantidad());
        assertEquals(17, soda.getPrecio(), 0);
        assertEquals(106.488, soda.getImporte(), 1e-9);
        assertEquals(14.688, soda.getIVA(), 1e-9);
        assertEquals(6.8, soda.getIEPS(), 1e-9);
        // The subtotal becomes 170 + 85 = 255 and IVA shows $ 14.69. The total 255 + 14.688 + 6.8
        // = 276.488 shows as $ 276.49.
        totals(screen, "$ 255.00", "$ 14.69", "$ 276.49");
        assertEquals("5", text(rows(lines).get(1), R.id.txtDetailAmount));

        // One tap, or two taps far apart, delete nothing; two taps in a row ask first.
        Dialog before = dialog();
        // The dialog is still the same one after the two separated taps below, which shows that no
        // delete prompt opened.
        View oil = rows(lines).get(0).findViewById(R.id.layoutDetail);
        oil.performClick();
        // A 1000 ms pause between taps is too long for them to count as a pair.
        idle(1000);
        oil.performClick();
        assertSame(before, dialog());
        // This tap follows the previous one at once, so the pair asks before deleting, using a
        // framework AlertDialog rather than the appcompat one.
        oil.performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, realm.where(DetailOrder.class).equalTo("pedido", 1).findAll().size());
        assertEquals(1, rows(screen.findViewById(R.id.recyclerDetailsOrder)).size());
        // Only the soda is left: subtotal 85 with the same taxes, and the total 85 + 14.688 + 6.8
        // = 106.488 shows as $ 106.49.
        totals(screen, "$ 85.00", "$ 14.69", "$ 106.49");

        screen.findViewById(R.id.fbtnHelp).performClick();
        assertTrue(((SweetAlertDialog) dialog()).getContentText().contains("manténgalo presionado"));

        // Delete-all asks first. It removes only order 1's lines, shows the no-data layout with
        // zero totals and hides its own button.
        screen.findViewById(R.id.fbtnDeleteAll).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1.1 s lets the screen's repeated button refresh run before the button state is checked.
        idle(1100);
        assertEquals(0, realm.where(DetailOrder.class).equalTo("pedido", 1).findAll().size());
        assertEquals(1, realm.where(DetailOrder.class).equalTo("pedido", 2).findAll().size());
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutNotData));
        totals(screen, "$ 0.00", "$ 0.00", "$ 0.00");
        assertTrue(((FloatingActionButton) screen.findViewById(R.id.fbtnDeleteAll)).isOrWillBeHidden());
    }

    @Test
    public void aFinishedVisitsLinesCanOnlyBeRead() {
        // The end time makes the visit finished, and es_credito false gives the cash label.
        realm.executeTransaction(r -> {
            visit.setFecha_visita_fin(minutesAgo(1));
            visit.setEs_credito(false);
        });
        // With nVisit removed from preferences, only the intent extras name the visit.
        SPClass.deleteSP("nVisit");
        ActivityController<DetailsOrderActivity> controller = Robolectric.buildActivity(DetailsOrderActivity.class,
                new Intent().putExtra("nVisit", 1).putExtra("nOrder", 1)).setup();
        DetailsOrderActivity screen = controller.get();
        // No help alert opens for a finished visit.
        assertNull(dialog());
        assertEquals("A Contado", text(screen, R.id.txtPaymentMethod));
        // The totals match those of the open visit: 340, 29.38 and 382.98.
        totals(screen, "$ 340.00", "$ 29.38", "$ 382.98");

        View oil = rows(screen.findViewById(R.id.recyclerDetailsOrder)).get(0).findViewById(R.id.layoutDetail);
        // A double tap and a long press both give only the finished-visit toast, and oil keeps its
        // amount of 4.
        oil.performClick();
        oil.performClick();
        oil.performLongClick();
        assertNull(dialog());
        assertEquals("La visita ya terminó, sus detalles no se pueden modificar.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, realm.where(DetailOrder.class).equalTo("clave_articulo", 1001).findFirst().getCantidad());
        // After the refresh has run, both the delete-all and the help buttons are hidden.
        idle(1100);
        assertTrue(((FloatingActionButton) screen.findViewById(R.id.fbtnDeleteAll)).isOrWillBeHidden());
        assertTrue(((FloatingActionButton) screen.findViewById(R.id.fbtnHelp)).isOrWillBeHidden());

        // Left with back, the screen stops refreshing its buttons.
        screen.onBackPressed();
        controller.pause().stop().destroy();
        // After destroy, nothing is left scheduled on the main looper.
        idle(1100);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
