/*
 * Stores Realm rows and then checks what FunctionsApp and the visits screen make of them. It
 * covers whether a client was visited today, an order's totals as money text, and the duration
 * text in the first row of the visits screen. Every test first gets the Realm configuration from
 * setUp and writes its rows in one transaction through store.
 */
package com.zallalio.visitaspromex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.VisitsActivity;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored date and number texts as the app reads them back: today's visits, a visit's
 * duration on the visits screen, and order totals.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionsAppTextsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BaseApp baseApp = new BaseApp(app);

    @Before
    public void setUp() {
        // Runs before each test so that Realm.getDefaultInstance, in store and in the code under
        // test, has a configuration to open.
        baseApp.setUpRealmConfig();
    }

    /**
     * Copies every object in one transaction and closes the instance afterwards. Each argument
     * must be a RealmObject, or the cast throws.
     */
    private void store(Object... objects) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            for (Object object : objects) realm.copyToRealm((io.realm.RealmObject) object);
            realm.commitTransaction();
        }
    }

    /**
     * Quantity is always 1; only visit, order, amount and IVA vary between lines.
     */
    private static DetailOrder line(int visit, int order, double importe, double iva) {
        DetailOrder detail = new DetailOrder();
        detail.setVisita(visit);
        detail.setPedido(order);
        detail.setCantidad(1);
        detail.setImporte(importe);
        detail.setIVA(iva);
        return detail;
    }

    @Test
    public void aVisitStartedNowIsToday() {
        // Client 5001's visit starts now and client 5002's in 2024. Client 5003 has no visit,
        // which also counts as not today.
        store(new VisitClient(1, 5001, 1, 1, 0, 1, false, baseApp.getCurrentDateFormated(), 19.04, -98.19, 101),
                new VisitClient(2, 5002, 1, 1, 0, 1, false, "2024-05-10 10:00:00", 19.04, -98.19, 101));
        // Android's DateUtils.isToday reads Robolectric's clock, which starts in 1970: set it to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        FunctionsApp functionsApp = new FunctionsApp(app);
        assertTrue(functionsApp.visitToday(5001));
        assertFalse(functionsApp.visitToday(5002));
        assertFalse(functionsApp.visitToday(5003));
    }

    @Test
    public void orderTotalsAsMoneyText() {
        // Order 1 of visit 1 has two lines: amounts 1160.5 + 116 = 1276.5 and IVA 160.07 + 16 =
        // 176.07. The subtotal is their difference, 1100.43. The order 2 line is left out.
        store(line(1, 1, 1160.5, 160.07), line(1, 1, 116, 16), line(1, 2, 99, 0));
        FunctionsApp functionsApp = new FunctionsApp(app);
        assertEquals("1,276.50", baseApp.formattedNumber(functionsApp.getTotal(1, 1, "totalImport")));
        assertEquals("176.07", baseApp.formattedNumber(functionsApp.getTotal(1, 1, "totalIVA")));
        assertEquals("1,100.43", baseApp.formattedNumber(functionsApp.getTotal(1, 1, "subTotal")));
    }

    @Test
    public void visitsScreenShowsTheDurationOfAFinishedVisit() {
        Client client = new Client(5001, 1, 1, 1, "Abarrotes La Esperanza", "La Esperanza", "Av. Juárez 120", "Centro",
                "Puebla", "2221234567", "2024-05-10 00:00:00", 19.04, -98.19, 50000, 12500.5, false,
                "1900-01-01 00:00:00", false, true, 0, 1, 101);
        VisitClient visit = new VisitClient(1, 5001, 1, 1, 0, 1, true, "2024-05-10 10:00:00", 19.04, -98.19, 101);
        visit.setFecha_visita_fin("2024-05-10 10:15:32");
        store(client, visit);

        VisitsActivity activity = Robolectric.buildActivity(VisitsActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recyclerVisits);
        // Laying the list out by hand makes it create and bind its first row, so getChildAt(0) has
        // a view to read.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        TextView duration = recycler.getChildAt(0).findViewById(R.id.txtDuration);
        assertEquals("Duración: 00:15:32", duration.getText().toString());
    }
}
