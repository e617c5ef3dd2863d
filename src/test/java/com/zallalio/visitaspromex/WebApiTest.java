/*
 * Runs the app's screens against stub servers and checks what they send and store: the home
 * screen's start log and version check, the price download once per visit, and the notification
 * card of a visit screen. StubServersRule supplies the stub tables. Tests read those tables back
 * through server(...), and requests(...) counts calls by path. SPClass preferences and the Realm
 * inherited from Screens carry the session, client, visit and order numbers that the screens read.
 * Each test sets these values, builds a screen with Robolectric, then waits with await for work
 * the screens finish in the background.
 */
package com.zallalio.visitaspromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.zallalio.visitaspromex.activities.ArticlesActivity;
import com.zallalio.visitaspromex.activities.ClientActivity;
import com.zallalio.visitaspromex.activities.MainActivity;
import com.zallalio.visitaspromex.activities.NotificationsClientActivity;
import com.zallalio.visitaspromex.activities.Screens;
import com.zallalio.visitaspromex.activities.UpdateAppActivity;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.NotificationClient;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.VisitsClasification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The web APIs: the version check, the log lines, the prices of an order and the notifications
 * of a visit (marking one seen has its own test with its screen).
 */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest extends Screens {
    /**
     * A new rule instance is made for each test, so each test starts from the stub tables and
     * request records the rule sets up.
     */
    @Rule
    public StubServersRule servers = new StubServersRule();

    /**
     * Returns the first row of the stub "versiones" table. Tests change its fields in place, so
     * later version requests are answered with the new values.
     */
    private static Map<String, Object> versions() {
        return StubServersRule.data().table("versiones").get(0);
    }

    /**
     * Counts the stub "peticiones" rows whose "ruta" equals the given path, that is, how many
     * times the app asked for that path.
     */
    private static int requests(String path) {
        return server("peticiones", "ruta", path).size();
    }

    /**
     * Builds and fully sets up a visit screen, passing the client number as the "nClient" extra.
     */
    private static ClientActivity visitScreen(int client) {
        return Robolectric.buildActivity(ClientActivity.class, new Intent(app(), ClientActivity.class).putExtra("nClient", client))
                .setup().get();
    }

    @Test
    public void homeLogsItsStartAndChecksTheServersVersions() throws Exception {
        signIn(101, "Juan Pérez Gómez", false);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        versions().put("last_version", "1.1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With the stub's last version set to 1.1, the home screen posts notification 3 carrying
        // the new-version notice.
        await(() -> shadowOf(notifications).getNotification(3) != null);
        assertEquals("Hay una nueva versión disponible de la aplicación.",
                shadowOf(shadowOf(notifications).getNotification(3)).getContentText().toString());
        await(() -> !server("logs", "action", "Inicio de la App").isEmpty());
        Map<String, Object> log = server("logs", "action", "Inicio de la App").get(0);
        assertEquals(101, log.get("user"));
        // The exact second of the log is unknown, so the time is only checked against the
        // yyyy-MM-dd HH:mm:ss pattern.
        assertTrue(String.valueOf(log.get("time")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // The same version again takes the notice away; below the server's minimum the update
        // screen opens instead of home.
        await(() -> requests("versions/promex") == 2);
        // The table is changed only after the path has been requested twice. From here the stub
        // answers with last version 1.0 and minimum 1.1.
        versions().put("last_version", "1.0");
        versions().put("last_min_version", "1.1");
        started();
        MainActivity outdated = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(notifications).getNotification(3) == null && outdated.isFinishing());
        assertTrue(startedNames().contains(UpdateAppActivity.class.getName()));
        // Only the outdated second screen finishes; the first home screen stays open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void pricesAreDownloadedOncePerVisitFromTheChosenSource() throws Exception {
        signIn(101, "Juan Pérez Gómez", false);
        // These preferences give the articles screen the current client, visit, order and payment
        // method.
        SPClass.intSetSP("nClient", 5001);
        SPClass.intSetSP("nVisit", 1);
        SPClass.intSetSP("nOrder", 1);
        SPClass.strSetSP("sPaymentMethod", "credit");
        Gson gson = new Gson();
        // Before the download there is one local price for client 5001 and one for client 5004.
        save(gson.fromJson("{\"cliente\":5001,\"clave_articulo\":1001,\"precio_credito\":1.0}", Price.class),
                gson.fromJson("{\"cliente\":5004,\"clave_articulo\":2002,\"precio_credito\":2.0}", Price.class));
        FunctionsApp functionsApp = new FunctionsApp(app());

        Robolectric.buildActivity(ArticlesActivity.class).setup();
        await(() -> SPClass.boolGetSP("pricesVisitDownloaded"));
        // Six prices remain after the download, none of them for client 5004. The 1001 price for
        // client 5001 reads 42.5 instead of the local 1.0, so the downloaded rows replace the
        // local table.
        assertEquals(6, realm.where(Price.class).findAll().size());
        assertEquals(0, realm.where(Price.class).equalTo("cliente", 5004).findAll().size());
        assertEquals("42.5", functionsApp.getDataPrices(5001, 1001, "precio_credito"));
        // Exactly one request to precios/5001 was made for this visit.
        assertEquals(1, requests("precios/5001"));

        // The same visit opens the articles again without asking.
        Robolectric.buildActivity(ArticlesActivity.class).setup();
        // After settle lets pending work run, the unchanged count shows that no second request was
        // made.
        settle();
        assertEquals(1, requests("precios/5001"));

        // A new visit with online prices takes the current ones.
        SPClass.deleteSP("pricesVisitDownloaded");
        // Clearing pricesVisitDownloaded makes the next opening download again. With
        // onlineConnection true, that download uses the preciosonline path.
        SPClass.boolSetSP("onlineConnection", true);
        Robolectric.buildActivity(ArticlesActivity.class).setup();
        await(() -> SPClass.boolGetSP("pricesVisitDownloaded"));
        assertEquals(1, requests("preciosonline/5001"));
        assertEquals(6, realm.where(Price.class).findAll().size());
        assertEquals(0, realm.where(Price.class).equalTo("fecha_actualizacion", "2024-05-20 08:00:00").findAll().size());
    }

    @Test
    public void anUnseenNotificationOpensItsScreenFromTheVisitUntilItIsSeen() throws Exception {
        signIn(101, "Juan Pérez Gómez", false);
        save(client(5001, 1, 1, "Abarrotes La Esperanza SA de CV", 1, false), visitInCourse(5001, 1, 1, 20),
                new VisitsClasification(0, 1, "Venta"));
        started();
        ClientActivity visit = visitScreen(5001);
        // Unseen notifications make the visit screen show the card and also launch the
        // notifications screen on its own.
        await(() -> visit.findViewById(R.id.cardViewNotifications).getVisibility() == View.VISIBLE);
        assertTrue(startedNames().contains(NotificationsClientActivity.class.getName()));
        assertEquals(2, realm.where(NotificationClient.class).equalTo("cliente", 5001).findAll().size());

        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        // A long press on the first row marks notification 1 seen. The await requires the flag
        // both on the server and in Realm.
        rows(screen.findViewById(R.id.recyclerViewNotifications)).get(0).findViewById(R.id.cardViewList).performLongClick();
        await(() -> Boolean.TRUE.equals(server("notificaciones", "id", 1).get(0).get("visto"))
                && realm.where(NotificationClient.class).equalTo("id", 1).findFirst().isVisto());

        // Back on the visit screen the card stays, and nothing unseen opens the screen again.
        started();
        ClientActivity again = visitScreen(5001);
        await(() -> again.findViewById(R.id.cardViewNotifications).getVisibility() == View.VISIBLE);
        assertFalse(startedNames().contains(NotificationsClientActivity.class.getName()));
    }
}
