/*
 * Gathers the app's screen navigation, order arithmetic, local Realm lookups and the upload of
 * visits and order lines to a remote database through JDBC stored-procedure calls. Every method
 * works through the static context set by the constructor, and most navigation helpers cast it to
 * Activity, so callers must pass an Activity. Local data runs from a visit (VisitClient) to its
 * orders and order lines (DetailOrder), with collections tied to the visit; totals, split strings
 * and credit flags are derived from those records. Uploads must run in order: uploadVisits stores
 * each server visit id in id_db and marks visits sent, and uploadDetails then sends the unsent
 * lines of sent visits only, under that id.
 */
package com.zallalio.visitaspromex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.AboutActivity;
import com.zallalio.visitaspromex.activities.AccountActivity;
import com.zallalio.visitaspromex.activities.ArticlesActivity;
import com.zallalio.visitaspromex.activities.ChangeConnectionActivity;
import com.zallalio.visitaspromex.activities.ClientActivity;
import com.zallalio.visitaspromex.activities.CreditInformationCustomer;
import com.zallalio.visitaspromex.activities.DetailsOrderActivity;
import com.zallalio.visitaspromex.activities.DetailsOrderOthersActivity;
import com.zallalio.visitaspromex.activities.DownloadDataActivity;
import com.zallalio.visitaspromex.activities.ListClientsActivity;
import com.zallalio.visitaspromex.activities.LoginActivity;
import com.zallalio.visitaspromex.activities.MainActivity;
import com.zallalio.visitaspromex.activities.MapsActivity;
import com.zallalio.visitaspromex.activities.MapsRouteActivity;
import com.zallalio.visitaspromex.activities.NotificationsClientActivity;
import com.zallalio.visitaspromex.activities.OrdersOthersActivity;
import com.zallalio.visitaspromex.activities.PaymentMethodActivity;
import com.zallalio.visitaspromex.activities.RestoreDBActivity;
import com.zallalio.visitaspromex.activities.UpdateAppActivity;
import com.zallalio.visitaspromex.activities.VisitsActivity;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Collection;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.DetailOrderOther;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.TopArticle;
import com.zallalio.visitaspromex.models.VisitClient;
import com.zallalio.visitaspromex.models.VisitsClasification;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Each instance is built with a caller's context instead of being started by the system. Because
 * that context is kept in a static field, the most recent constructor call decides which screen
 * every instance launches from.
 */
public class FunctionsApp extends Application {

    /**
     * Shared by every instance; a later construction replaces it for all earlier instances too.
     * Navigation methods start activities from it, and several of them cast it to Activity and
     * finish it.
     */
    private static Context context;
    /**
     * Reassigned by many methods with Realm.getDefaultInstance(). getIsCredit and getIsCredit2
     * query this field without opening it themselves, so they rely on getIsVisitFinished having
     * set it just before.
     */
    private Realm realm;
    /**
     * Written inside the transaction lambdas of getNextIdVist and getNextIdOrder and read after
     * the transaction returns, so the lambdas can hand back a value they cannot return directly.
     */
    int nextID;

