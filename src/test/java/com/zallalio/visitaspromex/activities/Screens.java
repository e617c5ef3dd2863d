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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the local data seeded as the sync leaves it, and a user's view of
 * the screens (rows of a list, texts, the dialog on top, the screen started last).
 */
final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The local database as the app opens it, and the settings store. */
    static Realm realm() {
        new SPClass(app());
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

    /** A date minutes before now, in the stored format. */
    static String minutesAgo(long minutes) {
        return new BaseApp(app()).dateFormatSQL(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    static Client client(int cliente, int lista, int domicilio, String name, int orden, boolean cashInvoice) {
        return new Client(cliente, lista, 1, domicilio, name, name + " S.A.", "Juárez 10", "Centro", "Monterrey",
                "8112345678", "2024-01-15 00:00:00", 25.67, -100.31, 50000, 1500, true, "1900-01-01 00:00:00",
                cashInvoice, true, -3, orden, 7);
    }

    static VisitClient visit(int id, int cliente, int lista, int domicilio, String start) {
        return new VisitClient(id, cliente, lista, 1, 0, domicilio, false, start, 25.67, -100.31, 7);
    }

    static DetailOrder line(int visita, int pedido, int clave, int cantidad, double precio, double iva) {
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
    static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /** The rows a list shows, laid out on a 1080 x 4000 px surface. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Points the app's settings at the stand-in servers (StubServersRule). */
    static void useStubServers() {
        StubServersRule.settings().forEach((key, value) -> {
            if (value instanceof Boolean) SPClass.boolSetSP(key, (Boolean) value);
            else SPClass.strSetSP(key, (String) value);
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the main thread run what is due within ms. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (up to 5 s) for work done off the main thread, running what it posts back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the AlertDialog on top (its click arrives through the main thread). */
    static void answer(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    /** Taps the confirm button of the SweetAlertDialog on top. */
    static SweetAlertDialog confirmSweet() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(100);
        return dialog;
    }

    /** The screen started last (earlier ones are dropped), or null. */
    static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) last = next;
        return last;
    }
}
