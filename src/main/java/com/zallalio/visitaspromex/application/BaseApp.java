package com.zallalio.visitaspromex.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.LoginActivity;
import com.zallalio.visitaspromex.api.RetrofitClient;
import com.zallalio.visitaspromex.models.Article;
import com.zallalio.visitaspromex.models.Client;
import com.zallalio.visitaspromex.models.Collection;
import com.zallalio.visitaspromex.models.DetailOrder;
import com.zallalio.visitaspromex.models.DetailOrderOther;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.LogModal;
import com.zallalio.visitaspromex.models.MapRoute;
import com.zallalio.visitaspromex.models.NotificationClient;
import com.zallalio.visitaspromex.models.Order;
import com.zallalio.visitaspromex.models.OrderOther;
import com.zallalio.visitaspromex.models.Personal;
import com.zallalio.visitaspromex.models.Price;
import com.zallalio.visitaspromex.models.SubLine;
import com.zallalio.visitaspromex.models.TopArticle;
import com.zallalio.visitaspromex.models.VisitClient;
import com.zallalio.visitaspromex.models.VisitsClasification;
import com.zallalio.visitaspromex.models.WResponse;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared helpers built around a caller-supplied Context: messages, dates and numbers as text, the
 * local database (Realm) set-up, backup and wipe, the session, and the SQL Server connection.
 */
