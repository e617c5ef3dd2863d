package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A client's prices of one article, as the web API sends them (JSON names are the field names).
 * tasa_IVA and tasa_IEPS are the tax rates.
 */
@RealmClass(name = "Prices")
public class Price extends RealmObject {
    private int cliente;
    private int clave_articulo;
    private double precio_credito;
    private double precio_contado;
    private double tasa_IVA;
    private double tasa_IEPS;
    private String fecha_actualizacion;

    public Price() {
    }

    public double getPrecio_credito() { return precio_credito; }
    public double getPrecio_contado() { return precio_contado; }
    public double getTasa_IVA() { return tasa_IVA; }
    public double getTasa_IEPS() { return tasa_IEPS; }
}
