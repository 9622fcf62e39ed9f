/*
 * Serves HTTP on loopback and answers requests only for the hosts store.example or
 * store.vendor.example at the path /gcm-test/web; any other host or path gets 404. handle takes
 * command and pkg from the query, treats a bare query part as the action and parses a POST form
 * body. It then registers or unregisters the form's regId under pkg, or records "msgId:result",
 * each under the server's lock. Each answered request is appended to requests, which requests()
 * copies out.
 */
package com.example.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push-messaging app server that the app names (store.example and
 * store.vendor.example, path /gcm-test/web). It listens on loopback only and is reached through
 * the HTTP proxy setting: with http.proxyHost=127.0.0.1 and http.proxyPort=port() the app's
 * requests for those hosts come here with the whole URL in the request line, and nothing goes out.
 * It keeps the registration ids of each package, takes the users' responses to messages and
 * records every request it answers.
 */
public final class GcmAppServer {

    /** One request as the server took it. */
    public static final class Request {
        public final String host;
        public final String command;
        public final String pkg;
        /** What follows the parameters in the query, e.g. "/register". */
        public final String action;
        public final Map<String, String> form;
        public final int status;

        Request(String host, String command, String pkg, String action, Map<String, String> form, int status) {
            this.host = host;
            this.command = command;
            this.pkg = pkg;
            this.action = action;
            this.form = form;
            this.status = status;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Set<String>> devices = new HashMap<String, Set<String>>();
    private final List<String> responses = new ArrayList<String>();

    /** Starts on the given loopback port (0: any free one). */
    public GcmAppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public synchronized boolean isRegistered(String pkg, String regId) {
        Set<String> ids = devices.get(pkg);
        return ids != null && ids.contains(regId);
    }

    /** The users' responses, "msgId:result" each, in the order they came. */
    public synchronized List<String> responses() {
        return new ArrayList<String>(responses);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = new HashMap<String, String>();
        String action = "";
        String rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            } else if (part.length() > 0) {
                action = part;
            }
        }
        Map<String, String> form = new HashMap<String, String>();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            for (String part : body.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    form.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String command = query.get("command");
        String pkg = query.get("pkg");
        int status;
        String answer;
        if (!("store.example".equals(host) || "store.vendor.example".equals(host))
                || !"/gcm-test/web".equals(uri.getPath())) {
            status = 404;
            answer = "no such page";
        } else if (pkg == null || form.get("regId") == null) {
            status = 400;
            answer = "pkg and regId wanted";
        } else if ("Register".equals(command) && "/register".equals(action)) {
            status = 200;
            answer = register(pkg, form.get("regId"), true);
        } else if ("Register".equals(command) && "/unregister".equals(action)) {
            status = 200;
            answer = register(pkg, form.get("regId"), false);
        } else if ("Response".equals(command) && form.get("msgId") != null && form.get("result") != null) {
            status = 200;
            answer = respond(form.get("msgId"), form.get("result"));
        } else {
            status = 400;
            answer = "unknown command";
        }
        requests.add(new Request(host, command, pkg, action, form, status));
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String register(String pkg, String regId, boolean add) {
        Set<String> ids = devices.get(pkg);
        if (ids == null) {
            ids = new HashSet<String>();
            devices.put(pkg, ids);
        }
        if (add) {
            ids.add(regId);
            return "registered " + ids.size();
        }
        ids.remove(regId);
        return "unregistered";
    }

    private synchronized String respond(String msgId, String result) {
        responses.add(msgId + ":" + result);
        return "received " + result + " for " + msgId;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Runs the server on the given port (default 8099) until the process ends. */
    public static void main(String[] args) throws IOException {
        GcmAppServer server = new GcmAppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("app server on 127.0.0.1:" + server.port()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
