/*
 * Realm record of an article subline: its number, its name and the seller (user_id) it was loaded
 * for; only the name has a getter.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

/**
 * A subline (family) of articles.
 */
public class SubLine extends RealmObject {
    private int sublinea;
    private String nombre_sublinea;
    private int user_id;

    public SubLine() {
    }

    public SubLine(int sublinea, String nombre_sublinea, int user_id) {
        this.sublinea = sublinea;
        this.nombre_sublinea = nombre_sublinea;
        this.user_id = user_id;
    }

    public String getNombre_sublinea() { return nombre_sublinea; }
}
