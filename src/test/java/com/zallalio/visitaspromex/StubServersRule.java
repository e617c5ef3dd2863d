package com.zallalio.visitaspromex;

import org.junit.rules.ExternalResource;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ApiServerStub;
import stubserver.SqlServerStub;
import stubserver.StubData;

/**
 * Starts the stand-in SQL Server and web API once per JVM (any free ports) and puts their data
 * back to the seed before each test. settings() gives the app's settings that point at them; a
 * test writes them with SPClass (strings with strSetSP, booleans with boolSetSP).
 */
public class StubServersRule extends ExternalResource {

    private static SqlServerStub sql;
    private static ApiServerStub api;

    @Override
    protected void before() throws Throwable {
        start();
        data().reset();
    }

    public static synchronized void start() throws Exception {
        if (sql == null) {
            sql = SqlServerStub.start(0);
            api = ApiServerStub.start(0);
        }
    }

    public static StubData data() {
        return StubData.get();
    }

    public static int sqlPort() {
        return sql.getPort();
    }

    public static int apiPort() {
        return api.getPort();
    }

    /** "127.0.0.1:port" of the SQL Server stand-in. */
    public static String sqlAddress() {
        return "127.0.0.1:" + sql.getPort();
    }

    /** "http://127.0.0.1:port/" of the web API stand-in, for all three API clients. */
    public static String baseUrl() {
        return api.getBaseUrl();
    }

    /** Settings keys and values of the stand-ins (String or Boolean). */
    public static Map<String, Object> settings() {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("ipLocal", sqlAddress());
        settings.put("ipExterna", sqlAddress());
        settings.put("useIPLocal", true);
        settings.put("dataBase", "Promex");
        settings.put("urlRetrofitClient", baseUrl());
        settings.put("urlAPIClient", baseUrl());
        settings.put("urlAPI2Client", baseUrl());
        return settings;
    }
}
