/*
 * Runs the home screen sync end to end under Robolectric against the stub servers. Each test signs
 * in, seeds Realm through the Screens helpers, builds MainActivity, taps a sync control and waits
 * until date_last_sync is written. It then checks the stub tables, the Realm rows and what the
 * screens show. The three tests cover a full sync that uploads a finished visit and replaces the
 * local catalogs, a supervisor syncing another seller's lists, and the failures for no network, no
 * server and a seller without lists.
 */
package com.zallalio.visitaspromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.activities.DetailsOrderOthersActivity;
import com.zallalio.visitaspromex.activities.MainActivity;
import com.zallalio.visitaspromex.activities.OrdersOthersActivity;
import com.zallalio.visitaspromex.activities.Screens;
import com.zallalio.visitaspromex.adapters.AdapterArticles;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Collection;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.MapRoute;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.Personal;
import com.zallalio.visitaspromex.models.SubLine;
import com.zallalio.visitaspromex.models.VisitClient;
import com.zallalio.visitaspromex.models.VisitsClasification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sync from home with the upload of a finished visit (the visit and its lines reach the
 * server once, and the client's earlier orders list that order with the app's amounts), and the
 * cases they rest on: no network, no server, a procedure without rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Screens {
    @Rule
    public StubServersRule servers = new StubServersRule();

    /** Taps the control and waits until the sync ends (remembering its date is its last step). */
    private static void sync(View control) throws InterruptedException {
        // Clearing date_last_sync first means the await below, which waits for anything other than
        // "ND", cannot pass on a date left by an earlier sync.
        SPClass.deleteSP("date_last_sync");
        control.performClick();
        // The checks of network and server run a second after the tap.
        idle(1000);
        await(() -> !SPClass.strGetSP("date_last_sync").equals("ND"));
    }

    /**
     * Names of every ListClients row, in the order findAll returns them; the tests compare them
     * against exact lists.
     */
    private List<String> lists() {
        List<String> names = new ArrayList<>();
        for (ListClients list : realm.where(ListClients.class).findAll()) names.add(list.getNombre_lista());
        return names;
    }

    /**
     * Number of rows of model whose int field equals value; count(Client.class, "lista", 1) counts
     * the clients on list 1.
     */
    private int count(Class<? extends io.realm.RealmObject> model, String field, int value) {
        return realm.where(model).equalTo(field, value).findAll().size();
    }

    /**
     * A line counts only when both upload marks are set: enviado is true and fecha_enviado is not
     * empty.
     */
    private int sentLines() {
        return realm.where(DetailOrder.class).equalTo("enviado", true).isNotEmpty("fecha_enviado").findAll().size();
    }

    @Test
    public void fullSyncUploadsPendingWorkReplacesTheCatalogsBacksUpAndSendsNothingTwice() throws Exception {
        signIn(101, "Juan Pérez Gómez", false);
        // Local visit 1 of client 5001 on list 1 for seller 101, started an hour ago; giving it an
        // end 40 minutes ago makes it a finished visit for the sync to upload.
        VisitClient finished = new VisitClient(1, 5001, 1, 1, 0, 1, true, minutesAgo(60), 19.04, -98.19, 101);
        finished.setFecha_visita_fin(minutesAgo(40));
        finished.setComentarios("Pedido semanal");
        // A line of an article with IVA 16 % and IEPS 8 %, priced as the articles screen does.
        DetailOrder taxed = line(1, 1, 3001, 12, 17.0, 0);
        // The three results are written as importe, IVA and IEPS in that order. With quantities 2
        // × 40.0 and 12 × 17.0, the two lines come to 80 + 204 = 284 before taxes.
        double[] amounts = AdapterArticles.lineAmounts(12, 17.0, 16, 8);
        taxed.setImporte(amounts[0]);
        taxed.setIVA(amounts[1]);
        taxed.setIEPS(amounts[2]);
        // Seeds the visit with its receipt R-100 of 350.0, order 1 of visit 1 and its two lines.
        // It also adds one old row of each catalog (list 99, subline 99, article 9999,
        // classification 99, stop of client 5999), and the sync must remove all of them.
        save(finished, new Collection(1, 350.0, "R-100"), new Order(1, 1, minutesAgo(50)),
                line(1, 1, 1001, 2, 40.0, 0), taxed,
                new ListClients(99, "Lista vieja", "Ruta vieja", 101), new SubLine(99, "Vieja", 101),
                new Article(9999, 9, 99, "OLD", "Artículo viejo", "Pieza", "", "", 1.0, 101),
                new VisitsClasification(0, 99, "Vieja"), new MapRoute(99, 5999, "Viejo", "Viejo", 0, 0, 1, 101));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backups directory is kept to check later that exactly one copy is left in it.
        File backups = new BaseApp(app()).getBackupsDir();

        home.findViewById(R.id.layoutSyncData).performClick();
        // The copy taken before the sync is dropped, to see the one taken after it.
        for (File copy : backups.listFiles()) copy.delete();
        // Repeats sync() inline because the files must be deleted between the tap and the wait:
        // first the one-second delay before the checks, then until the date is written.
        idle(1000);
        await(() -> !SPClass.strGetSP("date_last_sync").equals("ND"));

        // Uploaded: the visit with its collection, then its lines under the server's visit id.
        VisitClient sent = realm.where(VisitClient.class).equalTo("id", 1).findFirst();
        // After upload the visit is marked sent and holds the server's id, and that id finds its
        // row in the stub visitas table.
        assertTrue(sent.isEnviada());
        Map<String, Object> visit = server("visitas", "visita", sent.getId_db()).get(0);
        assertEquals(101, visit.get("persona"));
        assertEquals(5001, visit.get("cliente"));
        assertEquals("Pedido semanal", visit.get("comentarios"));
        assertEquals("R-100", server("cobranzas", "visita", sent.getId_db()).get(0).get("numero_recibo"));
        // The server's order number for this visit keys the detail rows; two rows there and two
        // marked lines locally show that both lines arrived.
        Object order = server("pedidos", "visita", sent.getId_db()).get(0).get("pedido");
        assertEquals(2, server("detalles_pedido", "pedido", order).size());
        assertEquals(2, sentLines());

        // Replaced from the server.
        assertEquals(Arrays.asList("Lunes Centro", "Martes Norte"), lists());
        // Four classifications, three sublines and six articles remain, and none has code 99 or
        // key 9999, so the catalogs are replaced rather than merged with the old rows.
        assertEquals(4, realm.where(VisitsClasification.class).findAll().size());
        assertEquals(0, count(VisitsClasification.class, "clasificacion", 99));
        assertEquals(3, realm.where(SubLine.class).findAll().size());
        assertEquals(6, realm.where(Article.class).findAll().size());
        assertEquals(0, count(Article.class, "clave_articulo", 9999));
        // Clients per list and the five route stops of seller 101 now come from the server, and
        // the old stop of client 5999 is gone.
        assertEquals(3, count(Client.class, "lista", 1));
        assertEquals(2, count(Client.class, "lista", 2));
        assertEquals(5, count(MapRoute.class, "user_id", 101));
        assertEquals(0, count(MapRoute.class, "cliente", 5999));
        // The sellers list comes back too, in this exact order.
        List<String> sellers = new ArrayList<>();
        for (Personal p : realm.where(Personal.class).findAll()) sellers.add(p.getNombre_persona());
        assertEquals(Arrays.asList("Juan Pérez Gómez", "Pedro Sánchez Ruiz"), sellers);

        // The result, the lists on home, the backup and the date.
        String result = text(dialog(), android.R.id.message);
        // Passing result as the message prints the whole dialog text on failure; it must name the
        // loaded lists and articles and the visit's new server id.
        assertTrue(result, result.contains("Listas cargadas") && result.contains("Artículos cargados")
                && result.contains("ahora con ID en la DB : " + sent.getId_db()));
        // Home shows the two new lists with the list panel visible.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerLists)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutList).getVisibility());
        File[] copies = backups.listFiles();
        // Exactly one backup file is left, and it contains "Martes Norte", so it was written after
        // the catalogs were replaced.
        assertEquals(1, copies.length);
        assertTrue(new String(Files.readAllBytes(copies[0].toPath()), "UTF-8").contains("Martes Norte"));
        BaseApp baseApp = new BaseApp(app());
        // date_last_sync, parsed with convertDate, must lie within 60 000 ms (one minute) of now.
        assertTrue(Math.abs(baseApp.convertDate(SPClass.strGetSP("date_last_sync")).getTime() - System.currentTimeMillis()) < 60_000);

        // Listed among the client's earlier orders with the amounts the app showed for it.
        FunctionsApp functions = new FunctionsApp(home);
        // 335.57 is the app's own total for the two seeded lines, so 51.57 of it is tax on the 284
        // computed above; the earlier-orders screen must show that same figure.
        assertEquals("335.57", baseApp.formattedNumber(functions.getTotal(1, 1, "totalImport")));
        OrdersOthersActivity others = Robolectric.buildActivity(OrdersOthersActivity.class,
                new Intent(app(), OrdersOthersActivity.class).putExtra("nClient", 5001)).setup().get();
        RecyclerView orders = others.findViewById(R.id.recyclerViewOrders);
        await(() -> orders.getAdapter() != null);
        // The first row of the client's earlier orders must be this order, titled with the
        // server's order number.
        View uploaded = rows(orders).get(0);
        assertEquals("Pedido #" + order, text(uploaded, R.id.txtOrder));
        assertEquals("Total Pedido $335.57", text(uploaded, R.id.txtTotalOrder));
        // started() is called before the tap and again after it, and the second result is the
        // intent that builds the details screen.
        started();
        uploaded.findViewById(R.id.btnShowDetails).performClick();
        DetailsOrderOthersActivity orderLines = Robolectric.buildActivity(DetailsOrderOthersActivity.class, started()).setup().get();
        // The details screen's subtotal and IVA must equal the app's getTotal with the same 1, 1
        // arguments, formatted by formattedNumber.
        assertEquals("$ " + baseApp.formattedNumber(functions.getTotal(1, 1, "subTotal")), text(orderLines, R.id.txtSubTotalValueD));
        assertEquals("$ " + baseApp.formattedNumber(functions.getTotal(1, 1, "totalIVA")), text(orderLines, R.id.txtIVAValueD));
        assertEquals("$ 335.57", text(orderLines, R.id.txtTotalValueD));

        // A second sync sends nothing again.
        int visits = StubServersRule.data().table("visitas").size(), lines = StubServersRule.data().table("detalles_pedido").size();
        // The stub table sizes taken just before this sync must not change, and the dialog must
        // report that there are no visits to sync.
        sync(home.findViewById(R.id.layoutSyncData));
        assertEquals(visits, StubServersRule.data().table("visitas").size());
        assertEquals(lines, StubServersRule.data().table("detalles_pedido").size());
        assertTrue(text(dialog(), android.R.id.message).contains("No hay visitas que sincronizar"));
    }

    @Test
    public void supervisorSyncsAnotherSellersListsForOneSync() throws Exception {
        signIn(900, "María López Torres", true);
        // Two sellers are saved so the spinner has entries to choose from.
        save(new Personal(101, "Juan Pérez Gómez"), new Personal(102, "Pedro Sánchez Ruiz"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((Spinner) home.findViewById(R.id.spinnerPersonal)).setSelection(1);
        // Index 1 was selected; the assertions below on user_id 102 show it is Pedro Sánchez Ruiz
        // whose lists btnUpdateSeller loads.
        sync(home.findViewById(R.id.btnUpdateSeller));

        // Only that seller's single list remains locally, with one client and one route stop under
        // user 102.
        assertEquals(Arrays.asList("Miércoles Sur"), lists());
        assertEquals(1, count(ListClients.class, "user_id", 102));
        assertEquals(1, count(Client.class, "user_id", 102));
        assertEquals(1, count(MapRoute.class, "user_id", 102));
        // A fresh MainActivity reads the remembered seller and names him in the lists heading.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Listas del Vendedor: Pedro Sánchez Ruiz", text(again, R.id.txtViewNameLists));

        // The next sync is the supervisor's own again.
        sync(again.findViewById(R.id.layoutSyncData));
        // The plain sync brings back the supervisor's own list and resets nameUserLists to "ND".
        assertEquals(Arrays.asList("Supervisión"), lists());
        assertEquals("ND", SPClass.strGetSP("nameUserLists"));
    }

    @Test
    public void syncWithoutNetworkWithoutServerAndWithoutRows() throws Exception {
        signIn(555, "Luis Sin Listas", false);
        // One old list is saved to show that it survives both failed syncs below.
        save(new ListClients(99, "Lista vieja", "Ruta vieja", 555));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View syncData = home.findViewById(R.id.layoutSyncData);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after no network is simulated.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A null active network makes the app see no connectivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        syncData.performClick();
        // 1100 ms waits just past the one-second delay before the checks, so their dialog is
        // already shown.
        idle(1100);
        assertEquals("Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos",
                text(dialog(), cn.pedant.SweetAlert.R.id.content_text));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SPClass.strSetSP("ipLocal", "127.0.0.1:1");
        syncData.performClick();
        idle(1100);
        assertEquals("No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.",
                text(dialog(), cn.pedant.SweetAlert.R.id.content_text));
        // After both failures the old list is still there and no sync date was written.
        assertEquals(Arrays.asList("Lista vieja"), lists());
        assertEquals("ND", SPClass.strGetSP("date_last_sync"));

        // The server has no lists for this seller: the old ones go and home shows the empty panel.
        // An article without a name stops the articles; the loaders after it still run.
        Map<String, Object> unnamed = new HashMap<>(StubServersRule.data().table("articulos").get(0));
        // The copy is a new map, so the first seed row is untouched; the added row gets key 9000
        // and a null name.
        unnamed.put("clave_articulo", 9000);
        unnamed.put("nombre_articulo", null);
        StubServersRule.data().table("articulos").add(unnamed);
        // Points the app at the running SQL Server stub again.
        SPClass.strSetSP("ipLocal", StubServersRule.sqlAddress());
        sync(syncData);
        // Six articles, the same as after a full sync, so row 9000 is not stored; the two Personal
        // rows show that a later loader still ran.
        assertEquals(6, realm.where(Article.class).findAll().size());
        assertEquals(2, realm.where(Personal.class).findAll().size());
        // With no server lists, the old list is removed, the dialog says so, and home shows the
        // empty-data panel.
        assertEquals(0, lists().size());
        assertTrue(text(dialog(), android.R.id.message).contains("No se encontraron Listas para cargar"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutNotData).getVisibility());
    }
}
