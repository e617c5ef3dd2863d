package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

/**
 * A notification about a client, as the web API sends it (JSON names are the field names). tipo
 * and id identify it; a "promotion" has a name, a due date and a PDF link.
 */
public class NotificationClient extends RealmObject {
    private int id;
    private String tipo;
    private int cliente;
    private boolean visto;
    private String nombre;
    private String texto_cliente;
    private String fecha_vencimiento;
    private String url_pdf;

    public NotificationClient() {
    }

    public int getId() { return id; }
    public String getTipo() { return tipo; }
    public boolean isVisto() { return visto; }
    public void setVisto(boolean visto) { this.visto = visto; }
    public String getNombre() { return nombre; }
    public String getTexto_cliente() { return texto_cliente; }
    public String getFecha_vencimiento() { return fecha_vencimiento; }
    public String getUrl_pdf() { return url_pdf; }
}