public class BaseApp {
    private static final String TAG = "VisitasPromex";
    /**
     * The one text format of stored dates (visits, orders, clicks, last sync). It sorts as text in
     * time order, and SQL Server reads it as a datetime.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DIRECTORY_BACKUPS = "visitaspromex/Databases";

    private final Context context;

    public BaseApp(Context context) {
        this.context = context;
        // The settings read here (user, session, server addresses) come from this context too.
        new SPClass(context);
    }

    public void showLog(String message) {
        Log.d(TAG, "" + message);
    }

    /**
     * Toasts and dialogs need the main thread; callers also run on the sync's background thread.
     */
    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void showToast(String message) {
        onMainThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public void showAlert(String title, String message) {
        showLog(title + ": " + message);
        if (!(context instanceof Activity)) return;
        onMainThread(() -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Aceptar", null)
                .show());
    }

    /**
     * type is "error", "warning" or "info" (any other word shows a plain dialog).
     */
    public void showAlertDialog(String type, String title, String message, boolean cancelable) {
        int alertType = "error".equals(type) ? SweetAlertDialog.ERROR_TYPE
                : "warning".equals(type) ? SweetAlertDialog.WARNING_TYPE : SweetAlertDialog.NORMAL_TYPE;
        onMainThread(() -> {
            SweetAlertDialog dialog = new SweetAlertDialog(context, alertType);
            dialog.setTitleText(title);
            dialog.setContentText(message);
            dialog.setConfirmText("Aceptar");
            dialog.setCancelable(cancelable);
            dialog.show();
        });
    }

    public void showSnackBar(String message) {
        onMainThread(() -> Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show());
    }

    /**
     * Sends one log line (user, action, time) to the server; a failure is only logged.
     */
    public void saveLog(String action) {
        try {
            LogModal logModal = new LogModal(SPClass.intGetSP("user"), action, getCurrentDateFormated());
            RetrofitClient.getInstance().getApi().saveLog(logModal).enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    showLog("Log guardado: " + action);
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    showLog("No se pudo guardar el log: " + t);
                }
            });
        } catch (Exception ex) {
            showLog("No se pudo guardar el log: " + ex);
        }
    }

    /**
     * Two decimals with thousands separators: 1234.5 gives "1,234.50".
     */
    public String formattedNumber(double number) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    public String getCurrentDateFormated() {
        return dateFormatSQL(new Date());
    }

    /**
     * Reads a stored date text (DATE_FORMAT; trailing text such as SQL Server's ".0" fractions is
     * ignored; a date without time also works). Unreadable text gives null.
     */
    public Date convertDate(String date) {
        for (String format : new String[]{DATE_FORMAT, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date.trim());
            } catch (ParseException | NullPointerException ignored) {
            }
        }
        showLog("Fecha inválida: " + date);
        return null;
    }

    public String dateFormatSQL(Date date) {
        return date == null ? "" : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * The day alone, as "dd/MM/yyyy".
     */
    public String convertDateStringWOTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    /**
     * How long ago the date was, in the R.string.text_date_* words.
     */
    public String dateFormat(Date date) {
        if (date == null) return "";
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        long minutes = seconds / 60, hours = minutes / 60, days = hours / 24;
        if (seconds < 0) return context.getString(R.string.text_date_future);
        if (seconds < 10) return context.getString(R.string.text_date_rightnow);
        if (seconds < 60) return context.getString(R.string.text_date_xseconds, seconds);
        if (minutes < 2) return context.getString(R.string.text_date_minute);
        if (minutes < 60) return context.getString(R.string.text_date_xminutes, minutes);
        if (hours < 2) return context.getString(R.string.text_date_hour);
        if (hours < 24) return context.getString(R.string.text_date_xhours, hours);
        if (days < 2) return context.getString(R.string.text_date_yesterday);
        if (days < 7) return context.getString(R.string.text_date_xdays, days);
        if (days < 14) return context.getString(R.string.text_date_lastweek);
        if (days < 30) return context.getString(R.string.text_date_xweeks, days / 7);
        if (days < 60) return context.getString(R.string.text_date_lastmonth);
        if (days < 365) return context.getString(R.string.text_date_xmonths, days / 30);
        if (days < 730) return context.getString(R.string.text_date_lastyear);
        return context.getString(R.string.text_date_xyears, days / 365);
    }

    /**
     * The time between two dates as " HH:mm:ss" (the caller writes it right after "Duración:").
     */
    public String getDifferenceTime(Date start, Date end) {
        if (start == null || end == null) return "";
        long seconds = Math.max(0, (end.getTime() - start.getTime()) / 1000);
        return String.format(Locale.US, " %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public void setTextView(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Paints the status bar with color and dark icons on it.
     */
    public void darkenStatusBar(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Whether the location permission is granted; when it is not, it is asked for.
     */
    public boolean statusPermissionUbication() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        return false;
    }

    public void setUpRealmConfig() {
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(8)
                .migration(new RealmMigrations(context))
                .build();
        Realm.setDefaultConfiguration(config);
    }

    public File getBackupsDir() {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), DIRECTORY_BACKUPS);
    }

    /**
     * Writes a copy of the local database into the backups folder, named by its time. Returns the
     * copy, or null when it could not be made.
     */
    public File backupDBRealm() {
        File backup = new File(getBackupsDir(), "respaldo_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".realm");
        try (Realm realm = Realm.getDefaultInstance()) {
            getBackupsDir().mkdirs();
            if (backup.exists()) backup.delete();
            realm.writeCopyTo(backup);
            showLog("Respaldo de la base de datos: " + backup.getAbsolutePath());
            return backup;
        } catch (Exception ex) {
            showLog("No se pudo respaldar la base de datos: " + ex);
            return null;
        }
    }

    /**
     * Empties the local database and ends any visit in course.
     */
    public void deleteData() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (Class<? extends io.realm.RealmObject> model : new Class[]{Article.class, Client.class,
                        Collection.class, DetailOrder.class, DetailOrderOther.class, ListClients.class,
                        MapRoute.class, NotificationClient.class, Order.class, OrderOther.class, Personal.class,
                        Price.class, SubLine.class, TopArticle.class, VisitClient.class, VisitsClasification.class}) {
                    r.delete(model);
                }
            });
            for (String key : new String[]{"inVisit", "nClient", "nList", "nVisit", "nOrder", "sPaymentMethod", "pricesVisitDownloaded"}) {
                SPClass.deleteSP(key);
            }
            showToast("Se borraron todos los datos del teléfono.");
        } catch (Exception ex) {
            showAlert("Error", "No se pudieron borrar los datos: " + ex);
        }
    }

    public boolean returnSessionVerify() {
        return SPClass.boolGetSP("session");
    }

    /**
     * Ends the session and opens the login, closing the current screen.
     */
    public void logoutForced() {
        for (String key : new String[]{"session", "ipChanged", "user", "name", "isSupervisor", "nameUserLists"}) {
            SPClass.deleteSP(key);
        }
        showToast("La sesión se cerró, vuelve a iniciar sesión.");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) ((Activity) context).finish();
    }

    public boolean isSuperUser() {
        return SPClass.boolGetSP("isSupervisor");
    }

    /**
     * Opens a jTDS connection to the SQL Server of the settings: "ipLocal" or "ipExterna" (as
     * "useIPLocal" says, "host" or "host:port") and "dataBase", with SQL Server's login "dbUser" and
     * "dbPassword" (the app's own login name while none is set: an empty one means Windows
     * authentication to jTDS). Null when no address is set.
     */
    private Connection openConnection() throws Exception {
        // Callers reach the server from the main thread too.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        String host = SPClass.strGetSP(SPClass.boolGetSP("useIPLocal") ? "ipLocal" : "ipExterna");
        if (host.equals("ND")) {
            showLog("No hay dirección del Servidor configurada");
            return null;
        }
        String user = SPClass.strGetSP("dbUser"), password = SPClass.strGetSP("dbPassword");
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        DriverManager.setLoginTimeout(5);
        return DriverManager.getConnection("jdbc:jtds:sqlserver://" + host.trim() + "/" + SPClass.strGetSP("dataBase").trim(),
                user.equals("ND") ? "visitaspromex" : user, password.equals("ND") ? "" : password);
    }

    /**
     * A statement for sql on a new connection, or null when the server can't be reached.
     */
    public PreparedStatement execute_SP(String sql) {
        try {
            Connection connection = openConnection();
            return connection == null ? null : connection.prepareStatement(sql);
        } catch (Exception ex) {
            showLog("Error al conectar con el Servidor: " + ex);
            return null;
        }
    }

    public boolean verifyServerConnection() {
        try (Connection connection = openConnection()) {
            return connection != null;
        } catch (Exception ex) {
            showLog("Error al conectar con el Servidor: " + ex);
            return false;
        }
    }
}
