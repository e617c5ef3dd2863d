/*
 * Realm record of an order a client already placed, read from the server: its number, client,
 * total amount, date and current state as text. Its lines join it through DetailOrderOther.pedido.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

/**
 * An earlier order of a client, read from the server; its lines are DetailOrderOther rows.
 */
public class OrderOther extends RealmObject {
    private int pedido;
    /**
     * cliente has no getter here and is set only through the constructor.
     */
    private int cliente;
    private double importe_pedido;
    private String fecha_pedido;
    private String estado_actual;

    public OrderOther() {
    }

    public OrderOther(int pedido, int cliente, double importe_pedido, String fecha_pedido, String estado_actual) {
        this.pedido = pedido;
        this.cliente = cliente;
        this.importe_pedido = importe_pedido;
        this.fecha_pedido = fecha_pedido;
        this.estado_actual = estado_actual;
    }

    public int getPedido() { return pedido; }
    public double getImporte_pedido() { return importe_pedido; }
    public String getFecha_pedido() { return fecha_pedido; }
    public String getEstado_actual() { return estado_actual; }
}
