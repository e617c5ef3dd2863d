/*
 * Checks how stored order lines appear on the screens, using Robolectric screens built over a
 * Realm that save() seeds. One test opens the lines screen of an earlier order and reads its rows,
 * subtotal, IVA and total. The other opens the visits screen, where a finished visit shows one
 * button per order, and follows the second button to the lines of that order. Helpers from Screens
 * read the rows, the texts and the screen started last.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.DetailOrderOther;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.VisitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The lines of an earlier order and the order buttons of a visit made.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLinesTest extends Screens {
    @Test
    public void anEarlierOrdersLinesAreShownWithItsTotalsAndCannotBeChanged() {
        // Order 78 is seeded only so the screen has to filter by order: just order 77's two lines
        // may appear.
        save(new DetailOrderOther(77, 1001, "ACE-900", "Aceite vegetal 900 ml", 3, 40, 120, 0, 0),
                new DetailOrderOther(77, 3001, "REF-600", "Refresco de cola 600 ml", 10, 17, 212.976, 29.376, 13.6),
                new DetailOrderOther(78, 1001, "ACE-900", "Aceite vegetal 900 ml", 1, 40, 40, 0, 0));
        DetailsOrderOthersActivity screen = Robolectric.buildActivity(DetailsOrderOthersActivity.class,
                new Intent().putExtra("nOrder", 77)).setup().get();
        List<View> rows = rows(screen.findViewById(R.id.recyclerDetailsOrder));
        assertEquals(2, rows.size());
        assertEquals("Refresco de cola 600 ml", text(rows.get(1), R.id.txtDetailNameArticle));
        assertEquals("10", text(rows.get(1), R.id.txtDetailAmount));
        assertEquals("$ 17.00", text(rows.get(1), R.id.txtDetailPrice));
        assertEquals("$ 212.98", text(rows.get(1), R.id.txtDetailImport));
        // The subtotal of 290 is 3 x 40 plus 10 x 17. The IVA is the second line's 29.376,
        // rounded. The total of 332.98 is the two importes, 120 and 212.976, added together, so it
        // also carries the 13.6 of IEPS.
        assertEquals("$ 290.00", text(screen, R.id.txtSubTotalValueD));
        assertEquals("$ 29.38", text(screen, R.id.txtIVAValueD));
        assertEquals("$ 332.98", text(screen, R.id.txtTotalValueD));
        // The earlier order is read only: no row reacts to a tap or a long press.
        for (View row : rows) {
            assertFalse(row.hasOnClickListeners());
            assertFalse(row.isLongClickable());
        }
    }

    @Test
    public void eachOrderOfAVisitMadeHasAButtonOpeningItsLines() {
        // Giving the visit an end date makes it a visit already made, and such a visit's row
        // carries the order buttons.
        VisitClient done = visit(1, 5001, 1, 1, "2024-05-10 10:00:00");
        done.setFecha_visita_fin("2024-05-10 10:20:00");
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false), done,
                new Article(1001, 1, 10, "ACE-900", "Aceite vegetal 900 ml", "Pieza", "", "", 0.9, 101),
                new Order(1, 1, "2024-05-10 10:05:00"), line(1, 1, 1001, 2, 40, 0),
                new Order(2, 1, "2024-05-10 10:10:00"), line(1, 2, 1001, 5, 40, 0));
        VisitsActivity visits = Robolectric.buildActivity(VisitsActivity.class).setup().get();
        View row = rows(visits.findViewById(R.id.recyclerVisits)).get(0);
        List<View> buttons = rows(row.findViewById(R.id.recyclerViewButtons));
        // There is one button per order of the visit, labelled with that order's number.
        assertEquals(2, buttons.size());
        assertEquals("Ver Pedido #1", text(buttons.get(0), R.id.btnViewOrder));
        assertEquals("Ver Pedido #2", text(buttons.get(1), R.id.btnViewOrder));

        buttons.get(1).findViewById(R.id.btnViewOrder).performClick();
        // started() keeps only the newest start, so screens started while building the visits
        // screen don't get in the way.
        Intent next = started();
        assertEquals(DetailsOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("nVisit", 0));
        assertEquals(2, next.getIntExtra("nOrder", 0));

        // The details screen is built from the very intent the button started, so it sees the same
        // nVisit and nOrder.
        DetailsOrderActivity details = Robolectric.buildActivity(DetailsOrderActivity.class, next).setup().get();
        List<View> lines = rows(details.findViewById(R.id.recyclerDetailsOrder));
        assertEquals(1, lines.size());
        assertEquals("5", text(lines.get(0), R.id.txtDetailAmount));
        // Only order 2's line counts here: 5 x 40 gives 200, and order 1's 2 x 40 is left out.
        assertEquals("$ 200.00", text(details, R.id.txtTotalValueD));
    }
}
