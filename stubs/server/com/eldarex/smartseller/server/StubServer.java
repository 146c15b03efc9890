// Stand-in for the company's server, used by the tests and the README's start command.
// HTTPS API under /v1/, print templates and report page under /files/, item images under /media/,
// the printer logo, and the FTP media server, all answered from data/seed.json plus what the app posts.
package com.eldarex.smartseller.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    // Approval states as ApprovalObject and SyncManager read them
    private static final String OPEN = "open", AGREE = "agree", CANCEL = "cancel";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File data = new File(System.getProperty("stub.data", "stubs/server/data"));
    private JsonObject db;                       // seed plus what the app posted
    private HttpsServer https;
    private ExecutorService pool;
    private FtpServer ftp;
    private int ftpPort;
    private byte[] logo;
    private String exported;                     // last exported configuration, kept as sent
    private final Map<String, JsonObject> requests = new LinkedHashMap<>();
    private final List<Map<String, String>> checkins = new CopyOnWriteArrayList<>();
    private volatile boolean verbose;

    private StubServer() {
    }

    /** Starts HTTPS on 127.0.0.1:httpsPort and FTP on 127.0.0.1:ftpPort (0 = a free port). */
    public static StubServer start(int httpsPort, int ftpPort) throws Exception {
        StubServer s = new StubServer();
        try {
            s.boot(httpsPort, ftpPort);
        } catch (Exception e) {
            s.stop();   // free what was bound before the failure
            throw e;
        }
        return s;
    }

    private void boot(int httpsPort, int ftpPortWanted) throws Exception {
        // Keystore and seed are checked before binding; the seed then names the real port
        SSLContext ssl = sslContext();
        String seed = new String(Files.readAllBytes(new File(data, "seed.json").toPath()), StandardCharsets.UTF_8);
        JsonParser.parseString(seed);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String base = "https://localhost:" + https.getAddress().getPort();
        db = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();

        // Item images must come after the id (ItemObject.loadFromParser)
        for (JsonElement e : arr("items")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("images")) item.add("images", item.remove("images"));
        }
        // Media sizes and dates come from the files themselves
        for (JsonElement e : arr("files")) {
            JsonObject f = e.getAsJsonObject();
            File file = new File(new File(data, "ftp"), str(f, "source_url"));
            f.addProperty("file_size", String.valueOf(file.length()));
            f.addProperty("file_modified", new SimpleDateFormat(DATE).format(new Date(file.lastModified())));
        }

        logo = makeLogo();

        // Started before FTP: a bound server that never ran keeps its port after stop()
        pool = Executors.newCachedThreadPool();
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        https.start();
        startFtp(ftpPortWanted);
        company().getAsJsonObject("ftp").addProperty("port", ftpPort);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void startFtp(int port) throws Exception {
        JsonObject cfg = company().getAsJsonObject("ftp");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(port);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        dc.setPassiveAddress("127.0.0.1");
        dc.setPassiveExternalAddress("127.0.0.1");
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        Listener listener = lf.createListener();
        factory.addListener("default", listener);
        ConnectionConfigFactory cc = new ConnectionConfigFactory();
        cc.setAnonymousLoginEnabled(false);
        factory.setConnectionConfig(cc.createConnectionConfig());
        PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
        uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = uf.createUserManager();
        BaseUser user = new BaseUser();                     // read only: no write permission
        user.setName(str(cfg, "user"));
        user.setPassword(str(cfg, "password"));
        user.setHomeDirectory(new File(data, "ftp").getAbsolutePath());
        users.save(user);
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
        ftpPort = listener.getPort();
    }

    // Small PNG drawn pixel by pixel (no AWT toolkit needed)
    private static byte[] makeLogo() throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 32; y++)
                img.setRGB(x, y, (x < 4 || x > 59 || y < 4 || y > 27) ? 0xFFFFFF : 0x005AA0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public String host() {
        return "localhost:" + https.getAddress().getPort();
    }

    public int ftpPort() {
        return ftpPort;
    }

    public String clientId() {
        return str(db, "clientid");
    }

    public String clientSecret() {
        return str(db, "clientsecret");
    }

    public void stop() {
        try {
            if (https != null) https.stop(0);
        } finally {
            if (pool != null) pool.shutdownNow();
            if (ftp != null && !ftp.isStopped()) ftp.stop();
        }
    }

    /** Agrees ("agree") or cancels ("cancel") an approval request the app has sent. */
    public synchronized void decide(String requestId, String status, String user) {
        if (!AGREE.equals(status) && !CANCEL.equals(status))
            throw new IllegalArgumentException("status must be agree or cancel: " + status);
        JsonObject q = requests.get(requestId);
        if (q == null) throw new IllegalArgumentException("unknown approval request: " + requestId);
        q.addProperty("status", status);
        q.addProperty("statususer", user);
        q.addProperty("statusdate", now());
    }

    /** Sets the versioncode that companyinformation announces (the seed's is 585). */
    public synchronized void setVersionCode(int versionCode) {
        company().addProperty("versioncode", versionCode);
    }

    /** The check-ins received: user, client, latitude, longitude, action. */
    public List<Map<String, String>> checkins() {
        return Collections.unmodifiableList(new ArrayList<>(checkins));
    }

    //region HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + p.keySet());
            if (path.startsWith("/files/")) {
                file(ex, new File(data, "files"), path.substring(7), p);
            } else if (path.startsWith("/media/")) {
                file(ex, new File(data, "ftp"), path.substring(7), p);
            } else if (path.startsWith("/v1/") && path.indexOf('/', 4) > 0) {
                // A file under /v1/<clientid>/: downloadFile sends no headers, the id in the path is the check
                if (path.equals("/v1/" + clientId() + "/logo.png")) send(ex, 200, "image/png", logo);
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/")) {
                String json;
                if (!clientId().equals(ex.getRequestHeaders().getFirst("eldarex-company-id"))
                        || !clientSecret().equals(ex.getRequestHeaders().getFirst("eldarex-company-secret")))
                    json = meta(401, "Invalid company id or secret", new JsonObject());
                else
                    json = api(path.substring(4), p);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    meta(500, String.valueOf(e), new JsonObject()).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Query string plus an x-www-form-urlencoded body
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), m);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.size() > 0 && (type == null || type.contains("x-www-form-urlencoded")))
            form(new String(body.toByteArray(), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void form(String s, Map<String, String> m) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // Static file; a page POSTed smartposuser shows it in place of %smartposuser%
    private static void file(HttpExchange ex, File dir, String name, Map<String, String> p) throws IOException {
        File f = new File(dir, name);
        if (name.contains("..") || name.contains("/") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".svg") ? "image/svg+xml"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        if (p.containsKey("smartposuser") && type.startsWith("text/"))
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("%smartposuser%", p.get("smartposuser"))
                    .getBytes(StandardCharsets.UTF_8);
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    //endregion

    //region API

    private synchronized String api(String script, Map<String, String> p) {
        switch (script) {
            case "serverconnectiontest.json.php":
                return ok(obj("connection", "success"));
            case "companyinformation.json.php":
                return ok(company());
            case "reports.list.json.php":
                return ok(list("reports", arr("reports")));
            case "warehouse.list.json.php":
                return ok(list("warehouses", page(arr("warehouses"), p)));
            case "currency.list.json.php":
                return ok(list("currencies", page(arr("currencies"), p)));
            case "paymenttype.list.json.php":
                return ok(list("paymenttypes", page(arr("paymenttypes"), p)));
            case "seller.list.json.php":
                return ok(list("sellers", page(arr("sellers"), p)));
            case "supplier.list.json.php":
                return ok(list("suppliers", page(arr("suppliers"), p)));
            case "itemsstock.list.json.php":
                return ok(list("itemsstock", page(arr("itemsstock"), p)));
            // Streamed lists: meta first, and the records array is the first array. lastsync is
            // taken as "changed since": every record is sent in full, so the lists are always whole.
            case "client.list.json.php":
                return ok(list("clients", page(arr("clients"), p)));
            case "item.list.json.php":
                return ok(list("items", page(arr("items"), p)));
            case "sale.list.json.php":
                return ok(list("sales", page(filter(arr("sales"), p), p)));
            case "debts.list.json.php":
                return ok(list("charges", page(filter(arr("charges"), p), p)));
            case "payment.list.json.php":
                return ok(list("payments", page(filter(arr("payments"), p), p)));
            case "file.list.json.php":
                return ok(list("files", arr("files")));
            case "sale.sync.json.php":
                return syncSale(parse(p.get("document")));
            case "payment.sync.json.php":
                return syncPayment(parse(p.get("document")));
            case "approvers.list.json.php":
                return ok(list("approvers", arr("approvers")));
            case "approvalrequest.sync.json.php":
                return approval(parse(p.get("request")), true);
            case "approvalrequest.check.json.php":
                return approval(parse(p.get("request")), false);
            case "client.checkin.json.php":
                return checkin(p);
            case "exportconfiguration.json.php":
                if (p.get("data") == null || p.get("data").isEmpty())
                    return meta(500, "Nothing to export", obj("export", "error"));
                exported = p.get("data");
                return ok(obj("export", "success"));
            case "importconfiguration.json.php":
                return exported == null ? meta(404, "No configuration was exported", obj("config", ""))
                        : ok(obj("config", exported));
            default:
                return meta(404, "Unknown call " + script, new JsonObject());
        }
    }

    // documents (codes) and documentids filters; an absent or empty one does not filter
    private static JsonArray filter(JsonArray records, Map<String, String> p) {
        List<String> docs = csv(p.get("documents")), ids = csv(p.get("documentids"));
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if ((docs.isEmpty() || docs.contains(str(r, "document"))) && (ids.isEmpty() || ids.contains(str(r, "id"))))
                out.add(r);
        }
        return out;
    }

    private static JsonArray page(JsonArray records, Map<String, String> p) {
        int offset = Math.max(0, toInt(p.get("offset"), 0)), limit = toInt(p.get("limit"), Integer.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (int i = offset; i < records.size() && out.size() < limit; i++) out.add(records.get(i));
        return out;
    }

    private String syncSale(JsonObject d) {
        JsonArray sales = arr("sales");
        JsonObject old = stored(sales, d);
        if (old != null) return ok(synced(506, old));

        String id = nextId(sales);
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        copy(d, s, "document");
        s.addProperty("documentnumber", nextNumber(sales, str(d, "document")));
        copy(d, s, "reference", "clientid", "sellerid", "warehouseid", "paymenttypeid", "currencytypeid",
                "currencyrate", "tax", "discountmoney", "discountpercent", "documentdateTime>documentdatetime",
                "subtotal", "discounttotal", "taxtotal", "total", "ncf", "ncfType>ncftype", "editable", "comment", "user");
        String related = str(d, "relateddocumentid");
        if (!related.isEmpty()) s.addProperty("relatedindicedoc", related);
        int lineId = 0;
        for (JsonElement e : sales)
            for (JsonElement l : e.getAsJsonObject().getAsJsonArray("detail"))
                lineId = Math.max(lineId, (int) num(l.getAsJsonObject(), "id"));
        JsonArray lines = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("detail")) {
            JsonObject l = new JsonObject();
            l.addProperty("id", ++lineId);
            l.addProperty("documentid", id);
            copy(e.getAsJsonObject(), l, "reference", "itemid", "description", "quantity", "returned", "price",
                    "cost", "tax", "total", "comment", "refundid");
            lines.add(l);
        }
        s.add("detail", lines);
        sales.add(s);
        book(s);
        return ok(synced(200, s));
    }

    // What a stored sale changes: stock, the debt of a credit billing, and the sale a refund returns
    private void book(JsonObject s) {
        int type = documentType(str(s, "document"));
        if (type != 201 && type != 301) return;
        for (JsonElement e : s.getAsJsonArray("detail")) {
            JsonObject l = e.getAsJsonObject();
            double qty = num(l, "quantity") * (type == 201 ? -1 : 1);
            for (JsonElement st : arr("itemsstock")) {
                JsonObject row = st.getAsJsonObject();
                if (str(row, "warehouseid").equals(str(s, "warehouseid")) && str(row, "itemid").equals(str(l, "itemid")))
                    row.addProperty("stock", (int) (num(row, "stock") + qty));
            }
        }
        if (type == 201) {
            JsonObject pt = byId(arr("paymenttypes"), str(s, "paymenttypeid"));
            int days = pt == null ? 0 : (int) num(pt, "duedays");
            if (days <= 0) return;
            JsonObject c = new JsonObject();
            copy(s, c, "id", "document", "documentnumber", "reference", "clientid", "paymenttypeid", "currencytypeid",
                    "currencyrate", "documentdatetime");
            c.addProperty("duedatetime", plusDays(str(s, "documentdatetime"), days));
            copy(s, c, "total", "taxtotal");
            c.addProperty("paid", 0);
            copy(s, c, "ncf", "ncftype", "comment", "user");
            c.addProperty("refund", 0);
            arr("charges").add(c);
        } else {
            String related = str(s, "relatedindicedoc");
            JsonObject billing = byId(arr("sales"), related);
            if (billing != null)
                for (JsonElement e : s.getAsJsonArray("detail")) {
                    JsonObject l = e.getAsJsonObject();
                    JsonObject line = byId(billing.getAsJsonArray("detail"), str(l, "refundid"));
                    if (line != null) line.addProperty("returned", (int) (num(line, "returned") + num(l, "quantity")));
                }
            JsonObject c = byId(arr("charges"), related);
            if (c != null) c.addProperty("refund", round(num(c, "refund") + num(s, "total")));
        }
    }

    private String syncPayment(JsonObject d) {
        JsonArray payments = arr("payments");
        JsonObject old = stored(payments, d);
        if (old != null) return ok(synced(506, old));
        for (JsonElement e : d.getAsJsonArray("detail")) {
            String charge = str(e.getAsJsonObject(), "relateddocumentid");
            if (byId(arr("charges"), charge) == null) return meta(500, "Unknown charge " + charge, new JsonObject());
        }

        String id = nextId(payments);
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        copy(d, s, "document");
        s.addProperty("documentnumber", nextNumber(payments, str(d, "document")));
        copy(d, s, "reference", "clientid", "paymenttypeid", "currencytypeid", "currencyrate",
                "documentdateTime>documentdatetime", "total", "ncf", "ncfType>ncftype", "comment", "user",
                "taxtotal", "additionaltotal", "discounttotal", "paymethoddue", "checknumber");
        s.addProperty("editable", num(d, "editable") == 1);   // the payments list reads true/false
        JsonArray lines = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("detail")) {
            JsonObject x = e.getAsJsonObject(), l = new JsonObject();
            l.addProperty("primarydocumentid", id);
            copy(x, l, "relateddocumentid", "total", "discount", "tax", "chargebalance");
            lines.add(l);
            // The amount and its discount settle the charge
            JsonObject c = byId(arr("charges"), str(x, "relateddocumentid"));
            c.addProperty("paid", round(num(c, "paid") + num(x, "total") + num(x, "discount")));
        }
        s.add("detail", lines);
        payments.add(s);
        return ok(synced(200, s));
    }

    // The same document: its id, or its reference and date when the app has no id yet
    private static JsonObject stored(JsonArray docs, JsonObject d) {
        for (JsonElement e : docs) {
            JsonObject s = e.getAsJsonObject();
            if (!str(d, "id").isEmpty() ? str(s, "id").equals(str(d, "id"))
                    : str(s, "reference").equals(str(d, "reference"))
                    && str(s, "documentdatetime").equals(str(d, "documentdateTime")))
                return s;
        }
        return null;
    }

    private static JsonObject synced(int status, JsonObject doc) {
        JsonObject o = list("documents", one(doc));
        o.addProperty("status", status);
        return o;
    }

    // An open request stays open until decide(), or until the device itself reports agree (PIN)
    // or cancel; a decided request keeps its decision
    private String approval(JsonObject r, boolean sync) {
        String id = str(r, "identity");
        JsonObject q = requests.get(id);
        if (!sync) return q == null ? meta(504, "Approval request " + id + " is not on the server", new JsonObject())
                : ok(list("requests", one(q)));
        if (id.isEmpty()) return meta(500, "Approval request without id", new JsonObject());
        if (q == null) {
            q = new JsonObject();
            q.addProperty("requestid", id);
            copy(r, q, "requesttype", "requestdate", "requestuser", "requestreference", "requestdata");
            q.addProperty("status", OPEN);
            copy(r, q, "statususer", "statusdate", "comment", "extras");
            requests.put(id, q);
            if (verbose) System.out.println("approval request " + id + " (" + str(q, "requesttype") + ") is open");
        }
        if (OPEN.equals(str(q, "status"))) {
            copy(r, q, "comment");
            String status = str(r, "status");
            if (AGREE.equals(status) || CANCEL.equals(status)) {
                q.addProperty("status", status);
                copy(r, q, "statususer", "statusdate", "extras");
            }
        }
        return ok(list("requests", one(q)));
    }

    private String checkin(Map<String, String> p) {
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : Arrays.asList("user", "client", "latitude", "longitude", "action"))
            c.put(k, p.containsKey(k) ? p.get(k) : "");
        checkins.add(c);
        // "update" moves the client to where the device stands
        JsonObject client = byId(arr("clients"), c.get("client"));
        if ("update".equals(c.get("action")) && client != null) {
            JsonObject loc = client.getAsJsonObject("location");
            loc.addProperty("latitude", toDouble(c.get("latitude")));
            loc.addProperty("longitude", toDouble(c.get("longitude")));
        }
        return ok(obj("checkin", "success"));
    }

    //endregion

    //region JSON helpers

    // meta first, as the streamed lists need
    private String meta(int code, String message, JsonElement data) {
        JsonObject m = new JsonObject();
        m.addProperty("responseCode", code);
        m.addProperty("message", message);
        return "{\"meta\":" + gson.toJson(m) + ",\"data\":" + gson.toJson(data) + "}";
    }

    private String ok(JsonElement data) {
        return meta(200, "OK", data);
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject list(String key, JsonArray records) {
        JsonObject o = new JsonObject();
        o.add(key, records);
        return o;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject parse(String json) {
        if (json == null) throw new IllegalArgumentException("missing JSON parameter");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private JsonObject company() {
        return db.getAsJsonObject("company");
    }

    private JsonArray arr(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    // Copies keys, "from>to" renames; a missing value becomes ""
    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            String[] n = k.split(">");
            JsonElement v = from.get(n[0]);
            if (v == null || v.isJsonNull()) to.addProperty(n[n.length - 1], "");
            else to.add(n[n.length - 1], v.deepCopy());
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject byId(JsonArray a, String id) {
        for (JsonElement e : a)
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static String nextId(JsonArray a) {
        long max = 0;
        for (JsonElement e : a) max = Math.max(max, (long) toDouble(str(e.getAsJsonObject(), "id")));
        return String.valueOf(max + 1);
    }

    // Small numbers: the streamed parsers read documentnumber with Integer.parseInt
    private static int nextNumber(JsonArray a, String document) {
        int max = 0;
        for (JsonElement e : a)
            if (str(e.getAsJsonObject(), "document").equals(document))
                max = Math.max(max, (int) num(e.getAsJsonObject(), "documentnumber"));
        return max + 1;
    }

    // documenttype of a document code, from the configured documents
    private int documentType(String document) {
        JsonObject conf = company().getAsJsonObject("configurations");
        if (conf == null || !conf.has("documents")) return 0;
        for (JsonElement e : conf.getAsJsonArray("documents")) {
            JsonObject options = e.getAsJsonObject().getAsJsonObject("options");
            if (options != null && str(options, "document").equals(document)) return (int) num(options, "documenttype");
        }
        return 0;
    }

    private static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null)
            for (String x : s.split(","))
                if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    private static String plusDays(String date, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.DATE, days);
            return f.format(c.getTime());
        } catch (Exception e) {
            return date;
        }
    }

    //endregion

    /** Runs the stand-in: args [httpsPort=8443] [ftpPort=2121]; reads "agree|cancel ID USER" lines. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? Integer.parseInt(args[1]) : 2121);
        s.verbose = true;
        JsonObject ftp = s.company().getAsJsonObject("ftp");
        System.out.println("Server stand-in on " + s.host() + " (set PREFERENCES_SERVER to it)");
        System.out.println("company id: " + s.clientId() + "  secret: " + s.clientSecret());
        System.out.println("ftp: localhost:" + s.ftpPort() + "  user: " + str(ftp, "user") + "  password: " + str(ftp, "password"));
        for (JsonElement e : s.arr("approvers"))
            System.out.println("approver: " + str(e.getAsJsonObject(), "user") + "  token: " + str(e.getAsJsonObject(), "token"));
        System.out.println("Type \"agree <requestid> <user>\" or \"cancel <requestid> <user>\" to decide an approval request.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w.length != 3) continue;
            try {
                s.decide(w[1], w[0], w[2]);
                System.out.println(w[1] + ": " + w[0]);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        Thread.currentThread().join();   // stdin closed: run until killed
    }
}
