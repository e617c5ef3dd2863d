/*
 * Holds one catalogue article as a Realm row. Its values are set through the full constructor and
 * read back through getters, and the class has no setters.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

/**
 * An article of the catalogue; peso_kgs is the weight of one unit.
 */
public class Article extends RealmObject {
    private int clave_articulo;
    /**
     * familia, sublinea and user_id have no getters here, so they are only reachable through Realm
     * queries that name these fields.
     */
    private int familia;
    private int sublinea;
    private String articulo;
    private String nombre_articulo;
    private String nombre_unidad;
    private String descripcion_extendida;
    private String ubicacion_URL;
    private double peso_kgs;
    private int user_id;

    /**
     * Realm needs this no-argument constructor to build the instances it manages.
     */
    public Article() {
    }

    public Article(int clave_articulo, int familia, int sublinea, String articulo, String nombre_articulo,
                   String nombre_unidad, String descripcion_extendida, String ubicacion_URL, double peso_kgs, int user_id) {
        this.clave_articulo = clave_articulo;
        this.familia = familia;
        this.sublinea = sublinea;
        this.articulo = articulo;
        this.nombre_articulo = nombre_articulo;
        this.nombre_unidad = nombre_unidad;
        this.descripcion_extendida = descripcion_extendida;
        this.ubicacion_URL = ubicacion_URL;
        this.peso_kgs = peso_kgs;
        this.user_id = user_id;
    }

    public int getClave_articulo() { return clave_articulo; }
    public String getArticulo() { return articulo; }
    public String getNombre_articulo() { return nombre_articulo; }
    public String getNombre_unidad() { return nombre_unidad; }
    public String getDescripcion_extendida() { return descripcion_extendida; }
    public String getUbicacion_URL() { return ubicacion_URL; }
    public double getPeso_kgs() { return peso_kgs; }
}
