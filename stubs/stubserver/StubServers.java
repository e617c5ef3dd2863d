// Stands in for the company's servers during a manual run: starts the SQL Server stand-in and the
// web API stand-in on 127.0.0.1 and keeps them running.
package stubserver;

public class StubServers {

    /** Arguments: [sql port] [api port]; defaults 14330 and 18080. */
    public static void main(String[] args) throws Exception {
        SqlServerStub sql = SqlServerStub.start(args.length > 0 ? Integer.parseInt(args[0]) : 14330);
        ApiServerStub api = ApiServerStub.start(args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        System.out.println("SQL Server (TDS): 127.0.0.1:" + sql.getPort() + "  base de datos: Promex");
        System.out.println("API web: " + api.getBaseUrl());
        Thread.currentThread().join();
    }
}
