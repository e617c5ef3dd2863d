package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * One line of an order: cantidad units of an article at precio each. importe is the line's
 * amount with its taxes (IVA and IEPS) included. enviado marks a line sent to the server, and
 * fecha_enviado is set when the server took it.
 */
@RealmClass(name = "Detail")
public class DetailOrder extends RealmObject {
    private int visita;
    private int pedido;
    private int clave_articulo;
    private String articulo;
    private int cantidad;
    private double precio;
    private double importe;
    private double IVA;
    private double IEPS;
    private boolean es_credito;
    private boolean enviado;
    private String fecha_enviado = "";

    public DetailOrder() {
    }

    public int getVisita() { return visita; }
    public void setVisita(int visita) { this.visita = visita; }
    public void setPedido(int pedido) { this.pedido = pedido; }
    public int getClave_articulo() { return clave_articulo; }
    public void setClave_articulo(int clave_articulo) { this.clave_articulo = clave_articulo; }
    public String getArticulo() { return articulo; }
    public void setArticulo(String articulo) { this.articulo = articulo; }
    public int getCantidad() { return cantidad; }
    public void setCantidad(int cantidad) { this.cantidad = cantidad; }
    public double getPrecio() { return precio; }
    public void setPrecio(double precio) { this.precio = precio; }
    public double getImporte() { return importe; }
    public void setImporte(double importe) { this.importe = importe; }
    public double getIVA() { return IVA; }
    public void setIVA(double IVA) { this.IVA = IVA; }
    public double getIEPS() { return IEPS; }
    public void setIEPS(double IEPS) { this.IEPS = IEPS; }
    public void setEs_credito(boolean es_credito) { this.es_credito = es_credito; }
    public void setEnviado(boolean enviado) { this.enviado = enviado; }
    public void setFecha_enviado(String fecha_enviado) { this.fecha_enviado = fecha_enviado; }
}
