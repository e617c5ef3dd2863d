package com.zallalio.visitaspromex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.zallalio.visitaspromex.StubServersRule;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the screens and the servers share: the local data seeded as the sync leaves it,
 * the app pointed at the stand-in servers, and a user's view of the screens (rows of a list, texts,
 * the dialog on top, the screens started). A test that extends it has the local database open in
 * realm during each test.
 */
public class Screens {
    protected Realm realm;

    @Before
    public void openRealm() {
        realm = realm();
    }

    @After
    public void closeRealm() {
        realm.close();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The local database as the app opens it, and the settings store. */
    public static Realm realm() {
        new SPClass(app());
        new BaseApp(app()).setUpRealmConfig();
        return Realm.getDefaultInstance();
    }

    public static void save(RealmObject... objects) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (RealmObject object : objects) r.copyToRealm(object);
            });
        }
    }

    /** A date minutes before now, in the stored format. */
    public static String minutesAgo(long minutes) {
        return new BaseApp(app()).dateFormatSQL(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    public static Client client(int cliente, int lista, int domicilio, String name, int orden, boolean cashInvoice) {
        return new Client(cliente, lista, 1, domicilio, name, name + " S.A.", "Juárez 10", "Centro", "Monterrey",
                "8112345678", "2024-01-15 00:00:00", 25.67, -100.31, 50000, 1500, true, "1900-01-01 00:00:00",
                cashInvoice, true, -3, orden, 7);
    }

    public static VisitClient visit(int id, int cliente, int lista, int domicilio, String start) {
        return new VisitClient(id, cliente, lista, 1, 0, domicilio, false, start, 25.67, -100.31, 7);
    }

    /** An ongoing visit (id 1) of the client started minutes ago, as starting it from the list leaves it. */
    public static VisitClient visitInCourse(int cliente, int lista, int domicilio, long minutes) {
        SPClass.boolSetSP("inVisit", true);
        SPClass.intSetSP("nVisit", 1);
        SPClass.intSetSP("nClient", cliente);
        SPClass.intSetSP("nList", lista);
        return visit(1, cliente, lista, domicilio, minutesAgo(minutes));
    }

    public static DetailOrder line(int visita, int pedido, int clave, int cantidad, double precio, double iva) {
        DetailOrder line = new DetailOrder();
        line.setVisita(visita);
        line.setPedido(pedido);
        line.setClave_articulo(clave);
        line.setArticulo("ART-" + clave);
        line.setCantidad(cantidad);
        line.setPrecio(precio);
        line.setIVA(iva);
        line.setImporte(cantidad * precio + iva);
        return line;
    }

    /** A model the app only gets as JSON from the server. */
    public static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /** The rows a list shows, laid out on a 1080 x 4000 px surface. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Points the app's settings at the stand-in servers (StubServersRule). */
    public static void useStubServers() {
        StubServersRule.settings().forEach((key, value) -> {
            if (value instanceof Boolean) SPClass.boolSetSP(key, (Boolean) value);
            else SPClass.strSetSP(key, (String) value);
        });
    }

    /** The stand-in servers and a logged-in seller. */
    public static void signIn(int user, String name, boolean supervisor) {
        useStubServers();
        SPClass.intSetSP("user", user);
        SPClass.strSetSP("name", name);
        SPClass.boolSetSP("isSupervisor", supervisor);
        SPClass.boolSetSP("session", true);
    }

    /** Rows of a server table whose column has the value. */
    public static List<Map<String, Object>> server(String table, String column, Object value) {
        return StubServersRule.data().rows(table, column, value);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lets the main thread run what is due within ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (up to 30 s) for the servers' answers and the work off the main thread, running what it posts back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        if (!done.getAsBoolean()) throw new AssertionError("Se esperó 30 s sin resultado");
    }

    /** Lets calls that should not happen have their chance. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the AlertDialog on top (its click arrives through the main thread). */
    public static void answer(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    /** Taps the confirm button of the SweetAlertDialog on top. */
    public static SweetAlertDialog confirmSweet() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(100);
        return dialog;
    }

    /** The screen started last (earlier ones are dropped), or null; Robolectric hands back the newest first. */
    public static Intent started() {
        Intent last = shadowOf(app()).getNextStartedActivity();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        return last;
    }

    /** The screens started since the last call, by class name. */
    public static List<String> startedNames() {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) names.add(next.getComponent().getClassName());
        }
        return names;
    }
}
