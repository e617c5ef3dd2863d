/*
 * Checks the screen of a client's earlier orders. The screen fetches them from the servers for the
 * client number in its intent, lists them newest first, and stores them with their lines in Realm,
 * where the lines screen reads them. Opening it again replaces what was stored instead of adding
 * to it. Because the class does not extend Screens, the test opens and closes its own Realm.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.StubServersRule;
import com.zallalio.visitaspromex.models.DetailOrderOther;
import com.zallalio.visitaspromex.models.OrderOther;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A client's earlier orders come from the server, newest first, and open their lines.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersOthersActivityTest {
    @Rule
    public StubServersRule servers = new StubServersRule();

    /**
     * Builds the screen for one client, passed in the nClient extra.
     */
    private OrdersOthersActivity open(int client) {
        Intent intent = new Intent(app(), OrdersOthersActivity.class).putExtra("nClient", client);
        return Robolectric.buildActivity(OrdersOthersActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheClientsEarlierOrdersAndTheirLines() throws InterruptedException {
        // realm() also sets up the settings store, so it has to run before useStubServers writes
        // to it.
        Realm realm = realm();
        useStubServers();
        OrdersOthersActivity screen = open(5001);
        RecyclerView orders = screen.findViewById(R.id.recyclerViewOrders);
        // The list gets its adapter only once the server has answered.
        await(() -> orders.getAdapter() != null);

        List<View> rows = rows(orders);
        assertEquals(2, rows.size());
        // Newest first: order 7002 sits above order 7001.
        assertEquals("Pedido #7002", text(rows.get(0), R.id.txtOrder));
        assertEquals("Total Pedido $280.0", text(rows.get(0), R.id.txtTotalOrder));
        assertEquals("Surtido", text(rows.get(0), R.id.txtStatus));
        assertEquals("Pedido #7001", text(rows.get(1), R.id.txtOrder));
        assertEquals(2, realm.where(DetailOrderOther.class).equalTo("pedido", 7001).findAll().size());

        // Drops earlier starts, so the start caused by the click is read on its own.
        started();
        rows.get(1).findViewById(R.id.btnShowDetails).performClick();
        Intent details = started();
        assertEquals(DetailsOrderOthersActivity.class.getName(), details.getComponent().getClassName());
        DetailsOrderOthersActivity lines = Robolectric.buildActivity(DetailsOrderOthersActivity.class, details).setup().get();
        assertEquals(2, rows(lines.findViewById(R.id.recyclerDetailsOrder)).size());
        // The total comes from order 7001's two stored lines.
        assertEquals("$ 1,422.07", text(lines, R.id.txtTotalValueD));

        // Opening it again replaces the stored orders instead of adding to them.
        OrdersOthersActivity again = open(5001);
        await(() -> ((RecyclerView) again.findViewById(R.id.recyclerViewOrders)).getAdapter() != null);
        assertEquals(2, realm.where(OrderOther.class).findAll().size());
        assertEquals(3, realm.where(DetailOrderOther.class).findAll().size());

        OrdersOthersActivity none = open(5002);
        // For a client without orders, the empty layout shows once the answer arrives, and the
        // orders layout is hidden.
        await(() -> none.findViewById(R.id.layoutNotData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(none, R.id.layoutOrders));
        realm.close();
    }
}
