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

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 15: the client's notifications, one marked seen (first on the server, then here), and a
 * promotion's PDF link.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsClientActivityTest {
    @Rule
    public StubServersRule servers = new StubServersRule();
    private Realm realm;

    @Before
    public void setUp() {
        realm = realm();
        SPClass.intSetSP("nClient", 5001);
        // As ClientActivity stores them from the server.
        save(json("{id:1,cliente:5001,tipo:'promotion',nombre:'Promoción aceites mayo',texto_cliente:'10% en aceites',"
                        + "fecha_vencimiento:'2024-06-30',url_pdf:'http://127.0.0.1/promociones/aceites-mayo.pdf',visto:false}", NotificationClient.class),
                json("{id:2,cliente:5001,tipo:'info',nombre:'Aviso',texto_cliente:'Su próxima fecha de pago es el 15 de junio',"
                        + "fecha_vencimiento:'2024-06-15',url_pdf:'',visto:true}", NotificationClient.class),
                json("{id:3,cliente:5003,tipo:'info',nombre:'Crédito',texto_cliente:'Otro cliente',fecha_vencimiento:'',url_pdf:'',visto:false}",
                        NotificationClient.class));
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private static int background(View card) {
        return ((ColorDrawable) card.getBackground()).getColor();
    }

    @Test
    public void listsTheClientsNotificationsAndOpensAPromotionsDocument() {
        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        List<View> rows = rows(screen.findViewById(R.id.recyclerViewNotifications));
        assertEquals(2, rows.size());
        View promotion = rows.get(0), info = rows.get(1);
        assertEquals("Promoción aceites mayo", text(promotion, R.id.txtViewName));
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.txtViewDocument).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.txtViewDocument).getVisibility());
        assertEquals("Su próxima fecha de pago es el 15 de junio", text(info, R.id.txtViewTxt));
        assertEquals(screen.getColor(R.color.backgroundCards), background(promotion));
        assertEquals(screen.getColor(R.color.white), background(info));

        started();
        promotion.findViewById(R.id.txtViewDocument).performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/promociones/aceites-mayo.pdf", open.getDataString());
    }

    @Test
    public void aLongPressMarksItSeenOnTheServerThenHere() throws Exception {
        useStubServers();
        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewNotifications);
        NotificationClient promotion = realm.where(NotificationClient.class).equalTo("id", 1).findFirst();

        rows(list).get(0).performLongClick();
        await(promotion::isVisto);
        assertTrue(promotion.isVisto());
        assertEquals(true, StubServersRule.data().rows("notificaciones", "id", 1).get(0).get("visto"));
        assertEquals("Notificación marcada como vista.", ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getColor(R.color.white), background(rows(list).get(0)));
    }

    @Test
    public void withoutTheServerItStaysUnseen() throws Exception {
        SPClass.strSetSP("urlAPI2Client", "http://127.0.0.1:1/");
        NotificationsClientActivity screen = Robolectric.buildActivity(NotificationsClientActivity.class).setup().get();
        rows(screen.findViewById(R.id.recyclerViewNotifications)).get(0).performLongClick();
        Dialog waiting = dialog();
        await(() -> !waiting.isShowing());
        assertFalse(waiting.isShowing());
        assertFalse(realm.where(NotificationClient.class).equalTo("id", 1).findFirst().isVisto());
    }
}
