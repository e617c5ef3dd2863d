/*
 * Builds a full visits screen on Robolectric and reads back the rows it lays out. The saved data
 * is a list, a client, a classification, one finished and sent visit with two orders and their
 * lines, and two visits with no end. One row is rebound to another position to check that no text
 * outlives a recycled view. Every visit is then deleted through the confirmation dialog, and the
 * first delete is checked to take the visit's orders and lines with it.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.VisitClient;
import com.zallalio.visitaspromex.models.VisitsClasification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Visits made: status, duration, classification, a button per order, and deleting a visit
 * with its orders.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsActivityTest extends Screens {
    @Test
    public void listsTheVisitsNewestFirstAndDeletesOne() {
        // Visit 1 is the only one given an end time and the sent flag, so it runs from 10:00:00 to
        // 10:15:32, which reads as 00:15:32 below.
        VisitClient sent = visit(1, 5003, 1, 2, "2024-05-10 10:00:00");
        sent.setFecha_visita_fin("2024-05-10 10:15:32");
        sent.setEnviada(true);
        // Only client 5003 and its list are saved, so visit 3, for client 5999, has no client or
        // list to show.
        save(new ListClients(1, "Lunes Centro", "Ruta Centro", 101), client(5003, 1, 2, "Comercializadora El Sol", 1, true),
                new VisitsClasification(0, 1, "Venta"), sent, new Order(1, 1, "2024-05-10 10:05:00"),
                line(1, 1, 1001, 2, 40, 0), new Order(2, 1, "2024-05-10 10:10:00"), line(1, 2, 1002, 1, 495, 0),
                visit(2, 5003, 1, 2, minutesAgo(3)), visit(3, 5999, 0, 1, minutesAgo(1)));
        VisitsActivity screen = Robolectric.buildActivity(VisitsActivity.class).setup().get();
        RecyclerView visits = screen.findViewById(R.id.recyclerVisits);

        // Newest first: visit 3 (one minute ago), then visit 2 (three minutes ago), then visit 1
        // from 2024.
        List<View> rows = rows(visits);
        assertEquals(3, rows.size());
        assertEquals("ND", text(rows.get(0), R.id.txtList));
        assertEquals("ND", text(rows.get(0), R.id.txtClientName));
        View open = rows.get(1), done = rows.get(2);
        assertEquals("Status: Aún sin terminar", text(open, R.id.txtStatus));
        assertEquals("Lunes Centro", text(done, R.id.txtList));
        assertEquals("Comercializadora El Sol", text(done, R.id.txtClientName));
        assertEquals("Status: Enviada al servidor", text(done, R.id.txtStatus));
        assertEquals("Duración: 00:15:32", text(done, R.id.txtDuration));
        assertEquals("Clasificación: Venta", text(done, R.id.txtClasification));
        // One button per order of visit 1, which has orders 1 and 2.
        assertEquals(2, ((RecyclerView) done.findViewById(R.id.recyclerViewButtons)).getAdapter().getItemCount());

        // The finished visit's row, recycled for the open one and back.
        RecyclerView.ViewHolder recycled = visits.getChildViewHolder(done);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) visits.getAdapter()).onBindViewHolder(recycled, 0);
        // Position 0 has no end time, client or list, so the duration must be emptied and both
        // names reset to ND rather than kept from visit 1.
        assertEquals("", text(done, R.id.txtDuration));
        assertEquals("ND", text(done, R.id.txtList));
        assertEquals("ND", text(done, R.id.txtClientName));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) visits.getAdapter()).onBindViewHolder(recycled, 2);

        done.findViewById(R.id.btnDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting visit 1 leaves the other two visits and removes both its orders and both their
        // lines, since no other visit had any.
        assertEquals(2, realm.where(VisitClient.class).findAll().size());
        assertEquals(0, realm.where(Order.class).findAll().size());
        assertEquals(0, realm.where(DetailOrder.class).findAll().size());
        assertEquals(2, rows(visits).size());

        // Always takes the current top row, because the list shrinks after each confirmed delete.
        for (int left = 2; left > 0; left--) {
            rows(visits).get(0).findViewById(R.id.btnDelete).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutNotData));
        assertEquals(View.GONE, visibility(screen, R.id.layoutVisits));

        screen.findViewById(R.id.fbtnBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
