/*
 * Shows the current client's notifications stored in Realm as a one-column list and marks a
 * notification as seen. Marking runs a background task that first reports the type and id to the
 * server and then, only if no error was recorded, sets the local record's seen flag and rebuilds
 * the list. The client number comes from shared preferences under "nClient". The Realm instance
 * opened in onCreate serves both the list query and the post-request update, and the outer errors
 * field carries the request's outcome from the background step to the UI step.
 */
package com.zallalio.visitaspromex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.adapters.AdapterNotificationsClient;
import com.zallalio.visitaspromex.api.API2Client;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.NotificationClient;
import com.zallalio.visitaspromex.models.WResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationsClientActivity extends AppCompatActivity {
    ImageView imgBack;
    RecyclerView recyclerViewNotifications;
    Realm realm;
    RealmResults<NotificationClient> listNotificationsClient;

    /**
     * These helpers are built with the activity as context when the instance is created, before
     * onCreate runs; onPostExecute later replaces baseApp and functionsApp with new ones built on
     * the task's context.
     */
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * Shared with the task: reset in onPreExecute, written in doInBackground, read in
     * onPostExecute. An empty string means the request succeeded.
     */
    String errors = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_client);
        this.getSupportActionBar().hide();

        // Order matters here: the Realm configuration is set up and Realm initialised before the
        // default instance is requested.
        baseApp.setUpRealmConfig();
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        imgBack = findViewById(R.id.imgBack);

        recyclerViewNotifications = findViewById(R.id.recyclerViewNotifications);
        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerViewNotifications.setLayoutManager(mGridLayoutManagerDetails);
        recyclerViewNotifications.setItemAnimator(new DefaultItemAnimator());

        imgBack.setOnClickListener(v -> finish());

        // Runs after the RecyclerView has its layout manager, so the adapter set inside it can lay
        // out rows at once.
        getNotificationsClient();

        this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void getNotificationsClient () {
        // Filters on the "cliente" field against the stored client number; the results object is
        // passed to the adapter as it is, without copying.
        listNotificationsClient = realm.where(NotificationClient.class).equalTo("cliente", SPClass.intGetSP("nClient")).findAll();
        AdapterNotificationsClient adapterNotificationsClient = new AdapterNotificationsClient(this, listNotificationsClient);
        recyclerViewNotifications.setItemAnimator(new DefaultItemAnimator());
        recyclerViewNotifications.setAdapter(adapterNotificationsClient);
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once.
     */
    public void seendNotificationClientMethod (String type, int id) {
        seenNotificationClient seenNotification = new seenNotificationClient(this,type,id);
        seenNotification.execute();
    }

    // Reports the notification as seen to the server, then marks it locally
    private class seenNotificationClient extends AsyncTask<Void, String, Void> {
        private Context mContext;
        private ProgressDialog dialog;

        private String cType;
        private int nId;

        /**
         * The progress dialog is created from the context passed in, here the activity.
         */
        public seenNotificationClient (Context context, String type, int id) {
            this.mContext = context;
            this.cType = type;
            this.nId = id;
            dialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute () {
            // Clears any earlier failure so that it does not stop this request's result from being
            // applied.
            errors = "";
            this.dialog.setTitle("");
            this.dialog.setMessage("Espera unos momentos...");
            // Not cancelable, so the user cannot dismiss the dialog while the request is running.
            this.dialog.setCancelable(false);
            this.dialog.setIndeterminate(false);
            this.dialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                Call<WResponse> call = API2Client.getInstance().getApi().seenNotificationClient(
                        cType,
                        nId
                );
                // The call is made synchronously, which is allowed because doInBackground runs off
                // the main thread.
                Response<WResponse> response = call.execute();
                WResponse res = response.body();
                baseApp.showLog(response.message());
                // A missing body, which Retrofit returns for an unsuccessful HTTP response, sets
                // errors; a status that does not match is only logged and leaves errors empty, so
                // the local record is still marked.
                if (res != null) {
                    if (!res.getStatus().equals("status")) {
                        baseApp.showLog(res.getMessage());
                    }
                } else {
                    errors = "Ocurrió un error";
                    baseApp.showLog("Ocurrió un error.");
                }

            } catch (Exception ex) {
                // Any exception, including network failures, is stored with its text so that
                // onPostExecute shows it in a snackbar.
                errors = "Ocurrió un error interno: " + ex;
                baseApp.showLog("Error: " + ex);
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate (String... s) {}

        @Override
        protected void onPostExecute (Void result) {

            baseApp = new BaseApp(mContext);
            functionsApp = new FunctionsApp(mContext);

            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            // The local seen flag changes only when the server step recorded no error.
            if (errors.isEmpty()) {

                realm.beginTransaction();
                    // The record is looked up by the same type and id pair that was sent to the
                    // server.
                    NotificationClient notificationClient = realm.where(NotificationClient.class).equalTo("tipo", this.cType).equalTo("id", this.nId).findFirst();
                    notificationClient.setVisto(true);
                realm.commitTransaction();

                baseApp.showToast("Notificación marcada como vista.");
                // Runs the query again and sets a fresh adapter so the list reflects the changed
                // flag.
                getNotificationsClient();
            } else {
                baseApp.showSnackBar(errors);
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // Adds a log entry with the client number each time the screen comes to the foreground.
        baseApp.saveLog("Notificaciones del Cliente " + SPClass.intGetSP("nClient"));
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish(); the back image also goes through
        // this method.
        this.overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
    }
}
