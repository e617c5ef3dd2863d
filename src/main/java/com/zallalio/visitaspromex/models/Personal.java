package com.zallalio.visitaspromex.models;

import io.realm.RealmObject;

/**
 * A seller (persona) a supervisor can sync the lists of.
 */
public class Personal extends RealmObject {
    private int persona;
    private String nombre_persona;

    public Personal() {
    }

    public Personal(int persona, String nombre_persona) {
        this.persona = persona;
        this.nombre_persona = nombre_persona;
    }

    public int getPersona() { return persona; }
    public String getNombre_persona() { return nombre_persona; }
}
