package com.zallalio.visitaspromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;
import io.realm.RealmObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the server-facing tests share: the app pointed at the stand-in servers, local data seeded
 * through the Realm stand-in, and a user's view of the screens while the servers answer.
 */
final class Steps {
    private Steps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Settings pointing at the stand-ins, a logged-in seller, and the local database opened. */
    static Realm start(int user, String name, boolean supervisor) {
        new SPClass(app());
        StubServersRule.settings().forEach((key, value) -> {
            if (value instanceof Boolean) SPClass.boolSetSP(key, (Boolean) value);
            else SPClass.strSetSP(key, (String) value);
        });
        SPClass.intSetSP("user", user);
        SPClass.strSetSP("name", name);
        SPClass.boolSetSP("isSupervisor", supervisor);
        SPClass.boolSetSP("session", true);
        new BaseApp(app()).setUpRealmConfig();
        return Realm.getDefaultInstance();
    }

    static void save(RealmObject... objects) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (RealmObject object : objects) r.copyToRealm(object);
            });
        }
    }

    static String minutesAgo(long minutes) {
        return new BaseApp(app()).dateFormatSQL(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    static Client client(int cliente, int lista, int domicilio, String name, double limit, boolean credit) {
        return new Client(cliente, lista, 1, domicilio, name, name, "Av. Juárez 120", "Centro", "Puebla", "2221234567",
                "2024-05-10 00:00:00", 19.04, -98.19, limit, 0, false, "1900-01-01 00:00:00", false, credit, 0, 1, 101);
    }

    /** An ongoing visit (id 1) of the client, as starting it from the list leaves it. */
    static VisitClient visitInCourse(int cliente, int lista, int domicilio) {
        SPClass.boolSetSP("inVisit", true);
        SPClass.intSetSP("nVisit", 1);
        SPClass.intSetSP("nClient", cliente);
        SPClass.intSetSP("nList", lista);
        return new VisitClient(1, cliente, lista, 1, 0, domicilio, false, minutesAgo(20), 19.04, -98.19, 101);
    }

    static DetailOrder line(int visita, int pedido, int clave, int cantidad, double precio) {
        DetailOrder line = new DetailOrder();
        line.setVisita(visita);
        line.setPedido(pedido);
        line.setClave_articulo(clave);
        line.setArticulo("ART-" + clave);
        line.setCantidad(cantidad);
        line.setPrecio(precio);
        line.setImporte(cantidad * precio);
        line.setFecha_enviado("");
        return line;
    }

    /** Rows of a server table whose column has the value. */
    static List<Map<String, Object>> server(String table, String column, Object value) {
        return StubServersRule.data().rows(table, column, value);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (up to 30 s) for the servers' answers and the work off the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        if (!done.getAsBoolean()) throw new AssertionError("Se esperó 30 s sin resultado");
    }

    /** Lets calls that should not happen have their chance. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The screens started since the last call, by class name. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) names.add(next.getComponent().getClassName());
        }
        return names;
    }
}
