/*
 * Stand-in for Airtable, not Airtable itself: a small working replacement of the part of its REST
 * API that AirtableClient calls, for local runs and tests. It serves /v0/{baseId}/{table}: GET lists
 * the records 100 a page, with the offset of the next page while one follows, POST {"fields": {...}}
 * adds a record under a new id, and PATCH /v0/{baseId}/{table}/{id} merges the sent fields into that
 * record. Tables and their first records come from a seed file; records live in memory. Any base id
 * is accepted.
 *
 * Start: java -cp target/backend-1.0.jar stubs/AirtableStub.java PORT SEED_FILE
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class AirtableStub {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    public static final int PAGE_SIZE = 100;

    /** Table name to its records, each by id, in the order they were added. */
    private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Airtable stand-in serving http://localhost:" + server.getAddress().getPort() + "/v0/");
    }

    /**
     * Serves the tables of the seed file on localhost; port 0 takes a free port.
     */
    public static HttpServer start(int port, String seedFile) throws IOException {
        var stub = new AirtableStub();
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedFile))).getAsJsonObject();
        for (String table : seed.keySet()) {
            var records = new LinkedHashMap<String, JsonObject>();
            for (JsonElement element : seed.getAsJsonArray(table)) {
                JsonObject record = element.getAsJsonObject();
                records.put(record.get("id").getAsString(), record);
            }
            stub.tables.put(table, records);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v0/", stub::handle);
        server.start();
        return server;
    }

    /**
     * No Authorization header is checked here, so requests with any token or none are served,
     * unlike Airtable, which refuses a request without a valid token.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        // "", "v0", base id, table, and the record id when there is one
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, JsonObject> records = path.length == 4 || path.length == 5 ? tables.get(path[3]) : null;
        String method = exchange.getRequestMethod();
        try {
            if (records == null) {
                error(exchange, 404, "NOT_FOUND");
            } else if (path.length == 4 && method.equals("GET")) {
                // Pages of PAGE_SIZE records; the offset of the next page is given while one follows
                String query = exchange.getRequestURI().getQuery();
                // Only offset is read from the query in this stub; filterByFormula, pageSize, sort
                // and fields are ignored, unlike Airtable, which applies them.
                int from = query == null ? 0 : Integer.parseInt(query.substring(query.indexOf("offset=") + 7));
                var list = new JsonArray();
                records.values().stream().skip(from).limit(PAGE_SIZE).forEach(list::add);
                var response = new JsonObject();
                response.add("records", list);
                if (from + PAGE_SIZE < records.size()) {
                    response.addProperty("offset", String.valueOf(from + PAGE_SIZE));
                }
                send(exchange, 200, response);
            } else if (path.length == 4 && method.equals("POST")) {
                // Only a single {"fields": ...} body is accepted here; a batch {"records": [...]}
                // body ends in 422, unlike Airtable, which creates several records from one POST.
                String id = newId(records);
                var record = new JsonObject();
                record.addProperty("id", id);
                record.addProperty("createdTime", Instant.now().toString());
                record.add("fields", readFields(exchange));
                records.put(id, record);
                send(exchange, 200, record);
            } else if (path.length == 5 && method.equals("PATCH")) {
                JsonObject record = records.get(path[4]);
                if (record == null) {
                    error(exchange, 404, "NOT_FOUND");
                    return;
                }
                JsonObject fields = readFields(exchange);
                fields.keySet().forEach(name -> record.getAsJsonObject("fields").add(name, fields.get(name)));
                send(exchange, 200, record);
            } else {
                error(exchange, 405, "METHOD_NOT_ALLOWED");
            }
        } catch (RuntimeException e) {
            // A body that is not JSON or has no fields object
            error(exchange, 422, "INVALID_REQUEST_BODY");
        }
    }

    private static JsonObject readFields(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return Objects.requireNonNull(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("fields"));
    }

    private static String newId(Map<String, JsonObject> records) {
        String id;
        do {
            var builder = new StringBuilder("rec");
            for (int i = 0; i < 14; i++) {
                builder.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
            }
            id = builder.toString();
        } while (records.containsKey(id));
        return id;
    }

    private static void error(HttpExchange exchange, int status, String type) throws IOException {
        var error = new JsonObject();
        error.addProperty("type", type);
        var response = new JsonObject();
        response.add("error", error);
        send(exchange, status, response);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
