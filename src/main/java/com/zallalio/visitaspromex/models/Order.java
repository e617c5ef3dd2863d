package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * An order (pedido, local number) taken in a visit; its lines are DetailOrder rows.
 */
@RealmClass(name = "Orders")
public class Order extends RealmObject {
    private int pedido;
    private int visita;
    private String fecha_pedido;

    public Order() {
    }

    public Order(int pedido, int visita, String fecha_pedido) {
        this.pedido = pedido;
        this.visita = visita;
        this.fecha_pedido = fecha_pedido;
    }

    public int getPedido() { return pedido; }
    public int getVisita() { return visita; }
}
