/*
 * Stores clients under the Realm schema name ListClients rather than Client, so any code that
 * names the table by text, such as migrations, must use that name. Rows are built either through
 * the full constructor or through the no-argument one followed by setters. Several fields have
 * getters but no setters and only take values from the constructor. Dates are kept as text, not
 * Date, and need parsing before use.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A client of a list, at one of its addresses (cliente, lista and id_domicilio tell it apart).
 * domicilio is the street address text.
 */
@RealmClass(name = "ListClients")
public class Client extends RealmObject {
    private int cliente;
    private int lista;
    private int sucursal;
    /**
     * Integer rather than int so a row can hold no value; getId_domicilio reads that as 0. The
     * constructor takes an int, so rows built through it always have a value.
     */
    private Integer id_domicilio;
    private String nombre_cliente;
    private String nombre_comercial;
    private String domicilio;
    private String colonia;
    private String ciudad;
    private String telefono;
    /**
     * Kept as text; BaseApp.convertDate turns such text into a Date and returns null when it
     * cannot read it.
     */
    private String fecha_ultima_compra;
    private double latitud;
    private double longitud;
    private double limite_credito;
    private double saldo_actual;
    private boolean precios_cargados;
    /**
     * Has no getter or setter, so it only gets a value through the constructor and is read through
     * Realm queries.
     */
    private String fecha_actualizacion_precios;
    private boolean factura_pago_efectivo;
    private boolean tiene_credito;
    private int dias_vencidos;
    private int orden;
    private int user_id;
    /**
     * Not set by the constructor, so it stays null until setEvaluacion_credito is called.
     */
    private String evaluacion_credito;

    /**
     * Realm needs this no-argument constructor; rows made this way start with a null id_domicilio
     * and evaluacion_credito.
     */
    public Client() {
    }

    /**
     * Sets every field except evaluacion_credito. Many of the parameters are ints and doubles in a
     * row, so a wrong order still compiles.
     */
    public Client(int cliente, int lista, int sucursal, int id_domicilio, String nombre_cliente, String nombre_comercial,
                  String domicilio, String colonia, String ciudad, String telefono, String fecha_ultima_compra,
                  double latitud, double longitud, double limite_credito, double saldo_actual, boolean precios_cargados,
                  String fecha_actualizacion_precios, boolean factura_pago_efectivo, boolean tiene_credito,
                  int dias_vencidos, int orden, int user_id) {
        this.cliente = cliente;
        this.lista = lista;
        this.sucursal = sucursal;
        this.id_domicilio = id_domicilio;
        this.nombre_cliente = nombre_cliente;
        this.nombre_comercial = nombre_comercial;
        this.domicilio = domicilio;
        this.colonia = colonia;
        this.ciudad = ciudad;
        this.telefono = telefono;
        this.fecha_ultima_compra = fecha_ultima_compra;
        this.latitud = latitud;
        this.longitud = longitud;
        this.limite_credito = limite_credito;
        this.saldo_actual = saldo_actual;
        this.precios_cargados = precios_cargados;
        this.fecha_actualizacion_precios = fecha_actualizacion_precios;
        this.factura_pago_efectivo = factura_pago_efectivo;
        this.tiene_credito = tiene_credito;
        this.dias_vencidos = dias_vencidos;
        this.orden = orden;
        this.user_id = user_id;
    }

    public int getCliente() { return cliente; }
    public void setCliente(int cliente) { this.cliente = cliente; }
    public int getLista() { return lista; }
    public void setLista(int lista) { this.lista = lista; }
    /**
     * sucursal has no getter, so it is written here but only read through Realm queries.
     */
    public void setSucursal(int sucursal) { this.sucursal = sucursal; }
    /** Rows added by an upgrade of an older database have no address number: 0. */
    public int getId_domicilio() { return id_domicilio == null ? 0 : id_domicilio; }
    public String getNombre_cliente() { return nombre_cliente; }
    public void setNombre_cliente(String nombre_cliente) { this.nombre_cliente = nombre_cliente; }
    public String getNombre_comercial() { return nombre_comercial; }
    public void setNombre_comercial(String nombre_comercial) { this.nombre_comercial = nombre_comercial; }
    public String getDomicilio() { return domicilio; }
    public void setDomicilio(String domicilio) { this.domicilio = domicilio; }
    public String getColonia() { return colonia; }
    public void setColonia(String colonia) { this.colonia = colonia; }
    public String getCiudad() { return ciudad; }
    public void setCiudad(String ciudad) { this.ciudad = ciudad; }
    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }
    public String getFecha_ultima_compra() { return fecha_ultima_compra; }
    public void setFecha_ultima_compra(String fecha_ultima_compra) { this.fecha_ultima_compra = fecha_ultima_compra; }
    public double getLatitud() { return latitud; }
    public void setLatitud(double latitud) { this.latitud = latitud; }
    public double getLongitud() { return longitud; }
    public void setLongitud(double longitud) { this.longitud = longitud; }
    public double getLimite_credito() { return limite_credito; }
    public void setLimite_credito(double limite_credito) { this.limite_credito = limite_credito; }
    public double getSaldo_actual() { return saldo_actual; }
    public void setSaldo_actual(double saldo_actual) { this.saldo_actual = saldo_actual; }
    /**
     * precios_cargados, factura_pago_efectivo, dias_vencidos, orden and user_id have no setters,
     * so they keep the values the constructor gave them.
     */
    public boolean isPrecios_cargados() { return precios_cargados; }
    public boolean isFactura_pago_efectivo() { return factura_pago_efectivo; }
    public boolean isTiene_credito() { return tiene_credito; }
    public void setTiene_credito(boolean tiene_credito) { this.tiene_credito = tiene_credito; }
    public int getDias_vencidos() { return dias_vencidos; }
    public int getOrden() { return orden; }
    public int getUser_id() { return user_id; }
    /**
     * Returns "" for null, so callers can compare the text without a null check.
     */
    public String getEvaluacion_credito() { return evaluacion_credito == null ? "" : evaluacion_credito; }
    public void setEvaluacion_credito(String evaluacion_credito) { this.evaluacion_credito = evaluacion_credito; }
}
