/*
 * Holds one line of a client's earlier order as a Realm object: the order number it belongs to,
 * the article's key, code and name, and the quantity, unit price and amounts. Rows come from the
 * full constructor, and their values are only read afterwards, since the class has getters but no
 * setters.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

/**
 * One line of an earlier order (OrderOther), with the same amounts as DetailOrder.
 */
public class DetailOrderOther extends RealmObject {
    /**
     * pedido ties the line to the OrderOther with the same number; it has no getter here, so it is
     * reached by its field name.
     */
    private int pedido;
    private int clave_articulo;
    private String articulo;
    private String nombre_articulo;
    private int cantidad;
    private double precio;
    private double importe;
    private double IVA;
    private double IEPS;

    public DetailOrderOther() {
    }

    public DetailOrderOther(int pedido, int clave_articulo, String articulo, String nombre_articulo, int cantidad,
                            double precio, double importe, double IVA, double IEPS) {
        this.pedido = pedido;
        this.clave_articulo = clave_articulo;
        this.articulo = articulo;
        this.nombre_articulo = nombre_articulo;
        this.cantidad = cantidad;
        this.precio = precio;
        this.importe = importe;
        this.IVA = IVA;
        this.IEPS = IEPS;
    }

    public int getClave_articulo() { return clave_articulo; }
    public String getArticulo() { return articulo; }
    public String getNombre_articulo() { return nombre_articulo; }
    public int getCantidad() { return cantidad; }
    public double getPrecio() { return precio; }
    public double getImporte() { return importe; }
    public double getIVA() { return IVA; }
    public double getIEPS() { return IEPS; }
}
