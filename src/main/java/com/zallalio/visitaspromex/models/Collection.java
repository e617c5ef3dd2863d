package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

import java.util.UUID;

/**
 * A collection (cobranza) record of a visit: the amount collected and its receipt number. id tells
 * the records apart while they are edited.
 */
public class Collection extends RealmObject {
    private String id;
    private int visita;
    private double total_cobranza;
    private String numero_recibo;

    public Collection() {
    }

    public Collection(int visita, double total_cobranza, String numero_recibo) {
        this.id = UUID.randomUUID().toString();
        this.visita = visita;
        this.total_cobranza = total_cobranza;
        this.numero_recibo = numero_recibo;
    }

    public String getId() { return id; }
    public double getTotal_cobranza() { return total_cobranza; }
    public void setTotal_cobranza(double total_cobranza) { this.total_cobranza = total_cobranza; }
    public String getNumero_recibo() { return numero_recibo; }
    public void setNumero_recibo(String numero_recibo) { this.numero_recibo = numero_recibo; }
}
