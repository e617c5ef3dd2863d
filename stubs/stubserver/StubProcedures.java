// Stands in for the stored procedures of the company's SQL Server that the app runs with
// EXECUTE: each one reads or writes the StubData tables and answers result sets.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Answers stored-procedure calls from the shared StubData tables instead of a database. run
 * lowercases the name, checks the parameter count and holds the StubData lock for the whole call.
 * Read procedures copy the matching rows into Result objects, which list column names and type
 * letters. The visit and order procedures split text made of records that each end in Ç and have
 * fields separated by pipes, and store them as new rows whose ids come from nextId.
 */
class StubProcedures {

    /** A result set: column names, their types (i int, f float, b bit, s nvarchar) and rows. */
    static class Result {
        final String[] names;
        final char[] types;
        final List<Object[]> rows = new ArrayList<>();

        Result(String columns) {
            String[] cols = columns.split(",");
            names = new String[cols.length];
            types = new char[cols.length];
            for (int i = 0; i < cols.length; i++) {
                names[i] = cols[i].substring(0, cols[i].indexOf(':')).trim();
                types[i] = cols[i].charAt(cols[i].indexOf(':') + 1);
            }
        }

        Result add(Map<String, Object> row) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) values[i] = row.get(names[i]);
            rows.add(values);
            return this;
        }
    }

    /** A server error: number and text, as SQL Server reports them. */
    static class ProcError extends Exception {
        final int number;

        ProcError(int number, String message) {
            super(message);
            this.number = number;
        }
    }

    private static final String CLIENT_COLUMNS = "cliente:i,lista:i,sucursal:i,domicilio:i,nombre_cliente:s,nombre_comercial:s,"
            + "direccion:s,colonia:s,nombre_ciudad:s,telefono:s,ultima_compra:s,latitud:f,longitud:f,limite_credito:f,"
            + "saldo_actual:f,factura_pago_efectivo:b,tiene_credito:b,dias_vencidos:i,orden:i";
    private static final String ARTICLE_COLUMNS = "clave_articulo:i,familia:i,sublinea:i,articulo:s,nombre_articulo:s,"
            + "nombre_unidad:s,descripcion_extendida:s,ubicacion_URL:s,peso_kgs:f";

    private final StubData data;

    StubProcedures(StubData data) {
        this.data = data;
    }

    /** Runs one procedure (name as written after EXECUTE) with its parameter values. */
    List<Result> run(String name, List<Object> p) throws ProcError {
        List<Result> out = new ArrayList<>();
        synchronized (data) {
            // Only the exact three-part names below are recognised, compared without regard to
            // case. SQL Server also resolves bracketed names and names that leave out the database
            // or schema when the session's defaults supply them, but here such calls fall to the
            // default branch with error 2812.
            switch (name.toLowerCase()) {
                case "promex.dbo.valida_usuario_android": {
                    need(name, p, 2);
                    String user = String.valueOf(p.get(0)).trim();
                    out.add(select("personas", "persona:i,nombre_persona:s,supervisor:b", r ->
                            (user.equalsIgnoreCase(String.valueOf(r.get("usuario"))) || user.equals(String.valueOf(r.get("persona"))))
                                    && String.valueOf(r.get("password")).equals(String.valueOf(p.get(1))), null));
                    break;
                }
                case "promex.dbo.consulta_listas_android":
                    need(name, p, 1);
                    out.add(select("listas", "lista:i,nombre_lista:s,nombre_ruta:s", r -> StubData.same(r.get("persona"), p.get(0)), "lista"));
                    break;
                case "promex.dbo.consulta_clientes_lista":
                    need(name, p, 1);
                    out.add(select("clientes", CLIENT_COLUMNS, r -> StubData.same(r.get("lista"), p.get(0)), "orden"));
                    break;
                case "promex.dbo.consulta_familias_android":
                    need(name, p, 0);
                    out.add(select("sublineas", "sublinea:i,nombre_sublinea:s", r -> true, "sublinea"));
                    break;
                case "erp_cie.dbo.trae_articulos_se_vende_internet":
                    need(name, p, 0);
                    out.add(select("articulos", ARTICLE_COLUMNS, r -> true, "clave_articulo"));
                    break;
                case "promex.dbo.combo_clasificaciones_visitas":
                    need(name, p, 0);
                    out.add(select("clasificaciones", "clasificacion:i,nombre_clasificacion:s", r -> true, "clasificacion"));
                    break;
                case "promex.dbo.consulta_combo_vendedores":
                    need(name, p, 0);
                    out.add(select("personas", "persona:i,nombre_persona:s", r -> !Boolean.TRUE.equals(r.get("supervisor")), "nombre_persona"));
                    break;
                case "promex.dbo.registra_visita_android_2021":
                    need(name, p, 11);
                    out.add(new Result("visita:i").add(map("visita", saveVisit(p))));
                    break;
                case "promex.dbo.guarda_pedido_android_2020":
                    need(name, p, 4);
                    out.add(new Result("pedido:i").add(map("pedido", saveOrder(p))));
                    break;
                case "promex.dbo.consulta_cliente_android": {
                    need(name, p, 1);
                    Result credit = select("clientes", "limite_credito:f,saldo_actual:f,tiene_credito:b", r -> StubData.same(r.get("cliente"), p.get(0)), null);
                    // A client in several lists is one client: one row.
                    while (credit.rows.size() > 1) credit.rows.remove(credit.rows.size() - 1);
                    out.add(credit);
                    out.add(select("motivos", "Motivos:s", r -> StubData.same(r.get("cliente"), p.get(0)), null));
                    break;
                }
                case "promex.dbo.consulta_pedidos_cliente_android": {
                    need(name, p, 1);
                    Result orders = new Result("pedido:i,cliente:i,fecha_pedido:s,importe_pedido:f,estado_actual:s");
                    List<Map<String, Object>> rows = data.rows("pedidos", "cliente", p.get(0));
                    rows.sort(Comparator.comparing((Map<String, Object> r) -> StubData.toInt(r.get("pedido"))).reversed());
                    for (Map<String, Object> order : rows) {
                        double total = 0;
                        for (Map<String, Object> line : data.rows("detalles_pedido", "pedido", order.get("pedido"))) {
                            total += lineAmounts(line, order.get("cliente"))[0];
                        }
                        Map<String, Object> row = new LinkedHashMap<>(order);
                        row.put("importe_pedido", round(total));
                        orders.add(row);
                    }
                    out.add(orders);
                    break;
                }
                case "promex.dbo.consulta_detalle_pedido_android":
                    need(name, p, 1);
                    out.add(orderLines(p.get(0)));
                    break;
                default:
                    throw new ProcError(2812, "No se encontró el procedimiento almacenado '" + name + "'.");
            }
        }
        return out;
    }

    private void need(String name, List<Object> p, int count) throws ProcError {
        // This stub reports error 8144 both when a call has too many parameters and when it has
        // too few. SQL Server uses 8144 only for too many arguments, reports error 201 when a
        // parameter without a default is not supplied, and accepts fewer values when the omitted
        // parameters have defaults.
        if (p.size() != count) {
            throw new ProcError(8144, "El procedimiento " + name + " espera " + count + " parámetros y recibió " + p.size() + ".");
        }
    }

    private Result select(String table, String columns, Predicate<Map<String, Object>> where, String orderBy) {
        Result result = new Result(columns);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : data.table(table)) if (where.test(row)) rows.add(row);
        if (orderBy != null) {
            rows.sort((a, b) -> a.get(orderBy) instanceof Number && b.get(orderBy) instanceof Number
                    ? Double.compare(StubData.toDouble(a.get(orderBy)), StubData.toDouble(b.get(orderBy)))
                    : String.valueOf(a.get(orderBy)).compareTo(String.valueOf(b.get(orderBy))));
        }
        for (Map<String, Object> row : rows) result.add(row);
        return result;
    }

    /** Stores a visit and its collection records (numero_recibo|total_cobranza, each ending in Ç). */
    private int saveVisit(List<Object> p) {
        // A visit of a client the server doesn't know is not stored: visita 0.
        if (data.rows("clientes", "cliente", p.get(1)).isEmpty()) return 0;
        int visit = data.nextId("visitas", "visita");
        data.table("visitas").add(map("visita", visit, "persona", StubData.toInt(p.get(0)), "cliente", StubData.toInt(p.get(1)),
                "lista", StubData.toInt(p.get(2)), "clasificacion", StubData.toInt(p.get(3)), "domicilio", StubData.toInt(p.get(4)),
                "latitud", StubData.toDouble(p.get(5)), "longitud", StubData.toDouble(p.get(6)), "fecha_visita_inicio", p.get(7),
                "fecha_visita_fin", p.get(8), "comentarios", p.get(10)));
        for (String[] f : split(p.get(9))) {
            data.table("cobranzas").add(map("visita", visit, "numero_recibo", f[0], "total_cobranza", StubData.toDouble(f.length > 1 ? f[1] : null)));
        }
        return visit;
    }

    /** Stores an order of a stored visit with its lines (clave_articulo|cantidad|precio|credito, each ending in Ç). */
    private int saveOrder(List<Object> p) {
        List<Map<String, Object>> visits = data.rows("visitas", "visita", p.get(0));
        List<String[]> lines = split(p.get(3));
        if (visits.isEmpty() || lines.isEmpty()) return 0;
        int order = data.nextId("pedidos", "pedido");
        data.table("pedidos").add(map("pedido", order, "visita", StubData.toInt(p.get(0)), "cliente", visits.get(0).get("cliente"),
                "lista", StubData.toInt(p.get(1)), "domicilio", StubData.toInt(p.get(2)),
                "fecha_pedido", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "estado_actual", "Capturado"));
        for (String[] f : lines) {
            data.table("detalles_pedido").add(map("pedido", order, "clave_articulo", StubData.toInt(f[0]),
                    "cantidad", StubData.toInt(f.length > 1 ? f[1] : null), "precio", StubData.toDouble(f.length > 2 ? f[2] : null),
                    "es_credito", f.length > 3 && (f[3].trim().equals("1") || f[3].trim().equalsIgnoreCase("true"))));
        }
        return order;
    }

    /** An order's lines; the price is before the taxes of the client's price for the article. */
    private Result orderLines(Object order) {
        Result result = new Result("pedido:i,clave_articulo:i,articulo:s,nombre_articulo:s,cantidad:i,precio:f,importe:f,IVA:f,IEPS:f");
        List<Map<String, Object>> orders = data.rows("pedidos", "pedido", order);
        Object client = orders.isEmpty() ? null : orders.get(0).get("cliente");
        for (Map<String, Object> line : data.rows("detalles_pedido", "pedido", order)) {
            Map<String, Object> row = new LinkedHashMap<>(line);
            List<Map<String, Object>> articles = data.rows("articulos", "clave_articulo", line.get("clave_articulo"));
            row.put("articulo", articles.isEmpty() ? "" : articles.get(0).get("articulo"));
            row.put("nombre_articulo", articles.isEmpty() ? "" : articles.get(0).get("nombre_articulo"));
            double[] amounts = lineAmounts(line, client);
            row.put("importe", round(amounts[0]));
            row.put("IVA", round(amounts[1]));
            row.put("IEPS", round(amounts[2]));
            result.add(row);
        }
        return result;
    }

    /**
     * Importe, IVA and IEPS of an order line at the client's tax rates for the article: IEPS on
     * cantidad x precio, IVA on that plus the IEPS, importe the three together.
     */
    private double[] lineAmounts(Map<String, Object> line, Object client) {
        double iva = 0, ieps = 0;
        for (Map<String, Object> price : data.rows("precios", "cliente", client)) {
            if (StubData.same(price.get("clave_articulo"), line.get("clave_articulo"))) {
                iva = StubData.toDouble(price.get("tasa_IVA"));
                ieps = StubData.toDouble(price.get("tasa_IEPS"));
            }
        }
        double base = StubData.toDouble(line.get("cantidad")) * StubData.toDouble(line.get("precio"));
        double iepsAmount = base * ieps / 100;
        double ivaAmount = (base + iepsAmount) * iva / 100;
        return new double[]{base + iepsAmount + ivaAmount, ivaAmount, iepsAmount};
    }

    private static List<String[]> split(Object text) {
        List<String[]> records = new ArrayList<>();
        if (text == null) return records;
        for (String record : text.toString().split("Ç")) {
            if (!record.trim().isEmpty()) records.add(record.split("\\|"));
        }
        return records;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }
}
