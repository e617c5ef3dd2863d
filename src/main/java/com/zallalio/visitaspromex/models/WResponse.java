package com.zallalio.visitaspromex.models;

import java.util.List;

/**
 * The JSON body every PromexApi call answers with (Gson; JSON names are the field names). Each
 * call fills the fields it is about.
 */
public class WResponse {
    private String status;
    private String message;
    private String last_version;
    private String last_min_version;
    private List<Price> precios;
    private List<NotificationClient> notificationsClient;
    private String ipLocal;
    private String ipExterna;
    private String dataBase;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getLast_version() { return last_version; }
    public String getLast_min_version() { return last_min_version; }
    public List<Price> getPrecios() { return precios; }
    public List<NotificationClient> getNotificationsClient() { return notificationsClient; }
    public String getIpLocal() { return ipLocal; }
    public String getIpExterna() { return ipExterna; }
    public String getDataBase() { return dataBase; }
}