    /**
     * Stores the given context statically; an Activity is needed for any helper that casts it,
     * otherwise those helpers throw ClassCastException.
     */
    public FunctionsApp(Context context) {
        FunctionsApp.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Opens the login screen and finishes the current Activity, so pressing back does not return
     * to the screen that called it.
     */
    public void goLoginActivity() {
        Intent iLoginActivity = new Intent(context, LoginActivity.class);
        context.startActivity(iLoginActivity);
        ((Activity) context).finish();
    }

    /**
     * Opens the main screen and finishes the caller, leaving the main screen on top of the back
     * stack.
     */
    public void goMainActivity() {
        Intent iMainActivity = new Intent(context, MainActivity.class);
        context.startActivity(iMainActivity);
        ((Activity) context).finish();
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) removes both the
     * enter and exit animations, so the switch looks instantaneous; the caller is then finished.
     */
    public void goChangeConnection() {
        Intent iChangeConnectionActivity = new Intent(context, ChangeConnectionActivity.class);
        iChangeConnectionActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iChangeConnectionActivity);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    /**
     * Same no-animation switch as goChangeConnection, and the caller is finished so back does not
     * reopen it.
     */
    public void goAboutActivity() {
        Intent iAboutActivity = new Intent(context, AboutActivity.class);
        iAboutActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iAboutActivity);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    /**
     * Passes the list number under the extra key "nList", which the receiving screen reads back
     * with that same key.
     */
    public void goListClientsActivity(int list) {
        Intent iListClientsActivity = new Intent(context, ListClientsActivity.class);
        iListClientsActivity.putExtra("nList", list);
        context.startActivity(iListClientsActivity);
        // Only this helper checks the context type before casting, so it also works from a
        // non-Activity context; in that case the slide-up animation is simply skipped.
        if (context instanceof Activity) ((Activity) (context)).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Passes the client number as "nClient"; the caller is kept in the back stack.
     */
    public void goClientActivity(int client) {
        Intent iClientActivity = new Intent(context, ClientActivity.class);
        iClientActivity.putExtra("nClient", client);
        context.startActivity(iClientActivity);
    }

    /**
     * Sends the same "nClient" extra as goClientActivity so the map screen can locate that client.
     */
    public void goMapsActivity(int client) {
        Intent iMapsActivity = new Intent(context, MapsActivity.class);
        iMapsActivity.putExtra("nClient", client);
        context.startActivity(iMapsActivity);
    }

    /**
     * Passes the list number as "nList" so the route map can load the clients of that list.
     */
    public void goMapsRouteActivity(int list) {
        Intent iMapsRouteActivity = new Intent(context, MapsRouteActivity.class);
        iMapsRouteActivity.putExtra("nList", list);
        context.startActivity(iMapsRouteActivity);
    }

    public void goDownloadDataActivity() {
        Intent iDownloadDataActivity = new Intent(context, DownloadDataActivity.class);
        context.startActivity(iDownloadDataActivity);
    }

    /**
     * Opens the article screen without animation but keeps the caller alive, unlike the helpers
     * that also finish.
     */
    public void goArticlesActivity() {
        Intent iArticlesActivity = new Intent(context, ArticlesActivity.class);
        iArticlesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iArticlesActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Both ids are needed because order lines are keyed by visit and order together, the same pair
     * that getTotal and countDetailsOrderVisit filter on.
     */
    public void goDetailsOrderActivity(int nVisit, int nOrder) {
        Intent iDetailsOrderActivity = new Intent(context, DetailsOrderActivity.class);
        iDetailsOrderActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iDetailsOrderActivity.putExtra("nOrder", nOrder);
        iDetailsOrderActivity.putExtra("nVisit", nVisit);
        context.startActivity(iDetailsOrderActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Opens the payment method screen with no animation; the caller stays in the back stack.
     */
    public void goPaymentMethodActivity() {
        Intent iPaymentMethodActivity = new Intent(context, PaymentMethodActivity.class);
        iPaymentMethodActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iPaymentMethodActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Plain launch with no extras, flags or finish.
     */
    public void goRestoreDBActivity() {
        Intent iRestoreDBActivity = new Intent(context, RestoreDBActivity.class);
        context.startActivity(iRestoreDBActivity);
    }

    /**
     * Plain launch with no extras, flags or finish.
     */
    public void goAccountActivity() {
        Intent iAccountActivity = new Intent(context, AccountActivity.class);
        context.startActivity(iAccountActivity);
    }

    /**
     * Opens the visits screen with no animation, keeping the caller.
     */
    public void goVisitsActivity() {
        Intent iVisitsActivity = new Intent(context, VisitsActivity.class);
        iVisitsActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iVisitsActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Passes only the client number; the receiving screen lists orders of that client from the
     * other-orders data.
     */
    public void goOrdersOthersActivity(int nClient) {
        Intent iOrdersOthersActivity = new Intent(context, OrdersOthersActivity.class);
        iOrdersOthersActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iOrdersOthersActivity.putExtra("nClient", nClient);
        context.startActivity(iOrdersOthersActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Opens order details for DetailOrderOther records, which getTotalOrderOthers keys by order
     * only, with no visit id.
     */
    public void goDetailsOrderOthersActivity(int nOrder) {
        Intent iDetailsOrderActivity = new Intent(context, DetailsOrderOthersActivity.class);
        iDetailsOrderActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iDetailsOrderActivity.putExtra("nOrder", nOrder);
        context.startActivity(iDetailsOrderActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Finishes the caller after opening the update screen, so the user cannot go back to the
     * screen that required the update.
     */
    public void goUpdateAppActivity() {
        Intent iUpdateAppActivity = new Intent(context, UpdateAppActivity.class);
        context.startActivity(iUpdateAppActivity);
        ((Activity) context).finish();
    }

    /**
     * Plain launch; the screen receives no client extra here.
     */
    public void goCreditInformationCustomer() {
        Intent iCreditInformationCustomer = new Intent(context, CreditInformationCustomer.class);
        context.startActivity(iCreditInformationCustomer);
    }

    /**
     * Plain launch with no extras.
     */
    public void goNotificationsClientActivity() {
        Intent iNotificationsClientActivity = new Intent(context, NotificationsClientActivity.class);
        context.startActivity(iNotificationsClientActivity);
    }

    /**
     * Reopens the client screen for the client saved in shared preferences when the "inVisit" flag
     * is set; when it is false nothing happens.
     */
    public void inVisitVerify() {
        SPClass spClass = new SPClass(context);
        int nClient = spClass.intGetSP("nClient");
        boolean inVisit = spClass.boolGetSP("inVisit");
        if (inVisit) {
            goClientActivity(nClient);
        }
    }

    /**
     * Returns the stored "inVisit" flag as is; true means a visit is still open.
     */
    public boolean returnInSession() {
        SPClass spClass = new SPClass(context);
        boolean inVisit = spClass.boolGetSP("inVisit");
        if (inVisit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sums one figure over the order lines that match both the visit and the order. With no
     * matching lines every case returns 0.0, and an unknown operation name also returns 0.0. Any
     * exception, such as a line whose article cannot be found in the totalKgs case, shows an alert
     * and returns 0.0.
     */
    public double getTotal(int visit, int order, String operation) {
        BaseApp baseApp = new BaseApp(context);
        realm = Realm.getDefaultInstance();
        double totalImport = 0, totalKgs = 0, totalIVA = 0, totalIEPS = 0, subTotal = 0;

        try {
            double lnImport = 0;
            double lnKgs = 0;
            double lnIVA = 0;
            double lnIEPS = 0;

            // Lines are matched on visit and order together, so the same order number under
            // another visit is not counted.
            RealmResults<DetailOrder> detailsResult = realm.where(DetailOrder.class)
                    .equalTo("visita", visit)
                    .equalTo("pedido", order)
                    .findAll();

            int countDetails = detailsResult.size();

            switch (operation) {
                case "totalImport":
                    for (int i = 0; i < countDetails; i++) {
                        lnImport = detailsResult.get(i).getImporte();
                        totalImport += lnImport;
                    }
                    return totalImport;

                // The subtotal is the amount before taxes: the import already includes IVA and
                // IEPS. For example, lines with import 116, IVA 16 and IEPS 0 give 116 - 16 - 0 =
                // 100.
                case "subTotal":
                    for(int i = 0; i < countDetails; i++){
                        lnImport = detailsResult.get(i).getImporte();
                        totalImport += lnImport;
                    }

                    for(int i = 0; i < countDetails; i++){
                        lnIVA = detailsResult.get(i).getIVA();
                        totalIVA += lnIVA;
                    }

                    for(int i = 0; i < countDetails; i++){
                        lnIEPS = detailsResult.get(i).getIEPS();
                        totalIEPS += lnIEPS;
                    }

                    subTotal = totalImport - totalIVA - totalIEPS;
                    return subTotal;

                case "totalIVA":
                    for (int i = 0; i < countDetails; i++) {
                        lnIVA = detailsResult.get(i).getIVA();
                        totalIVA += lnIVA;
                    }
                    return totalIVA;

                case "totalIEPS":
                    for (int i = 0; i < countDetails; i++) {
                        lnIEPS = detailsResult.get(i).getIEPS();
                        totalIEPS += lnIEPS;
                    }
                    return totalIEPS;

                // Weight is not stored on the line, so each line looks up its Article by
                // clave_articulo and multiplies peso_kgs by the quantity; 2 units of a 1.5 kg
                // article add 3.0.
                case "totalKgs":
                    for (int i = 0; i < countDetails; i++) {
                        Article articleResult = realm.where(Article.class)
                                .equalTo("clave_articulo", detailsResult.get(i).getClave_articulo())
                                .findFirst();

                        // If the article is missing, findFirst returns null and this call throws,
                        // sending control to the catch block, which returns 0.0 for the whole
                        // total.
                        lnKgs = articleResult.getPeso_kgs();
                        totalKgs += (lnKgs * detailsResult.get(i).getCantidad());
                    }
                    return totalKgs;
                default:
                    return 0.0;
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al cargar un Total, reporta el siguiente error al Dpto de Sistemas: " + ex);
        }
        return 0.0;
    }

    /**
     * Same sums as getTotal but over DetailOrderOther lines keyed by order alone, and with no
     * weight case. Empty results and unknown operations give 0.0; errors show an alert and give
     * 0.0.
     */
    public double getTotalOrderOthers(int order, String operation) {
        BaseApp baseApp = new BaseApp(context);
        realm = Realm.getDefaultInstance();
        double totalImport = 0, totalIVA = 0, totalIEPS = 0, subTotal = 0;

        try {
            double lnImport = 0;
            double lnIVA = 0;
            double lnIEPS = 0;

            RealmResults<DetailOrderOther> detailsResult = realm.where(DetailOrderOther.class)
                    .equalTo("pedido", order)
                    .findAll();

            int countDetails = detailsResult.size();

            switch (operation) {
                case "totalImport":
                    for (int i = 0; i < countDetails; i++) {
                        lnImport = detailsResult.get(i).getImporte();
                        totalImport += lnImport;
                    }
                    return totalImport;

                case "subTotal":
                    for(int i = 0; i < countDetails; i++){
                        lnImport = detailsResult.get(i).getImporte();
                        totalImport += lnImport;
                    }

                    for(int i = 0; i < countDetails; i++){
                        lnIVA = detailsResult.get(i).getIVA();
                        totalIVA += lnIVA;
                    }

                    for(int i = 0; i < countDetails; i++){
                        lnIEPS = detailsResult.get(i).getIEPS();
                        totalIEPS += lnIEPS;
                    }

                    // As in getTotal, the subtotal removes both taxes from the import: import 58,
                    // IVA 8, IEPS 0 gives 50.
                    subTotal = totalImport - totalIVA - totalIEPS;
                    return subTotal;

                case "totalIVA":
                    for (int i = 0; i < countDetails; i++) {
                        lnIVA = detailsResult.get(i).getIVA();
                        totalIVA += lnIVA;
                    }
                    return totalIVA;

                case "totalIEPS":
                    for (int i = 0; i < countDetails; i++) {
                        lnIEPS = detailsResult.get(i).getIEPS();
                        totalIEPS += lnIEPS;
                    }
                    return totalIEPS;
                default:
                    return 0.0;
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al cargar un Total, reporta el siguiente error al Dpto de Sistemas: " + ex);
        }

        return 0.0;
    }

    /**
     * Returns one price or rate for a client and article as text. The value comes from the first
     * matching Price row. A zero value, no matching row, a field name outside the four cases, zero
     * ids or an empty field name all end as "0.00".
     */
    public String getDataPrices(int client, int clave_integer, String field) {
        BaseApp baseApp = new BaseApp(context);
        boolean verify = false;
        String data = "";

        try {
            realm = Realm.getDefaultInstance();

            // Zero for either id, or an empty field, skips the lookup and shows a toast; data
            // stays empty and the method returns "0.00".
            if (client != 0 && clave_integer != 0 && !field.isEmpty()) {
                verify = verifyValueArray("prices", field);
                if (verify) {
                    RealmResults<Price> priceResults = realm.where(Price.class)
                            .equalTo("cliente", client)
                            .equalTo("clave_articulo", clave_integer)
                            .sort("clave_articulo", Sort.DESCENDING)
                            .findAll();

                    int countPrices = priceResults.size();

                    if (countPrices > 0) {
                        // The field names are matched exactly, including case, so "tasa_iva" and
                        // "tasa_IEPS" must be passed in those forms.
                        switch (field) {
                            case "precio_credito":
                                // A stored zero becomes "0.00" rather than "0.0", so callers
                                // always see two decimals for zero; non-zero values use
                                // String.valueOf, for example 12.5 stays "12.5".
                                if (priceResults.get(0).getPrecio_credito() != 0) {
                                    data = String.valueOf(priceResults.get(0).getPrecio_credito());
                                } else {
                                    data = "0.00";
                                }
                                break;

                            case "precio_contado":
                                if (priceResults.get(0).getPrecio_contado() != 0) {
                                    data = String.valueOf(priceResults.get(0).getPrecio_contado());
                                } else {
                                    data = "0.00";
                                }
                                break;

                            case "tasa_iva":
                                if (priceResults.get(0).getTasa_IVA() != 0) {
                                    data = String.valueOf(priceResults.get(0).getTasa_IVA());
                                } else {
                                    data = "0.00";
                                }
                                break;

                            case "tasa_IEPS":
                                if (priceResults.get(0).getTasa_IEPS() != 0) {
                                    data = String.valueOf(priceResults.get(0).getTasa_IEPS());
                                } else {
                                    data = "0.00";
                                }
                                break;
                        }

                    } else {
                        data = "";
                    }
                } else {
                    baseApp.showToast("No existe el campo " + field + " en el Array de la tabla de Precios");
                }

            } else {
                baseApp.showToast("Error al traer información, no puede estar vacia la clave del cliente, la clave integer o el campo requerido a buscar");
            }

        } catch (Exception ex) {
            // The Realm instance is closed only on this error path.
            realm.close();
            baseApp.showAlert("Error", "Ocurrió un error al obtener la información de un Artículo, error: " + ex);
        }

        // Any path that leaves data empty, including an unknown field name, turns into "0.00"
        // here.
        if (data == "") {
            return "0.00";
        } else {
            return data;
        }
    }

    public boolean verifyValueArray(String table, String value) {
        return true;
    }

    // GET NEXT ID VISIT
    public int getNextIdVist() {
        // Opens a transaction so the max read and the id calculation happen together, and stores
        // the result in nextID.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm -> {
            // max returns null when there are no visits, which starts numbering at 1; otherwise
            // the highest id plus one, so a highest id of 7 gives 8.
            Number currentIdNum = realm.where(VisitClient.class).max("id");
            if (currentIdNum == null) {
                nextID = 1;
            } else {
                nextID = currentIdNum.intValue() + 1;
            }
        });

        return nextID;
    }

    // GET NEXT ID ORDER
    public int getNextIdOrder() {
        // Same scheme as getNextIdVist but on the "pedido" field of Order; an empty table gives 1.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm -> {
            // With orders 1, 2 and 5 present the next order number is 6; gaps are not reused.
            Number currentIdNum = realm.where(Order.class).max("pedido");
            if (currentIdNum == null) {
                nextID = 1;
            } else {
                nextID = currentIdNum.intValue() + 1;
            }
        });

        return nextID;
    }

    // GET COUNT DETAILS BY VISIT
    public int countDetailsVisit(int visit, int isSent) {
        // Counts the order lines of a visit filtered by their sent state, across all of the
        // visit's orders.
        realm = Realm.getDefaultInstance();
        // isSent = 1 = true
        // isSent = 0 = false
        // isSent = 2 = all
        RealmResults<DetailOrder> listDetailOrders = null;
        // Only 0, 1 and 2 are handled; any other value leaves the list null and size() throws
        // NullPointerException.
        if (isSent == 1) {
            listDetailOrders = realm.where(DetailOrder.class).equalTo("visita", visit).equalTo("enviado", true).findAll();
        } else if (isSent == 0) {
            listDetailOrders = realm.where(DetailOrder.class).equalTo("visita", visit).equalTo("enviado", false).findAll();
        } else if (isSent == 2) {
            listDetailOrders = realm.where(DetailOrder.class).equalTo("visita", visit).findAll();
        }
        return listDetailOrders.size();
    }

    // GET COUNT DETAILS BY ORDER AND VISITS
    public int countDetailsOrderVisit(int visit, int order, int isSent) {
        // Same counting as countDetailsVisit but narrowed to one order of the visit; the same
        // three isSent codes apply, and any other value makes size() throw.
        realm = Realm.getDefaultInstance();
        // isSent = 1 = true
        // isSent = 0 = false
        // isSent = 2 = all
        RealmResults<DetailOrder> listDetailOrders = null;
        if (isSent == 1) {
            listDetailOrders = realm.where(DetailOrder.class).equalTo("visita", visit).equalTo("pedido", order).equalTo("enviado", true).findAll();
        } else if (isSent == 0) {
            listDetailOrders = realm.where(DetailOrder.class).equalTo("visita", visit).equalTo("pedido", order).equalTo("enviado", false).findAll();
        } else if (isSent == 2) {
            listDetailOrders = realm.where(DetailOrder.class).equalTo("visita", visit).equalTo("pedido", order).findAll();
        }
        return listDetailOrders.size();
    }

    // GET IS CREDIT
    public boolean getIsCredit(int visit) {
        // Decides credit for a visit. A finished visit uses its stored es_credito; an open one
        // uses the payment method saved in shared preferences, where "credit" means true,
        // "counted" means false and any other value leaves false.
        SPClass spClass = new SPClass(context);
        boolean isCredit = false;

        // getIsVisitFinished also assigns the realm field that the next query uses, so it must run
        // first. It returns true for an unknown visit, in which case the query finds nothing and
        // the result stays false.
        if (getIsVisitFinished(visit)) {
            RealmResults<VisitClient> visitClientRealmResults = realm.where(VisitClient.class).equalTo("id", visit).sort("id", Sort.DESCENDING).findAll();
            if (visitClientRealmResults.size() > 0) {
                if (visitClientRealmResults.get(0).getEs_credito()) {
                    isCredit = true;
                } else {
                    isCredit = false;
                }
            }

        } else {
            String sPaymentMethod = spClass.strGetSP("sPaymentMethod");

            if (sPaymentMethod.equals("credit")) {
                isCredit = true;
            } else if (sPaymentMethod.equals("counted")) {
                isCredit = false;
            }
        }
        return isCredit;
    }

    /**
     * Same decision as getIsCredit but returned as 1 for credit and 0 otherwise, the form that
     * generateSplitDetails writes into the upload string.
     */
    public int getIsCredit2(int visit) {
        SPClass spClass = new SPClass(context);
        int isCredit = 0;

        // As in getIsCredit, this call sets the realm field used on the next line and treats a
        // missing visit as finished, so an unknown visit gives 0.
        if (getIsVisitFinished(visit)) {
            RealmResults<VisitClient> visitClientRealmResults = realm.where(VisitClient.class).equalTo("id", visit).sort("id", Sort.DESCENDING).findAll();
            if (visitClientRealmResults.size() > 0) {
                if (visitClientRealmResults.get(0).getEs_credito()) {
                    isCredit = 1;
                } else {
                    isCredit = 0;
                }
            }

        } else {
            String sPaymentMethod = spClass.strGetSP("sPaymentMethod");

            if (sPaymentMethod.equals("credit")) {
                isCredit = 1;
            } else if (sPaymentMethod.equals("counted")) {
                isCredit = 0;
            }
        }
        return isCredit;
    }

    /**
     * A visit counts as finished when its end date is set. A visit id with no record also returns
     * true, so callers treat unknown visits like closed ones.
     */
    public boolean getIsVisitFinished(int visit) {
        realm = Realm.getDefaultInstance();
        // Ids are filtered to one value, so the sort does not change which record is taken; get(0)
        // is the matching visit.
        RealmResults<VisitClient> visitClientRealmResults = realm.where(VisitClient.class).equalTo("id", visit).sort("id", Sort.DESCENDING).findAll();
        if (visitClientRealmResults.size() > 0) {
            if (visitClientRealmResults.get(0).getFecha_visita_fin() != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns the visit's sent flag; as in getIsVisitFinished, a visit id with no record returns
     * true.
     */
    public boolean getIsVisitSendedDB(int visit) {
        realm = Realm.getDefaultInstance();
        RealmResults<VisitClient> visitClientRealmResults = realm.where(VisitClient.class).equalTo("id", visit).sort("id", Sort.DESCENDING).findAll();
        if (visitClientRealmResults.size() > 0) {
            if (visitClientRealmResults.get(0).isEnviada()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    // GET NAME CLAISIFICATION BY ID
    public String getNameClasification(int clasification) {
        // Returns the name of a visit classification. It returns an empty string when the id has
        // no record or an error occurs, and "Clasificación inválida" when the stored name is
        // empty.
        BaseApp baseApp = new BaseApp(context);
        String data = "";
        realm = Realm.getDefaultInstance();

        try {

            RealmResults<VisitsClasification> clasificationResult = realm.where(VisitsClasification.class).equalTo("clasificacion", clasification).findAll();
            int countPrices = clasificationResult.size();

            if (countPrices > 0) {
                if (!clasificationResult.get(0).getNombre_clasificacion().isEmpty()) {
                    data = String.valueOf(clasificationResult.get(0).getNombre_clasificacion());
                } else {
                    data = "Clasificación inválida";
                }
            }

        } catch (Exception e) {
            baseApp.showToast("Ocurrió un error al obtener el nombre de la clásificación");
        }

        return data;
    }

    // CLIC TO ARTICLES
    public void clickArticle(int integer) {
        BaseApp baseApp = new BaseApp(context);

        try {
            realm = Realm.getDefaultInstance();
            RealmResults<TopArticle> topArticleResults = realm.where(TopArticle.class).equalTo("clave_articulo", integer).findAll();

            // No existing record means this is the first tap on the article, so a new one is
            // created inside its own transaction.
            if (topArticleResults.size() == 0) {
                realm.beginTransaction();
                int clicks = 1;
                boolean top = false;
                int posicion_top = 0;
                String fecha_clic = baseApp.getCurrentDateFormated();

                TopArticle topArticle = new TopArticle(integer, clicks, top, fecha_clic, posicion_top);
                realm.copyToRealm(topArticle);
                realm.commitTransaction();
                baseApp.showLog("Clic agregado a un nuevo artículo: " + integer);
            } else {
                TopArticle topArticle = topArticleResults.get(0);
                // The object is managed, so the click change must happen inside a transaction;
                // insertOrUpdate then writes it back.
                realm.beginTransaction();
                int totalClicks = topArticle.getClicks();
                topArticle.setClicks(totalClicks + 1);

                realm.insertOrUpdate(topArticle);
                realm.commitTransaction();
                baseApp.showLog("Clic sumado al artículo: " + integer);
            }

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al sumar un clic a un artículo");
            baseApp.showLog("Error al sumar un clic a un artículo: " + ex);
        }
    }

    // CREATE ORDER
    public void createOrder(int nVisit) {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        try(Realm realm = Realm.getDefaultInstance()) {
            // getNextIdOrder runs its own transaction on the realm field, and it must finish
            // before this method starts its transaction on the local instance.
            int nOrder = getNextIdOrder();
            VisitClient VisitClientRealmResult = realm.where(VisitClient.class).equalTo("id", nVisit).findFirst();
            realm.beginTransaction();

            // The order is stamped with the current formatted date through BaseApp.
            Order order = new Order(nOrder, nVisit, baseApp.getCurrentDateFormated());
            realm.copyToRealm(order);
            realm.commitTransaction();

            // The number is saved before navigating so the article screen can read which order it
            // adds lines to.
            spClass.intSetSP("nOrder", nOrder);
            goArticlesActivity();

            // If the visit id has no record this call throws after the order was already
            // committed; the catch only shows a toast.
            baseApp.saveLog("Crear Pedido con el cliente " + VisitClientRealmResult.getCliente());
        } catch (Exception e){
            baseApp.showToast("Ocurrió un error interno.");
        }
    }

    // CREATE SETTLEMENT (COLLECTION)
    public void createCollection(int nVisit) {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        try(Realm realm = Realm.getDefaultInstance()) {
            VisitClient VisitClientRealmResult = realm.where(VisitClient.class).equalTo("id", nVisit).findFirst();
            int cliente = VisitClientRealmResult.getCliente();
            realm.beginTransaction();

            Collection collection = new Collection(nVisit, 0, "0");
            realm.copyToRealm(collection);
            realm.commitTransaction();

            baseApp.saveLog("Crear Recibo de Cobranza de "+cliente);
        } catch (Exception e){
            baseApp.showToast("Ocurrió un error interno.");
        }
    }

    // DELETE ONLY ORDER LOCAL
    public void deleteOrder(int nOrder) {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        try (Realm realm = Realm.getDefaultInstance()){
            Order orderResult = realm.where(Order.class).equalTo("pedido", nOrder).findFirst();
            int visit = orderResult.getVisita();

            VisitClient visitClientRealmResult = realm.where(VisitClient.class).equalTo("id", visit).findFirst();
            int cliente = visitClientRealmResult.getCliente();

            // Deleting the order and its lines in one transaction means either both are removed or
            // neither is.
            realm.beginTransaction();
            Order deleteOrder = realm.where(Order.class).equalTo("pedido", nOrder).findFirst();
            deleteOrder.deleteFromRealm();

            // Lines are matched by order number alone, with no visit filter.
            RealmResults<DetailOrder> detailOrders = realm.where(DetailOrder.class).equalTo("pedido", nOrder).findAll();
            detailOrders.deleteAllFromRealm();
            realm.commitTransaction();

            baseApp.showToast("Pedido eliminado con éxito.");
            baseApp.saveLog("Eliminación de Pedido Local con el cliente "+cliente);
        } catch (Exception ex){
            baseApp.showToast("Ocurrió un error interno.");
            ex.printStackTrace();
        }
    }

    /**
     * Checks the cash-invoice limit of an order. Only clients flagged factura_pago_efectivo are
     * limited; for them an import total above 2000 fails. A total of 2000.00 passes, and 2000.01
     * fails.
     */
    public boolean orderTotalOk(int nOrder){
        BaseApp baseApp = new BaseApp(context);

        try (Realm realm = Realm.getDefaultInstance()) {
            Order orderResult = realm.where(Order.class).equalTo("pedido", nOrder).findFirst();
            // The chain runs from order to visit to client; a missing record at any step throws,
            // and the catch returns false, so lookup errors also block the order.
            VisitClient visitClientRealmResult = realm.where(VisitClient.class).equalTo("id", orderResult.getVisita()).findFirst();
            Client clientRealmResult = realm.where(Client.class).equalTo("cliente", visitClientRealmResult.getCliente()).findFirst();

            if(clientRealmResult.isFactura_pago_efectivo()){
                // getTotal sums the import of the lines matching this visit and order and returns
                // 0.0 on its own errors, which would pass the check.
                double total = getTotal(visitClientRealmResult.getId(), orderResult.getPedido(), "totalImport");
                if(total > 2000){
                    return false;
                }else{
                    return true;
                }
            }else{
                return true;
            }
        } catch (Exception ex){
            baseApp.showToast("Ocurrió un error interno.");
            baseApp.showLog("Error: "+ex);
            return false;
        }
    }

    /**
     * A visit can close only when every one of its orders passes orderTotalOk. A visit with no
     * orders returns true, and an error returns whatever was decided before it.
     */
    public boolean canFinishVisit(int nVisit){
        BaseApp baseApp = new BaseApp(context);
        boolean ok = true;

        try (Realm realm = Realm.getDefaultInstance()){
            RealmResults<Order> orderRealmResults = realm.where(Order.class).equalTo("visita", nVisit).findAll();
            // Stops at the first order over the limit, since one failing order is enough to block
            // closing.
            for (Order pedido : orderRealmResults) {
                if(!orderTotalOk(pedido.getPedido())){
                    ok = false;
                    break;
                }
            }

            return ok;
        } catch (Exception ex){
            baseApp.showToast("Ocurrió un error interno.");
            baseApp.showLog("Error: "+ex);
            return ok;
        }
    }

    // SAVE INFO VISIT
    public String uploadVisits() {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        boolean success = false;
        String messagesSync = "";
        // The user id is read once from shared preferences and sent with every visit.
        int nUser = spClass.intGetSP("user");

        baseApp.showLog("Comenzando a sincronizar las Visitas...");

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<VisitClient> visitResults = realm.where(VisitClient.class).equalTo("enviada", false).findAll();
            int countVisits = visitResults.size();

            if (countVisits > 0) {
                for (VisitClient visit : visitResults) {
                    // A new statement is prepared for each visit; a null result from BaseApp is
                    // logged and that visit is skipped.
                    PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Registra_Visita_Android_2021 ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
                    if (loComando != null) {
                        try {
                            loComando.setInt(1, nUser);
                            loComando.setInt(2, visit.getCliente());
                            loComando.setInt(3, visit.getLista());
                            loComando.setInt(4, visit.getClasificacion_visita());
                            loComando.setInt(5, visit.getDomicilio());
                            loComando.setDouble(6, visit.getLat_visita());
                            loComando.setDouble(7, visit.getLong_visita());
                            loComando.setString(8, visit.getFecha_visita_inicio());
                            loComando.setString(9, visit.getFecha_visita_fin());
                            // The collections of the visit travel as one string built by
                            // generateSplitCollection, empty when the visit has none.
                            loComando.setString(10, generateSplitCollection(visit.getId()));
                            loComando.setString(11, visit.getComentarios());

                            ResultSet Datos = loComando.executeQuery();
                            while (Datos.next()) {
                                // success turns true as soon as any row comes back, even one whose
                                // visit id is 0, and stays true for the following visits.
                                success = true;
                                // A non-zero "visita" is the server's id for the visit. It is kept
                                // in id_db because uploadDetails sends lines under that id, and
                                // fecha_enviada is set so the marking step below can find this
                                // visit.
                                if (Datos.getInt("visita") != 0) {
                                    realm.beginTransaction();
                                    visit.setId_db(Datos.getInt("visita"));
                                    visit.setFecha_enviada(baseApp.getCurrentDateFormated());

                                    realm.insertOrUpdate(visit);
                                    realm.commitTransaction();
                                    baseApp.showLog("Visita con Id local " + visit.getId() + ", y ahora con ID en la DB : " + Datos.getInt("visita") + ", guardada en la Base de Datos");
                                    messagesSync += "\n\nVisita con Id local " + visit.getId() + ", y ahora con ID en la DB : " + Datos.getInt("visita") + ", guardada en la Base de Datos";
                                } else {
                                    baseApp.showLog("Ocurrió un error al guardar la visita: " + visit.getId());
                                    messagesSync += "\n\nOcurrió un error al guardar la visita: " + visit.getId();
                                }

                            }
                        } catch (Exception ex) {
                            baseApp.showLog("Error en SP Registra_Visita_Android_2021, reporta el siguiente error al departamento de Sistemas: " + ex);
                            messagesSync += "\n\nError en SP Registra_Visita_Android_2020, reporta el siguiente error al departamento de Sistemas: " + ex;
                        }
                    } else {
                        baseApp.showLog("Error al Crear SP Registra_Visita_Android_2021");
                        messagesSync += "\n\n Error al Crear SP Registra_Visita_Android_2021";
                    }
                }
                if (!success) {
                    baseApp.showLog("Error al guardar una Visita en el servidor.");
                    messagesSync += "\n\nError al guardar una Visita en el servidor.";
                } else {
                    baseApp.showLog("Las visitas han sido guardadas en el Sistema");
                    messagesSync += "\n\nLas visitas han sido guardadas en el Sistema";

                    // Visits are marked enviada by their non-empty fecha_enviada, so only visits
                    // that got a server id are marked, even if some others in the same run failed.
                    RealmResults<VisitClient> visitClientRealmResult = realm.where(VisitClient.class).isNotEmpty("fecha_enviada").findAll();
                    for ( VisitClient visitSync: visitClientRealmResult) {
                        realm.beginTransaction();
                        visitSync.setEnviada(true);
                        realm.insertOrUpdate(visitSync);
                        realm.commitTransaction();
                        baseApp.showLog("Visita con ID Local: " + visitSync.getId() + ", e ID en DB: " + visitSync.getId_db() + " marcada como enviada");
                        messagesSync += "\n\nVisita con ID Local: " + visitSync.getId() + ", e ID en DB: " + visitSync.getId_db() + " marcada como enviada";
                    }
                }
            } else {
                baseApp.showLog("No hay visitas que sincronizar");
                messagesSync += "\n\nNo hay visitas que sincronizar";
            }

            baseApp.showLog("Fin de la sincronización de Visitas");
        }

        return messagesSync;
    }

    // SAVE INFO DETAILS ORDERS
    public String uploadDetails() {
        BaseApp baseApp = new BaseApp(context);
        boolean success = false;
        String messagesSync = "";
        baseApp.showLog("Comenzando a sincronizar los Detalles...");

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<VisitClient> visitClientResults = realm.where(VisitClient.class).equalTo("enviada", true).findAll();

            int countVisits = visitClientResults.size();

            if (countVisits > 0) {

                for (VisitClient visit : visitClientResults) {
                    RealmResults<Order> orderRealmResults = realm.where(Order.class).equalTo("visita", visit.getId()).findAll();
                    for (Order order : orderRealmResults) {
                        baseApp.showLog("Visita: " + visit.getId());
                        baseApp.showLog("Pedido: " + order.getPedido());
                        // This count covers unsent lines across all orders of the visit, while the
                        // check below counts only the current order.
                        baseApp.showLog("Detalles: " + countDetailsVisit(visit.getId(), 0));

                        if (countDetailsOrderVisit(visit.getId(), order.getPedido(), 0) > 0) {
                            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Guarda_Pedido_Android_2020 ?, ?, ?, ?");
                            if (loComando != null) {
                                try {
                                    // The server id of the visit is sent, not the local id, so the
                                    // server can join the lines to the visit it already stored.
                                    loComando.setInt(1, visit.getId_db()); // id_db de la visita
                                    loComando.setInt(2, visit.getLista()); // Lista donde se hizo el pedido
                                    loComando.setInt(3, visit.getDomicilio()); // Domicilio donde se hizo el pedido
                                    // The lines of this order that are not yet sent are packed
                                    // into one string by generateSplitDetails.
                                    loComando.setString(4, generateSplitDetails(visit.getId(), order.getPedido()));

                                    ResultSet Datos = loComando.executeQuery();
                                    while (Datos.next()) {
                                        success = true;
                                        // A non-zero "pedido" means the server stored the order.
                                        // Each unsent line of this visit and order then gets a
                                        // sent date, which is the mark the loop below uses to set
                                        // enviado.
                                        if (Datos.getInt("pedido") != 0) {
                                            realm.beginTransaction();
                                            for (DetailOrder sent : realm.where(DetailOrder.class).equalTo("visita", visit.getId()).equalTo("pedido", order.getPedido()).equalTo("enviado", false).findAll()) sent.setFecha_enviado(baseApp.getCurrentDateFormated());
                                            realm.commitTransaction();
                                            baseApp.showLog("Detalles de la visita con ID en DB: " + visit.getId_db() + " enviados al Servidor");
                                            messagesSync += "\n\nDetalles de la visita con ID en DB: " + visit.getId_db() + " enviados al Servidor";
                                        } else {
                                            baseApp.showLog("No se pudieron guardar los detalles de la visita con ID en DB: " + visit.getId_db() + " enviados al Servidor");
                                            messagesSync += "\n\nNo se pudieron guardar los detalles de la visita con ID en DB: " + visit.getId_db() + " enviados al Servidor";
                                        }
                                    }
                                } catch (Exception ex) {
                                    baseApp.showLog("No se pudieron guardar los detalles de la visita con ID en DB: " + visit.getId_db() + " enviados al Servidor, error marcado: " + ex);
                                    messagesSync += "\n\nNo se pudieron guardar los detalles de la visita con ID en DB: " + visit.getId_db() + " enviados al Servidor, error marcado: " + ex;
                                }
                            } else {
                                baseApp.showLog("Error al Crear SP Guarda_Pedido_Android_2020");
                                messagesSync += "\n\nError al Crear SP Guarda_Pedido_Android_2020";
                            }

                            // success is declared outside both loops, so once any order returns a
                            // row it stays true for later orders. Only lines that received a sent
                            // date are marked enviado below.
                            if (!success) {
                                baseApp.showLog("Error al guardar los detalles de un Pedido en el servidor.");
                                messagesSync += "\n\nError al guardar los detalles de un Pedido en el servidor.";
                            } else {
                                baseApp.showLog("Los detalles han sido guardadas en el Sistema");
                                messagesSync += "\n\nLos detalles han sido guardadas en el Sistema";
                                // Lines with a sent date are marked enviado, which keeps them out
                                // of later uploads because generateSplitDetails and the count
                                // filter on enviado false.
                                RealmResults<DetailOrder> detailOrderRealmResult = realm.where(DetailOrder.class).equalTo("visita", visit.getId())
                                        .equalTo("pedido", order.getPedido()).isNotEmpty("fecha_enviado").findAll();
                                for (DetailOrder detailSync : detailOrderRealmResult) {
                                    realm.beginTransaction();
                                    detailSync.setEnviado(true);
                                    realm.insertOrUpdate(detailSync);
                                    realm.commitTransaction();
                                    baseApp.showLog("Detalles de la visita con ID en DB: " + visit.getId_db() + " marcados como enviados");
                                    messagesSync += "\n\nDetalles de la visita con ID en DB: " + visit.getId_db() + " marcados como enviados";
                                }
                            }
                        }
                    }
                }

            } else {
                baseApp.showLog("No hay detalles de pedidos que sincronizar");
                messagesSync += "\n\nNo hay detalles de pedidos que sincronizar";
            }

            baseApp.showLog("Fin de la sincronización de detalles");
        }

        return messagesSync;
    }

    // GENERATE SPLIT FOR THE ORDERS DETAILS
    public String generateSplitDetails(int visit, int order) {
        String stringSplit = "";

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<DetailOrder> detailsOrderResults = realm.where(DetailOrder.class)
                    .equalTo("visita", visit)
                    .equalTo("pedido", order)
                    .equalTo("enviado", false)
                    .findAll();
            int countDetails = detailsOrderResults.size();

            for (int i = 0; i < countDetails; i++) {
                stringSplit += detailsOrderResults.get(i).getClave_articulo() + "|";
                stringSplit += detailsOrderResults.get(i).getCantidad() + "|";
                stringSplit += detailsOrderResults.get(i).getPrecio() + "|";
                // The credit flag belongs to the visit, not the line, so every segment gets the
                // same value, 1 for credit and 0 otherwise.
                stringSplit += getIsCredit2(visit) + "Ç";
            }
        }

        return stringSplit;
    }

    /**
     * Packs the collection records of a visit as numero_recibo|total_cobranza, each ending in "Ç".
     * A visit with one collection created by createCollection gives "0|0Ç"; a visit without
     * collections gives an empty string.
     */
    public String generateSplitCollection(int visit) {
        String stringSplit = "";

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Collection> detailsOrderResults = realm.where(Collection.class)
                    .equalTo("visita", visit)
                    .findAll();
            int countDetails = detailsOrderResults.size();

            for (int i = 0; i < countDetails; i++) {
                stringSplit += detailsOrderResults.get(i).getNumero_recibo() + "|";
                stringSplit += detailsOrderResults.get(i).getTotal_cobranza() + "Ç";
            }
        }

        return stringSplit;
    }

    /**
     * Refreshes a client's credit data on the device from the server. The first result set gives
     * the credit limit, current balance and credit flag; the second gives the credit evaluation
     * text. Both are written to every local Client record with that number.
     */
    public void refreshDataClient(int nClient) {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        realm = Realm.getDefaultInstance();

        String messagesSync = "";
        int nResult = 0;

        try {
            // A failure in preparing the call, including an error from the BaseApp helper, reaches
            // the outer catch and only shows a toast.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Cliente_Android ?");

            if (loComando != null) {
                try {
                    loComando.setInt(1, nClient);

                    boolean isResultSet = loComando.execute(); //true is rowSet, false UpdateCount
                    // nResult counts every result, update counts included. An extra row count
                    // ahead of the data sets would shift which set is read as credit data and which
                    // as evaluation.
                    while (true) {
                        if (isResultSet) {
                            if (nResult == 0) {
                                // DATOS DE CRÉDITO DEL CLIENTE
                                ResultSet Data = loComando.getResultSet();
                                baseApp.showLog("Descargando Clientes de Listas...");

                                while (Data.next()) {
                                    // The local clients are looked up again for each server row,
                                    // and each update has its own transaction.
                                    RealmResults<Client> clientRealmResult = realm.where(Client.class).equalTo("cliente", nClient).findAll();
                                    for (Client client : clientRealmResult) {
                                        if (client != null) {
                                            realm.beginTransaction();
                                            client.setLimite_credito(Data.getDouble("limite_credito"));
                                            client.setSaldo_actual(Data.getDouble("saldo_actual"));
                                            client.setTiene_credito(Data.getBoolean("tiene_credito"));

                                            realm.commitTransaction();
                                        }
                                    }
                                }
                                Data.close();
                            }
                            if (nResult == 1) {
                                // EVALUACIÓN DE CRÉDITO
                                ResultSet Data = loComando.getResultSet();
                                baseApp.showLog("Descargando Clientes de Listas...");

                                while (Data.next()) {
                                    RealmResults<Client> clientRealmResult = realm.where(Client.class).equalTo("cliente", nClient).findAll();
                                    for (Client client : clientRealmResult) {
                                        if (client != null) {
                                            realm.beginTransaction();
                                            client.setEvaluacion_credito(Data.getString("Motivos"));

                                            realm.commitTransaction();
                                        }
                                    }
                                }
                                Data.close();
                            }
                        } else {
                            // With no result set, an update count of -1 means the procedure has no
                            // more results, which ends the loop; any other count is only logged.
                            if (loComando.getUpdateCount() == -1) {
                                break;
                            }
                            baseApp.showLog("Result {} is just a count: {}" + nResult + ", " + loComando.getUpdateCount());
                        }
                        nResult++;
                        // getMoreResults moves to the next result and closes the current
                        // ResultSet, so each set must be fully read before this line.
                        isResultSet = loComando.getMoreResults();
                    }
                } catch (Exception ex) {
                    // Cancels a transaction that an exception left open, so the realm field can be
                    // used again by later calls.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    baseApp.showLog("Error en SP Consulta_Datos_Android, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                    messagesSync += "\n\n Error en SP Consulta_Datos_Andro id, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso";
                }
            } else {
                baseApp.showLog("Error al Crear SP Consulta_Cliente_Android");
                messagesSync += "\n\n Error al Crear SP Consulta_Cliente_Android";
            }

        } catch (Exception ex){
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Tells whether the client's most recent visit started today. The newest visit is taken by the
     * highest local id. No visits, or a visit with no start date, give false, and so does any
     * error while parsing the date.
     */
    public boolean visitToday(int nClient) {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        realm = Realm.getDefaultInstance();

        try {
            VisitClient visitClientResult = realm.where(VisitClient.class).equalTo("cliente", nClient).sort("id", Sort.DESCENDING).findFirst();
            if (visitClientResult == null) {
                return false;
            } else {
                if (visitClientResult.getFecha_visita_inicio() != null) {
                    Date FFV = baseApp.convertDate(visitClientResult.getFecha_visita_inicio());
                    // DateUtils.isToday compares against the device's current date in its default
                    // time zone, so a visit started yesterday at 23:59 returns false.
                    return DateUtils.isToday(FFV.getTime());
                }else{
                    return false;
                }
            }
        } catch ( Exception ex) {
            baseApp.showLog("Error: " + ex);
            ex.printStackTrace();
        }
        return false;
    }

}
