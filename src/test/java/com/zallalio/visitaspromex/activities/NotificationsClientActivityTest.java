/*
 * Tests the notifications screen for the client held in the 'nClient' preference. setUp saves
 * three NotificationClient rows built from JSON, two for client 5001 and one for 5003, so the
 * screen must filter by client. Rows differ by type and seen flag: the unseen promotion shows a
 * document link on the card colour, and the seen info row shows its text on white. A long press
 * sends the seen flag to the stub server; with an unreachable server, the local row stays unseen.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.StubServersRule;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.NotificationClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The client's notifications, one marked seen (first on the server, then here), and a
 * promotion's PDF link.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsClientActivityTest extends Screens {
    @Rule
    public StubServersRule servers = new StubServersRule();
    /**
     * A loopback URL that is never fetched; the test only checks that the ACTION_VIEW intent
     * carries it.
     */
    private static final String PDF = "http://127.0.0.1/promociones/aceites-mayo.pdf";

    @Before
    public void setUp() {
        SPClass.intSetSP("nClient", 5001);
        // As ClientActivity stores them from the server.
        save(notification("{id:1,cliente:5001,tipo:'promotion',nombre:'Promoción aceites',url_pdf:'" + PDF + "',visto:false}"),
                notification("{id:2,cliente:5001,tipo:'info',nombre:'Aviso',texto_cliente:'Pago el 15 de junio',visto:true}"),
                notification("{id:3,cliente:5003,tipo:'info',nombre:'Otro cliente',visto:false}"));
    }

    /**
     * Each fixture has a single '{', so the replace puts empty texto_cliente, fecha_vencimiento
     * and url_pdf at the front of the object once.
     */
    private static NotificationClient notification(String fields) {
        return json(fields.replace("{", "{texto_cliente:'',fecha_vencimiento:'',url_pdf:'',"), NotificationClient.class);
    }

    /**
     * Cards are expected to carry a plain ColorDrawable background; the cast fails otherwise.
     */
    private static int background(View card) {
        return ((ColorDrawable) card.getBackground()).getColor();
    }

    @Test
    public void listsTheClientsNotificationsAndOpensAPromotionsDocument() {
        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        List<View> rows = rows(screen.findViewById(R.id.recyclerViewNotifications));
        // Notification 3 belongs to client 5003, so only two rows show.
        assertEquals(2, rows.size());
        View promotion = rows.get(0), info = rows.get(1);
        assertEquals("Promoción aceites", text(promotion, R.id.txtViewName));
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.txtViewDocument).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.txtViewDocument).getVisibility());
        assertEquals("Pago el 15 de junio", text(info, R.id.txtViewTxt));
        // The unseen promotion uses backgroundCards and the seen info row uses white; the
        // long-press test expects white once a row is marked.
        assertEquals(screen.getColor(R.color.backgroundCards), background(promotion));
        assertEquals(screen.getColor(R.color.white), background(info));

        started();
        promotion.findViewById(R.id.txtViewDocument).performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PDF, open.getDataString());
    }

    @Test
    public void aLongPressMarksItSeenOnTheServerThenHere() throws Exception {
        useStubServers();
        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewNotifications);
        // Fetched from the store so that await can poll isVisto until the screen writes the
        // change.
        NotificationClient promotion = realm.where(NotificationClient.class).equalTo("id", 1).findFirst();

        rows(list).get(0).performLongClick();
        await(promotion::isVisto);
        assertTrue(promotion.isVisto());
        // Reads the stub server's notificaciones table to confirm the server received the change,
        // not only the local copy.
        assertEquals(true, StubServersRule.data().rows("notificaciones", "id", 1).get(0).get("visto"));
        assertEquals("Notificación marcada como vista.", ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getColor(R.color.white), background(rows(list).get(0)));
    }

    @Test
    public void withoutTheServerItStaysUnseen() throws Exception {
        // Points the client API at loopback port 1, where no stub listens, so the request fails.
        SPClass.strSetSP("urlAPI2Client", "http://127.0.0.1:1/");
        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        rows(screen.findViewById(R.id.recyclerViewNotifications)).get(0).performLongClick();
        // The waiting dialog shows the request was made; once it closes, the failed reply has left
        // isVisto false.
        Dialog waiting = dialog();
        await(() -> !waiting.isShowing());
        assertFalse(waiting.isShowing());
        assertFalse(realm.where(NotificationClient.class).equalTo("id", 1).findFirst().isVisto());
    }
}
