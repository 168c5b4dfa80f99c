/*
 * Replacement for the app's backend, whose server cannot be had: a small HTTP server on 127.0.0.1
 * (the JDK's own com.sun.net.httpserver) that answers the requests HTTP builds, in the envelope
 * the app parses: {"code":0,"msg":"","data":...}. State lives in memory, loaded at start from the
 * seed file beside this class (seed.json). The endpoints are grouped by area, one class per area
 * (AccountEndpoints, FavoriteEndpoints, StartEndpoints, ...), each adding its handlers to the
 * shared Router by path (/api/<HTTP method name>).
 *
 * Started by the README's start command and by the tests (BackendServer.start(0)), or alone:
 *   java -cp <classes>:<gson.jar> com.ixrivel.travel.server.BackendServer [port]
 * The seed is read from -Dbackend.seed=<file>, else stubs/com/ixrivel/travel/server/seed.json under
 * the working directory, else com/ixrivel/travel/server/seed.json on the class path.
 */
package com.ixrivel.travel.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    public static final String SEED_PROPERTY = "backend.seed";
    public static final String SEED_PATH = "stubs/com/ixrivel/travel/server/seed.json";
    public static final String SEED_RESOURCE = "com/ixrivel/travel/server/seed.json";

    /**
     * The endpoint groups, by class name in this package; a name whose class is not written yet is
     * skipped. Add the class of a new area here.
     */
    private static final String[] GROUPS = {
            "StartEndpoints", "AccountEndpoints", "AccountCentreEndpoints", "FavoriteEndpoints", "UserEndpoints",
            "ShineEndpoints", "OldShineEndpoints", "TopicEndpoints", "DestinationEndpoints", "PoiEndpoints",
            "JourneyEndpoints", "TripCompanionEndpoints", "PlanEndpoints", "DealEndpoints", "DiscoveryEndpoints",
            "ToolEndpoints", "MessageEndpoints", "StatisticsEndpoints", "StartPathEndpoints", "WebEndpoints"
    };

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Router router;
    private final List<String> groups = new ArrayList<String>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(readSeed(), "http://127.0.0.1:" + http.getAddress().getPort());
        router = new Router(this, store);
        for (String name : GROUPS) {
            Class<?> type;
            try {
                type = Class.forName(BackendServer.class.getPackage().getName() + "." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Endpoints) type.getDeclaredConstructor().newInstance()).register(router);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot register " + name, e);
            }
            groups.add(name);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.createContext("/", router);
        http.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address, e.g. http://127.0.0.1:8089 (no trailing slash). */
    public String getUrl() {
        return store.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The endpoint groups registered, by class name. */
    public List<String> getGroups() {
        return groups;
    }

    /** The last verification code issued to a phone by obtainPhoneCode, or null (for tests). */
    public String getPhoneCode(String phone) {
        synchronized (store) {
            return store.phoneCodes.get(phone);
        }
    }

    /** Copies of the rows of a table as the server holds them now, e.g. "statistics" (for tests). */
    public List<com.google.gson.JsonObject> getRows(String table) {
        List<com.google.gson.JsonObject> rows = new ArrayList<com.google.gson.JsonObject>();
        synchronized (store) {
            for (com.google.gson.JsonObject row : store.table(table)) {
                rows.add(row.deepCopy());
            }
        }
        return rows;
    }

    /** Prints one line per request to stderr. */
    public void setLogging(boolean logging) {
        router.logging = logging;
    }

    private static String readSeed() throws IOException {
        String path = System.getProperty(SEED_PROPERTY);
        File file = new File(path != null ? path : SEED_PATH);
        InputStream in;
        if (file.isFile()) {
            in = new FileInputStream(file);
        } else if (path == null && BackendServer.class.getClassLoader().getResource(SEED_RESOURCE) != null) {
            in = BackendServer.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
        } else {
            throw new IOException("Seed file not found: " + file.getAbsolutePath());
        }
        try {
            return new String(Multipart.readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        server.setLogging(true);
        System.out.println("Backend replacement at " + server.getUrl() + " with " + server.getGroups());
    }
}
