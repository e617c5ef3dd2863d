/*
 * Writes an older local database as JSON text into default.realm, sets up BaseApp's Realm
 * configuration and opens Realm. It then reads the file back and checks the classes, fields and
 * primary keys that are left, and the realm_last_version setting. The first test starts at schema
 * 3 with the counter at 2. The second starts at schema 7 without the counter and without the newer
 * classes. The third starts at schema 7 already holding those classes and a row.
 */
package com.zallalio.visitaspromex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The local database of an older install opens through RealmMigrations with its data and
 * every later version's changes; an install without the "realm_last_version" counter gets the
 * classes that it adds once, unless it already holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmMigrationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Realm's default file name under the app's files folder; write and stored read and parse it
     * directly.
     */
    private final File file = new File(app.getFilesDir(), "default.realm");

    /**
     * Builds the file from the version number and a JSON fragment of classes, each with fields,
     * optional rows and an optional primaryKey, then sets up the configuration. Nothing opens the
     * file yet, so the migration runs at the test's first getDefaultInstance.
     */
    private void write(int schemaVersion, String classes) throws Exception {
        Files.write(file.toPath(), ("{\"schemaVersion\":" + schemaVersion + ",\"classes\":{" + classes + "}}").getBytes(StandardCharsets.UTF_8));
        new BaseApp(app).setUpRealmConfig();
    }

    /** The stored classes as the migration left them. */
    private JsonObject stored() throws Exception {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Whether the file started at 3 or at 7, opening it must leave it at schema version 8.
        assertEquals(8, root.get("schemaVersion").getAsInt());
        return root.getAsJsonObject("classes");
    }

    private static JsonObject fields(JsonObject classes, String name) {
        return classes.getAsJsonObject(name).getAsJsonObject("fields");
    }

    @Test
    public void olderDatabaseIsUpgradedWithItsData() throws Exception {
        // Schema version 3, with "realm_last_version" at 2 as an upgraded install keeps it.
        new SPClass(app);
        // Puts realm_last_version at 2 before the file is opened; the last assert checks that the
        // migration leaves it there.
        SPClass.intSetSP("realm_last_version", 2);
        write(3, "\"ListClients\":{\"fields\":{\"cliente\":\"int\",\"lista\":\"int\",\"nombre_cliente\":\"String\"},"
                + "\"rows\":[{\"cliente\":5001,\"lista\":1,\"nombre_cliente\":\"Abarrotes Lupita\"}]},"
                + "\"Prices\":{\"fields\":{\"cliente\":\"int\",\"clave_articulo\":\"int\"},"
                + "\"rows\":[{\"cliente\":5001,\"clave_articulo\":1001}]},"
                + "\"VisitsClients\":{\"fields\":{\"id\":\"int\"}},"
                + "\"Detail\":{\"fields\":{\"id\":\"int\"},\"primaryKey\":\"id\"},"
                + "\"Orders\":{\"fields\":{\"pedido\":\"int\",\"user_id\":\"int\"},\"primaryKey\":\"pedido\"}");

        try (Realm realm = Realm.getDefaultInstance()) {
            // Client rows come from the old ListClients class. The stored row keeps its name, and
            // fields added later read false and the date 1900-01-01 00:00:00.
            Client client = realm.where(Client.class).equalTo("cliente", 5001).findFirst();
            assertEquals("Abarrotes Lupita", client.getNombre_cliente());
            assertFalse(client.isPrecios_cargados());
            assertEquals(1, realm.where(Client.class).equalTo("fecha_actualizacion_precios", "1900-01-01 00:00:00").findAll().size());
            // Price rows come from the old Prices class, which keeps its row.
            assertEquals(1, realm.where(Price.class).equalTo("clave_articulo", 1001).findAll().size());
        }
        JsonObject classes = stored();
        // Versions 4 to 7 followed version 3's step.
        assertTrue(fields(classes, "VisitsClients").has("comentarios") && fields(classes, "VisitsClients").has("domicilio"));
        assertTrue(fields(classes, "ListClients").has("id_domicilio"));
        // Detail and Orders lose their primary keys, and Orders also loses user_id.
        assertTrue(classes.getAsJsonObject("Detail").get("primaryKey").isJsonNull());
        assertTrue(classes.getAsJsonObject("Orders").get("primaryKey").isJsonNull());
        assertFalse(fields(classes, "Orders").has("user_id"));
        assertEquals(2, SPClass.intGetSP("realm_last_version"));
    }

    @Test
    public void anInstallWithoutTheCounterGetsItsClassesOnce() throws Exception {
        write(7, "\"ListClients\":{\"fields\":{\"cliente\":\"int\"}},\"VisitsClients\":{\"fields\":{\"id\":\"int\"}},"
                + "\"Orders\":{\"fields\":{\"pedido\":\"int\",\"user_id\":\"int\"}}");

        // Opening and closing at once only serves to run the migration before the file is read.
        Realm.getDefaultInstance().close();
        JsonObject classes = stored();
        // Without the counter, the migration adds the classes and the visit field that this
        // version-7 file lacks, removes user_id and sets the counter to 2.
        assertTrue(classes.has("MapRoutes") && classes.has("TopArticles") && classes.has("VisitsClasifications"));
        assertTrue(fields(classes, "VisitsClients").has("clasificacion_visita"));
        assertFalse(fields(classes, "Orders").has("user_id"));
        assertEquals(2, SPClass.intGetSP("realm_last_version"));
    }

    @Test
    public void anInstallThatBeganWithTheClassesKeepsThemAndItsData() throws Exception {
        // A fresh install of version 7 made every class from its models and never set the counter.
        write(7, "\"ListClients\":{\"fields\":{\"cliente\":\"int\",\"fecha_ultima_compra\":\"String\"}},"
                + "\"VisitsClients\":{\"fields\":{\"id\":\"int\",\"clasificacion_visita\":\"int\"},\"rows\":[{\"id\":1,\"clasificacion_visita\":0}]},"
                + "\"Orders\":{\"fields\":{\"pedido\":\"int\",\"user_id\":\"int\"}},\"MapRoutes\":{\"fields\":{\"cliente\":\"int\"}},"
                + "\"TopArticles\":{\"fields\":{\"clave_articulo\":\"int\"}},\"VisitsClasifications\":{\"fields\":{\"clasificacion\":\"int\"}}");

        // Opening succeeds with the visit row intact, although the file already holds the classes
        // and the field that the previous test had added.
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, realm.where(VisitClient.class).equalTo("id", 1).findAll().size());
        }
        // user_id is removed here as well.
        assertFalse(fields(stored(), "Orders").has("user_id"));
    }
}
