// Stands in for the company's SQL Server: speaks the TDS protocol (7.x/8.x, as the jTDS 1.3.1
// driver uses it) on 127.0.0.1 and runs the stored procedures of StubProcedures over StubData.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts any user and password. Language batches "EXECUTE db.dbo.Proc value, ..." (how jTDS
 * sends a PreparedStatement whose SQL starts with "EXECUTE " once its values are substituted)
 * run the procedure; RPC requests (sp_prepare and the like) answer an error, after which jTDS
 * sends the statement as such a batch.
 */
public class SqlServerStub {

    private static final int PKT_QUERY = 1, PKT_RPC = 3, PKT_REPLY = 4, PKT_ATTENTION = 6, PKT_LOGIN = 16, PKT_PRELOGIN = 18;
    /** SQL_Latin1_General_CP1_CI_AS. */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

    private final ServerSocket server;
    private final StubProcedures procedures = new StubProcedures(StubData.get());
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    private SqlServerStub(ServerSocket server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port). */
    public static SqlServerStub start(int port) throws IOException {
        SqlServerStub stub = new SqlServerStub(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        StubData.get().sqlPort = stub.getPort();
        Thread thread = new Thread(stub::acceptLoop, "SqlServerStub-" + stub.getPort());
        thread.setDaemon(true);
        thread.start();
        return stub;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public StubData data() {
        return StubData.get();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : connections) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread thread = new Thread(() -> serve(socket), "SqlServerStub-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException ex) {
                // Closed by stop().
            }
        }
    }

    /** One thread per connection: one request message, then its whole answer. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int type = readMessage(in, message);
                byte[] body = message.toByteArray();
                Tds answer = new Tds();
                switch (type) {
                    case PKT_PRELOGIN:
                        // Version 8.0, encryption not supported.
                        answer.write(new byte[]{0, 0, 11, 0, 6, 1, 0, 17, 0, 1, (byte) 0xFF, 8, 0, 0, 0, 0, 0, 2});
                        break;
                    case PKT_LOGIN:
                        // Unlike SQL Server, which checks the login and the database named in
                        // LOGIN7, this stub checks nothing and always answers a successful login.
                        login(body, answer);
                        break;
                    case PKT_QUERY:
                        batch(new String(body, StandardCharsets.UTF_16LE).trim(), answer);
                        break;
                    case PKT_RPC:
                        error(answer, 2812, "Solo se aceptan lotes SQL (prepareSQL=0 o 2).");
                        done(answer, 0xFD, 0x02, 0);
                        break;
                    case PKT_ATTENTION:
                        done(answer, 0xFD, 0x20, 0);
                        break;
                    default:
                        return;
                }
                send(out, answer.toByteArray());
            }
        } catch (IOException ex) {
            // The client closed the connection.
        } finally {
            connections.remove(socket);
        }
    }

    /** Reads the packets of one message; returns its packet type. */
    private static int readMessage(DataInputStream in, ByteArrayOutputStream body) throws IOException {
        byte[] header = new byte[8];
        int type;
        do {
            in.readFully(header);
            type = header[0];
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            if (length < 8) throw new EOFException();
            byte[] data = new byte[length - 8];
            in.readFully(data);
            body.write(data);
        } while ((header[1] & 0x01) == 0);
        return type;
    }

    private static void send(OutputStream out, byte[] answer) throws IOException {
        int offset = 0, packet = 1;
        do {
            int size = Math.min(4096 - 8, answer.length - offset);
            boolean last = offset + size >= answer.length;
            int length = size + 8;
            out.write(new byte[]{PKT_REPLY, (byte) (last ? 1 : 0), (byte) (length >> 8), (byte) length, 0, 0, (byte) packet++, 0});
            out.write(answer, offset, size);
            offset += size;
        } while (offset < answer.length);
        out.flush();
    }

    /** LOGIN7: answers the database, collation and packet size changes, LOGINACK and DONE. */
    private void login(byte[] body, Tds answer) {
        int offset = (body[68] & 0xFF) | (body[69] & 0xFF) << 8, chars = (body[70] & 0xFF) | (body[71] & 0xFF) << 8;
        String database = new String(body, offset, chars * 2, StandardCharsets.UTF_16LE);
        // The database the client names is never checked for existence or permission. An empty
        // name is reported as master, whereas SQL Server falls back to the login's default
        // database.
        if (database.isEmpty()) database = "master";

        Tds env = new Tds();
        env.b(1).bvar(database).bvar("master");
        answer.token(0xE3, env);
        env = new Tds();
        env.b(7).b(COLLATION.length).write(COLLATION, 0, COLLATION.length);
        env.b(0);
        answer.token(0xE3, env);
        env = new Tds();
        // The packet size is always answered as 4096, whatever size the client asked for, and send
        // cuts packets to the same 4096. SQL Server normally agrees to the size the client
        // requests.
        env.b(4).bvar("4096").bvar("4096");
        answer.token(0xE3, env);

        Tds ack = new Tds();
        // LOGINACK always reports TDS 7.1 and server version 8.0, whatever TDS version the client
        // offered. SQL Server answers with the version it negotiated with that client.
        ack.b(1).b(0x71).b(0).b(0).b(1).bvar("Microsoft SQL Server").b(8).b(0).b(0x07).b(0xF8);
        answer.token(0xAD, ack);
        done(answer, 0xFD, 0, 0);
    }

