package com.zallalio.visitaspromex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Price;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 22: the local database of an older install (schema version 3, "realm_last_version" at 2 as
 * an upgraded install keeps it) opens through RealmMigrations with its data and the new fields.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmMigrationsTest {

    @Test
    public void olderDatabaseIsUpgradedWithItsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SPClass(app);
        SPClass.intSetSP("realm_last_version", 2);
        Files.write(new File(app.getFilesDir(), "default.realm").toPath(), ("{\"schemaVersion\":3,\"classes\":{"
                + "\"ListClients\":{\"fields\":{\"cliente\":\"int\",\"lista\":\"int\",\"nombre_cliente\":\"String\"},"
                + "\"rows\":[{\"cliente\":5001,\"lista\":1,\"nombre_cliente\":\"Abarrotes Lupita\"}]},"
                + "\"Prices\":{\"fields\":{\"cliente\":\"int\",\"clave_articulo\":\"int\"},"
                + "\"rows\":[{\"cliente\":5001,\"clave_articulo\":1001}]}}}").getBytes(StandardCharsets.UTF_8));

        new BaseApp(app).setUpRealmConfig();
        try (Realm realm = Realm.getDefaultInstance()) {
            Client client = realm.where(Client.class).equalTo("cliente", 5001).findFirst();
            assertEquals("Abarrotes Lupita", client.getNombre_cliente());
            assertFalse(client.isPrecios_cargados());
            assertEquals(1, realm.where(Client.class).equalTo("fecha_actualizacion_precios", "1900-01-01 00:00:00").findAll().size());
            assertEquals(1, realm.where(Price.class).equalTo("clave_articulo", 1001).findAll().size());
        }
        String stored = new String(Files.readAllBytes(new File(app.getFilesDir(), "default.realm").toPath()), StandardCharsets.UTF_8);
        assertEquals(true, stored.contains("\"schemaVersion\":8"));
        assertEquals(2, SPClass.intGetSP("realm_last_version"));
    }
}
