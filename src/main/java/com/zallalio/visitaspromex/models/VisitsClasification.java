/*
 * Realm record ("VisitsClasifications") of a visit classification: its position in the spinner,
 * its code and its name. VisitClient keeps both the code and the position of the one chosen for a
 * visit.
 */
package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A visit classification; position is its place in the downloaded list (the spinner's index).
 */
@RealmClass(name = "VisitsClasifications")
public class VisitsClasification extends RealmObject {
    private int position;
    private int clasificacion;
    private String nombre_clasificacion;

    public VisitsClasification() {
    }

    public VisitsClasification(int position, int clasificacion, String nombre_clasificacion) {
        this.position = position;
        this.clasificacion = clasificacion;
        this.nombre_clasificacion = nombre_clasificacion;
    }

    public int getPosition() { return position; }
    public int getClasificacion() { return clasificacion; }
    public String getNombre_clasificacion() { return nombre_clasificacion; }
}
