/*
 * Stores one stop of a list's route in Realm under the stored name "MapRoutes": the list and
 * client, the client's two names, its coordinates, its place in the route and the seller it was
 * loaded for. Rows are filled by the full constructor and then only read through getters.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A stop of a list's route: a client with its position and its place (orden) in the route.
 */
@RealmClass(name = "MapRoutes")
public class MapRoute extends RealmObject {
    private int lista;
    private int cliente;
    private String nombre_cliente;
    private String nombre_comercial;
    private double latitud;
    private double longitud;
    private int orden;
    /**
     * user_id has no getter; SyncTest counts stops by it, expecting five for seller 101 after a
     * sync and none left for the old client 5999.
     */
    private int user_id;

    public MapRoute() {
    }

    public MapRoute(int lista, int cliente, String nombre_cliente, String nombre_comercial, double latitud,
                    double longitud, int orden, int user_id) {
        this.lista = lista;
        this.cliente = cliente;
        this.nombre_cliente = nombre_cliente;
        this.nombre_comercial = nombre_comercial;
        this.latitud = latitud;
        this.longitud = longitud;
        this.orden = orden;
        this.user_id = user_id;
    }

    public int getLista() { return lista; }
    public int getCliente() { return cliente; }
    public String getNombre_cliente() { return nombre_cliente; }
    public String getNombre_comercial() { return nombre_comercial; }
    public double getLatitud() { return latitud; }
    public double getLongitud() { return longitud; }
    public int getOrden() { return orden; }
}
