/*
 * Drives the data status screen under Robolectric and checks what it shows. Records are saved to
 * the local store and the last-sync time is written to shared preferences. The screen is then
 * opened in one of two ways: through the intent that AccountActivity starts when its statistics
 * area is clicked, or built directly with no extras. The assertions read the five counters, the
 * last-sync label, the status text, the load-all button and the per-client price rows.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.MapRoute;
import com.zallalio.visitaspromex.models.Price;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Local data status (opened from the account screen): counts, each client's prices, the
 * last sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataActivityTest extends Screens {
    /**
     * Builds the screen with no intent extras and runs it through setup(), so it is created and
     * resumed before any view is read.
     */
    private DownloadDataActivity open() {
        return Robolectric.buildActivity(DownloadDataActivity.class).setup().get();
    }

    @Test
    public void countsTheLocalDataAndTellsWhichClientsLackPrices() {
        // No Price rows are saved for this client, which makes it the second row, expected to read
        // 'Precios sin cargar' with its sync button enabled.
        Client withoutPrices = new Client(5002, 1, 1, 1, "Miscelánea Don Beto", "Don Beto", "5 de Mayo 45", "San Francisco",
                "Puebla", "2229876543", null, 0, 0, 0, 0, false, "1900-01-01 00:00:00", false, false, 0, 2, 101);
        // The expected counts follow from these records: two lists, two clients, one article, one
        // route and two prices. The price count of 2 includes the price for article 1002, which
        // has no Article saved.
        save(new ListClients(1, "Lunes Centro", "Ruta Centro", 101), new ListClients(2, "Martes Norte", "Ruta Norte", 101),
                client(5001, 1, 1, "Abarrotes La Esperanza", 1, false), withoutPrices,
                new Article(1001, 1, 10, "ACE-900", "Aceite vegetal 900 ml", "Pieza", "", "", 0.9, 101),
                json("{cliente:5001,clave_articulo:1001,precio_credito:42.5,precio_contado:40}", Price.class),
                json("{cliente:5001,clave_articulo:1002,precio_credito:495,precio_contado:470}", Price.class),
                new MapRoute(1, 5001, "Abarrotes La Esperanza", "La Esperanza", 19.04, -98.19, 1, 101));
        // 125 minutes, or 2 h 5 min, is expected to render as 'hace 2 horas'.
        SPClass.strSetSP("date_last_sync", minutesAgo(125));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Takes any intent started while the account screen opened, so the started() after the
        // click reads the one the click fires.
        started();
        account.findViewById(R.id.layoutStatistics).performClick();
        Intent status = started();
        assertEquals(DownloadDataActivity.class.getName(), status.getComponent().getClassName());
        // Built from the captured intent, so the screen gets the same extras the account screen
        // put in it.
        DownloadDataActivity screen = Robolectric.buildActivity(DownloadDataActivity.class, status).setup().get();

        assertEquals("Última sincronía: hace 2 horas", text(screen, R.id.txtViewLastSync));
        assertEquals("2", text(screen, R.id.txtViewValueLists));
        assertEquals("2", text(screen, R.id.txtViewValueClients));
        assertEquals("1", text(screen, R.id.txtViewValueArticles));
        assertEquals("2", text(screen, R.id.txtViewValuePrices));
        assertEquals("1", text(screen, R.id.txtViewValueRoutes));
        // Because one client lacks prices, the load-all button shows and the status text stays
        // hidden. The second test covers the reverse.
        assertEquals(View.VISIBLE, visibility(screen, R.id.btnLoadAllPrices));
        assertEquals(View.GONE, visibility(screen, R.id.txtViewStatus));

        // Client 5001 comes first; its prices are loaded, so its sync button is disabled.
        List<View> clients = rows(screen.findViewById(R.id.recyclerPricesDownloaded));
        assertEquals("Precios cargados", text(clients.get(0), R.id.txtInfo));
        assertFalse(clients.get(0).findViewById(R.id.imgBtnSync).isEnabled());
        assertEquals("Miscelánea Don Beto", text(clients.get(1), R.id.txtName));
        assertEquals("Precios sin cargar", text(clients.get(1), R.id.txtInfo));
        assertTrue(clients.get(1).findViewById(R.id.imgBtnSync).isEnabled());
    }

    @Test
    public void saysWhenAllPricesAreLoadedOrNoClientsExist() {
        // With nothing saved and no last-sync preference, the label reads 'Sin sincronizar' and
        // the status text takes the place of the load-all button.
        DownloadDataActivity empty = open();
        assertEquals("Sin sincronizar", text(empty, R.id.txtViewLastSync));
        assertEquals("0", text(empty, R.id.txtViewValueClients));
        assertEquals("No hay clientes cargados", text(empty, R.id.txtViewStatus));
        assertEquals(View.VISIBLE, visibility(empty, R.id.txtViewStatus));
        assertEquals(View.GONE, visibility(empty, R.id.btnLoadAllPrices));

        // A fresh screen opened after one client is saved switches the status from 'no clients' to
        // 'up to date' and keeps the button hidden.
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false));
        DownloadDataActivity upToDate = open();
        assertEquals("Estás al día", text(upToDate, R.id.txtViewStatus));
        assertEquals(View.VISIBLE, visibility(upToDate, R.id.txtViewStatus));
        assertEquals(View.GONE, visibility(upToDate, R.id.btnLoadAllPrices));
    }
}
