/*
 * Realm record, stored as "TopArticles", of an article's open count, favourite flag, registration
 * date and top position; clicks is the only field with a setter, so it is the one value that
 * changes after construction.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * How often an article was opened (clicks); es_top marks a favourite.
 */
@RealmClass(name = "TopArticles")
public class TopArticle extends RealmObject {
    private int clave_articulo;
    /**
     * clicks changes only through setClicks; the class adds nothing to it itself.
     */
    private int clicks;
    private boolean es_top;
    private String fecha_registro;
    private int posicion_top;

    public TopArticle() {
    }

    public TopArticle(int clave_articulo, int clicks, boolean es_top, String fecha_registro, int posicion_top) {
        this.clave_articulo = clave_articulo;
        this.clicks = clicks;
        this.es_top = es_top;
        this.fecha_registro = fecha_registro;
        this.posicion_top = posicion_top;
    }

    public int getClave_articulo() { return clave_articulo; }
    public int getClicks() { return clicks; }
    public void setClicks(int clicks) { this.clicks = clicks; }
}
