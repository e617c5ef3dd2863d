package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A seller's list of clients (a route). Stored as "Lists": "ListClients" is the stored name of
 * the clients (Client).
 */
@RealmClass(name = "Lists")
public class ListClients extends RealmObject {
    private int lista;
    private String nombre_lista;
    private String nombre_ruta;
    private int user_id;

    public ListClients() {
    }

    public ListClients(int lista, String nombre_lista, String nombre_ruta, int user_id) {
        this.lista = lista;
        this.nombre_lista = nombre_lista;
        this.nombre_ruta = nombre_ruta;
        this.user_id = user_id;
    }

    public int getLista() { return lista; }
    public String getNombre_lista() { return nombre_lista; }
    public String getNombre_ruta() { return nombre_ruta; }
}