    private void batch(String sql, Tds answer) {
        String upper = sql.toUpperCase();
        if (upper.startsWith("EXEC")) {
            int start = sql.indexOf(' ');
            String rest = start < 0 ? "" : sql.substring(start).trim();
            int end = 0;
            while (end < rest.length() && !Character.isWhitespace(rest.charAt(end))) end++;
            try {
                List<StubProcedures.Result> results = procedures.run(rest.substring(0, end), parseValues(rest.substring(end)));
                for (StubProcedures.Result result : results) {
                    resultSet(answer, result);
                    done(answer, 0xFF, 0x11, result.rows.size());
                }
                done(answer, 0xFE, 0, 0);
            } catch (StubProcedures.ProcError ex) {
                error(answer, ex.number, ex.getMessage());
                done(answer, 0xFD, 0x02, 0);
            } catch (RuntimeException ex) {
                error(answer, 50000, "Error al ejecutar: " + ex);
                done(answer, 0xFD, 0x02, 0);
            }
        } else if (upper.startsWith("SELECT @@MAX_PRECISION")) {
            // jTDS's first batch after the login: the decimal precision, then SET options.
            StubProcedures.Result result = new StubProcedures.Result("precision:i");
            // The precision is a fixed 38, and the SET options that follow in the same batch are
            // not applied. SQL Server would run every statement of the batch.
            result.rows.add(new Object[]{38});
            resultSet(answer, result);
            done(answer, 0xFD, 0x10, 1);
        } else if (upper.startsWith("SET ") || upper.startsWith("IF @@TRANCOUNT")) {
            // SET statements and transaction checks only get an empty DONE, so no option or
            // transaction state is kept, whereas SQL Server applies them.
            done(answer, 0xFD, 0, 0);
        } else {
            // Any other statement, such as a plain SELECT or a procedure call without EXEC, is
            // refused here, where SQL Server would run it.
            error(answer, 156, "Sintaxis no admitida: " + sql);
            done(answer, 0xFD, 0x02, 0);
        }
    }

    /** The values after the procedure name: N'text' / 'text' (quotes doubled), NULL, numbers. */
    static List<Object> parseValues(String text) {
        List<Object> values = new ArrayList<>();
        int i = 0, n = text.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(text.charAt(i))) i++;
            if (i >= n) break;
            if (text.charAt(i) == 'N' && i + 1 < n && text.charAt(i + 1) == '\'') i++;
            if (text.charAt(i) == '\'') {
                StringBuilder value = new StringBuilder();
                for (i++; i < n; i++) {
                    if (text.charAt(i) == '\'') {
                        if (i + 1 < n && text.charAt(i + 1) == '\'') i++;
                        else break;
                    }
                    value.append(text.charAt(i));
                }
                values.add(value.toString());
                i = text.indexOf(',', i);
                if (i < 0) break;
            } else {
                int comma = text.indexOf(',', i);
                String token = (comma < 0 ? text.substring(i) : text.substring(i, comma)).trim();
                if (token.equalsIgnoreCase("NULL")) values.add(null);
                else if (token.matches("-?\\d+")) values.add(Long.parseLong(token));
                else values.add(Double.parseDouble(token));
                if (comma < 0) break;
                i = comma;
            }
            i++;
        }
        return values;
    }

    /** COLMETADATA and ROW tokens. */
    private static void resultSet(Tds answer, StubProcedures.Result result) {
        answer.b(0x81).s16(result.names.length);
        for (int c = 0; c < result.names.length; c++) {
            answer.s16(0).s16(0x01);
            switch (result.types[c]) {
                case 'i': answer.b(0x26).b(4); break;
                case 'f': answer.b(0x6D).b(8); break;
                case 'b': answer.b(0x68).b(1); break;
                default: answer.b(0xE7).s16(8000).write(COLLATION, 0, COLLATION.length);
            }
            answer.bvar(result.names[c]);
        }
        for (Object[] row : result.rows) {
            answer.b(0xD1);
            for (int c = 0; c < row.length; c++) {
                Object v = row[c];
                if (v == null) {
                    if (result.types[c] == 's') answer.s16(0xFFFF);
                    else answer.b(0);
                    continue;
                }
                switch (result.types[c]) {
                    case 'i': answer.b(4).i32(StubData.toInt(v)); break;
                    case 'f': answer.b(8).i64(Double.doubleToLongBits(StubData.toDouble(v))); break;
                    case 'b': answer.b(1).b(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (StubData.toInt(v) != 0 ? 1 : 0)); break;
                    default: answer.s16(v.toString().length() * 2).chars(v.toString());
                }
            }
        }
    }

    private static void error(Tds answer, int number, String message) {
        Tds token = new Tds();
        token.i32(number).b(1).b(16).s16(message.length()).chars(message).bvar("SqlServerStub").bvar("").s16(1);
        answer.token(0xAA, token);
    }

    /** DONE (0xFD), DONEPROC (0xFE) or DONEINPROC (0xFF). */
    private static void done(Tds answer, int token, int status, int count) {
        answer.b(token).s16(status).s16(0xC1).i32(count);
    }

    /** Little-endian TDS writer. */
    private static class Tds extends ByteArrayOutputStream {
        Tds b(int v) { write(v); return this; }
        Tds s16(int v) { return b(v).b(v >> 8); }
        Tds i32(int v) { return s16(v).s16(v >> 16); }
        Tds i64(long v) { return i32((int) v).i32((int) (v >> 32)); }
        Tds chars(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_16LE); write(b, 0, b.length); return this; }
        Tds bvar(String s) { return b(s.length()).chars(s); }
        void token(int token, Tds body) { b(token).s16(body.size()); write(body.toByteArray(), 0, body.size()); }
    }
}
