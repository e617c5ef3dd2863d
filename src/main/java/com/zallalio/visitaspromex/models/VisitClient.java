/*
 * Stores a visit to a client in Realm under "VisitsClients": the client, list, chosen
 * classification and its spinner position, address, GPS point, start and end times, and the upload
 * state. The constructor creates the visit open; later setters add its end date, comments, credit
 * flag and classification. After upload, setEnviada, setId_db and setFecha_enviada record that the
 * server has it. In SyncTest a finished visit is sent once, after which isEnviada is true and
 * getId_db keys its rows on the server.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A visit to a client. Dates are text in BaseApp.DATE_FORMAT; an open visit has no
 * fecha_visita_fin. id is local; id_db is the server's id once the visit is sent.
 */
@RealmClass(name = "VisitsClients")
public class VisitClient extends RealmObject {
    private int id;
    private int cliente;
    private int lista;
    private int clasificacion_visita;
    private int position_clasificacion_visita;
    /**
     * domicilio is a nullable Integer, so a stored row without it reads as null; getDomicilio
     * turns that into 0.
     */
    private Integer domicilio;
    private boolean visitada;
    private String fecha_visita_inicio;
    private String fecha_visita_fin;
    private double lat_visita;
    private double long_visita;
    private int user_id;
    /**
     * id_db stays 0, the int default, until setId_db stores the id the server gave.
     */
    private int id_db;
    private boolean enviada;
    private String fecha_enviada = "";
    private boolean es_credito;
    private String comentarios;
    private boolean finalizado_forzado;

    public VisitClient() {
    }

    /**
     * Takes domicilio as an int, so any visit built here has an address, and leaves
     * fecha_visita_fin, id_db, enviada, es_credito, comentarios and finalizado_forzado at their
     * defaults.
     */
    public VisitClient(int id, int cliente, int lista, int clasificacion_visita, int position_clasificacion_visita,
                       int domicilio, boolean visitada, String fecha_visita_inicio, double lat_visita,
                       double long_visita, int user_id) {
        this.id = id;
        this.cliente = cliente;
        this.lista = lista;
        this.clasificacion_visita = clasificacion_visita;
        this.position_clasificacion_visita = position_clasificacion_visita;
        this.domicilio = domicilio;
        this.visitada = visitada;
        this.fecha_visita_inicio = fecha_visita_inicio;
        this.lat_visita = lat_visita;
        this.long_visita = long_visita;
        this.user_id = user_id;
    }

    public int getId() { return id; }
    public int getCliente() { return cliente; }
    public int getLista() { return lista; }
    public int getClasificacion_visita() { return clasificacion_visita; }
    public void setClasificacion_visita(int clasificacion_visita) { this.clasificacion_visita = clasificacion_visita; }
    public int getPosition_clasificacion_visita() { return position_clasificacion_visita; }
    public void setPosition_clasificacion_visita(int position) { this.position_clasificacion_visita = position; }
    /** Visits kept from before addresses were recorded have none: 0. */
    public int getDomicilio() { return domicilio == null ? 0 : domicilio; }
    public void setVisitada(boolean visitada) { this.visitada = visitada; }
    public String getFecha_visita_inicio() { return fecha_visita_inicio; }
    public String getFecha_visita_fin() { return fecha_visita_fin; }
    public void setFecha_visita_fin(String fecha_visita_fin) { this.fecha_visita_fin = fecha_visita_fin; }
    public double getLat_visita() { return lat_visita; }
    public double getLong_visita() { return long_visita; }
    public int getId_db() { return id_db; }
    public void setId_db(int id_db) { this.id_db = id_db; }
    public boolean isEnviada() { return enviada; }
    public void setEnviada(boolean enviada) { this.enviada = enviada; }
    public void setFecha_enviada(String fecha_enviada) { this.fecha_enviada = fecha_enviada; }
    public boolean getEs_credito() { return es_credito; }
    public void setEs_credito(boolean es_credito) { this.es_credito = es_credito; }
    public String getComentarios() { return comentarios; }
    public void setComentarios(String comentarios) { this.comentarios = comentarios; }
    public boolean isFinalizado_forzado() { return finalizado_forzado; }
}
