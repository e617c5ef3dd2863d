/*
 * Realm calls migrate to update an older stored schema in place. Steps keyed on oldVersion run in
 * ascending order and chain through oldVersion++. After them come steps keyed on a
 * shared-preference counter and on which classes are already present. Any failure shows an alert
 * and is rethrown as IllegalStateException. equals and hashCode make every instance equal, so
 * Realm treats configurations built with different RealmMigrations objects as the same.
 */
package com.zallalio.visitaspromex.application;

import android.content.Context;

import androidx.annotation.NonNull;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Migrates the Realm schema. Steps are chosen by the Realm oldVersion and, separately, by a
 * "realm_last_version" counter kept in shared preferences and the classes that the store already holds.
 */
public class RealmMigrations implements RealmMigration {
    /**
     * Filled with the default instance by the constructor. Inside migrate, the DynamicRealm
     * parameter shadows this field.
     */
    private Realm realm;
    /**
     * Static, so every instance shares it and the last constructed one sets it. migrate reads it
     * to build its helper objects.
     */
    private static Context context;
    private RealmConfiguration realmConfi;

    public RealmMigrations(Context context){
        RealmMigrations.context = context;
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
        final FunctionsApp functionsApp= new FunctionsApp(context);
        final BaseApp baseApp= new BaseApp(context);
        final SPClass spClass= new SPClass(context);

        RealmSchema schema = realm.getSchema();

        // Each lookup returns null when the stored schema has no class with that name. A step that
        // calls a method on a null schema throws and ends in the catch. MapRoutes being null is
        // itself tested further down.
        RealmObjectSchema visitSchema = schema.get("VisitsClients");
        RealmObjectSchema listSchema = schema.get("ListClients");
        RealmObjectSchema mapSchema = schema.get("MapRoutes");
        RealmObjectSchema detailSchema = schema.get("Detail");
        RealmObjectSchema pricesSchema = schema.get("Prices");
        RealmObjectSchema orderSchema = schema.get("Orders");

        try{
            // The steps run from the oldest version up. Each one that ends with oldVersion++
            // advances the version for the checks that follow.
            if (oldVersion == 3) {
                pricesSchema.addField("fecha_actualizacion", String.class);

                listSchema.addField("precios_cargados", boolean.class);

                listSchema.addField("fecha_actualizacion_precios", String.class);
                // Every stored list gets precios_cargados set to false and the fixed date string,
                // so rows that existed before the new fields all start from the same values.
                listSchema.transform(obj -> obj.setBoolean("precios_cargados", false));

                listSchema.transform(obj -> obj.setString("fecha_actualizacion_precios", "1900-01-01 00:00:00"));


                // For example, a store at version 3 runs the steps for 3, 4, 5, 6 and 7 in turn
                // and finishes at 8. A store at 6 runs only the steps for 6 and 7.
                oldVersion++;
            }
            if (oldVersion == 4) {
                visitSchema.addField("comentarios", String.class);
                // The primary key is removed from Detail, so its rows no longer have to hold
                // unique key values.
                detailSchema.removePrimaryKey();

                oldVersion++;
            }
            if (oldVersion == 5) {
                // Integer.class makes both fields nullable, so rows that already exist hold null
                // in them.
                visitSchema.addField("domicilio", Integer.class);
                listSchema.addField("id_domicilio", Integer.class);

                oldVersion++;
            }
            if (oldVersion == 6) {
                orderSchema.removePrimaryKey();

                oldVersion++;
            }
            if (oldVersion == 7) {
                orderSchema.removeField("user_id");

                oldVersion++;
            }
            if (oldVersion == -1) {
                visitSchema.addField("test", int.class);
                visitSchema.removeField("test");

                // Each field swap adds a temporary field and copies converted values into it with
                // transform. It then removes the old field and renames the temporary one to the
                // old name.
                visitSchema
                        .addField("latitud_visita2", double.class)
                        .transform(obj -> obj.setInt("latitud_visita2", Integer.valueOf(obj.getString("latitud_visita"))))
                        .removeField("latitud_visita")
                        .renameField("latitud_visita2", "latitud_visita");

                visitSchema
                        .addField("longitud_visita2", double.class)
                        .transform(obj -> obj.setInt("longitud_visita2", Integer.valueOf(obj.getString("longitud_visita"))))
                        .removeField("longitud_visita")
                        .renameField("longitud_visita2", "longitud_visita");

                detailSchema
                        .addField("es_credito2", boolean.class)
                        .transform(obj -> obj.setInt("es_credito2", Integer.valueOf(obj.getString("es_credito"))))
                        .removeField("es_credito")
                        .renameField("es_credito2", "es_credito");

                visitSchema.addField("es_credito", boolean.class);
                visitSchema.removeField("latitud_visita");
                visitSchema.removeField("longitud_visita");

                visitSchema.addField("lat_visita", double.class);
                visitSchema.addField("long_visita", double.class);

                RealmObjectSchema visitClasificationsSchema = schema.create("VisitsClasifications")
                        .addField("clasificacion", int.class)
                        .addField("nombre_clasificacion", String.class);

                listSchema.addField("fecha_ultima_compra", String.class);
                visitSchema.addField("clasificacion_visita", int.class);
            }

            // This step does not increment oldVersion, so it runs alone and leads into none of the
            // steps above.
            if (oldVersion == 1) {
                listSchema.addField("orden", int.class);
            }

            // This counter lives in shared preferences, independent of the Realm schema version.
            // Each step moves it past the steps whose changes it made. A store that already holds
            // a step's classes (an install that began with them) skips that step.
            if (spClass.intGetSP("realm_last_version") == 0 && mapSchema == null) {
                // Runs only when the counter is 0 and MapRoutes is absent. It creates MapRoutes,
                // TopArticles and VisitsClasifications, and adds the two classification-related
                // fields.
                RealmObjectSchema mapRoutesSchema = schema.create("MapRoutes")
                        .addField("cliente", int.class)
                        .addField("lista", int.class)
                        .addField("nombre_cliente", String.class)
                        .addField("nombre_comercial", String.class)
                        .addField("latitud", double.class)
                        .addField("longitud", double.class)
                        .addField("orden", int.class)
                        .addField("user_id", int.class);

                RealmObjectSchema topArticlesSchema = schema.create("TopArticles")
                        .addField("clave_articulo", int.class)
                        .addField("clicks", int.class)
                        .addField("es_top", boolean.class)
                        .addField("fecha_registro", String.class)
                        .addField("user_id", int.class);

                RealmObjectSchema visitClasificationsSchema = schema.create("VisitsClasifications")
                        .addField("clasificacion", int.class)
                        .addField("nombre_clasificacion", String.class);

                listSchema.addField("fecha_ultima_compra", String.class);
                visitSchema.addField("clasificacion_visita", int.class);

                // This step already made step 1's changes, so step 1 is skipped.
                spClass.intSetSP("realm_last_version", spClass.intGetSP("realm_last_version") + 2);
            }

            // Runs for a counter of 1 when VisitsClasifications is still missing. It adds the
            // class and the two fields, leaving the counter at 2.
            if (spClass.intGetSP("realm_last_version") == 1 && schema.get("VisitsClasifications") == null) {
                RealmObjectSchema visitClasificationsSchema = schema.create("VisitsClasifications")
                        .addField("clasificacion", int.class)
                        .addField("nombre_clasificacion", String.class);

                listSchema.addField("fecha_ultima_compra", String.class);
                visitSchema.addField("clasificacion_visita", int.class);

                spClass.intSetSP("realm_last_version", spClass.intGetSP("realm_last_version") + 1);
            }


        }catch (Exception ex){
            // The alert is shown before the rethrow, so the user sees the error text before the
            // migration fails.
            baseApp.showAlert("Error", "Ocurrió un error, repórtalo al dpto de Sistemas: " + ex);
            // Thrown on, so Realm keeps the old version instead of a half-migrated schema.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals, under which every RealmMigrations
        // instance is equal.
        return 3;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof RealmMigrations;
    }

}
