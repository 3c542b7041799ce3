/*
 * Answers loopback calls on a free port from a data file: start gives the base URL; handle looks
 * up the first path segment, then a second segment or the query's value. Login checks the posted
 * password against users and returns an expiry tokenDays ahead; other missing entries get 404.
 */
package com.app.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the app's service (it signs users in and commands the boxes): a loopback HTTP
 * server answering each call from the data file's entry of its name. Tests change the data.
 */
public class ServiceStandIn {
    private static final Gson gson = new Gson();
    public final JsonObject data;
    private HttpServer server;
    private String base;

    public ServiceStandIn(String dataFile) throws IOException {
        data = gson.fromJson(Files.readString(Paths.get(dataFile)), JsonObject.class);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String query = exchange.getRequestURI().getQuery();
        JsonElement found = data.get(path[0]);
        if (found != null && (query != null || path.length > 1)) {
            found = found.getAsJsonObject().get(path.length > 1 ? path[1] : query.substring(query.indexOf('=') + 1));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("msg", "ok");
        if (path[0].equals("login")) {
            JsonObject login = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            if (login.get("password").equals(data.getAsJsonObject("users").get(login.get("username").getAsString()))) {
                found = new JsonObject();
                found.getAsJsonObject().addProperty("expire", System.currentTimeMillis() + (long) (data.get("tokenDays").getAsDouble() * 86400000));
            } else {
                answer.addProperty("status", 1);
                answer.addProperty("msg", "用户名或密码错误");
            }
        } else if (found == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (path[0].equals("appVersion")) {
            found = found.deepCopy();
            found.getAsJsonObject().addProperty("downloadUrl", base + found.getAsJsonObject().get("downloadUrl").getAsString());
        }
        answer.add("data", found);
        byte[] body = (path.length > 1 ? found.getAsString() : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
