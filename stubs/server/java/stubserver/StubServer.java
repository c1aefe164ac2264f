/*
 * Stand-in for the servers the app calls, which cannot be had here: the center server (site
 * list), a site's server (login, passwords, score sheets, scores, pages), the upload address, the
 * update address and WeChat's two sign-in calls. One HTTP server on 127.0.0.1 and a free port,
 * with its own data file (stubs/server/data.json). It keeps its state in memory: passwords,
 * verification codes, submitted scores, uploaded files and WeChat tokens.
 *
 * Requests post {"1": {"command": ..., ...}}; replies answer under "1" with the field names of
 * the app's Response classes. client() gives an OkHttpClient that also sends the fixed hosts of
 * the code (update.example, api.weixin.qq.com) here.
 *
 * Start on its own: java stubserver.StubServer [port] (class path: test classes and gson).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class StubServer {
    public static final String DATA_FILE = "stubs/server/data.json";
    public static final List<String> REDIRECTED_HOSTS = List.of("update.example", "api.weixin.qq.com");

    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> verifyCodes = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, JsonObject> tokens = Collections.synchronizedMap(new HashMap<>());
    private final List<JsonObject> submissions = Collections.synchronizedList(new ArrayList<>());
    private final File uploadDir;
    private volatile boolean failSubmissions = false;
    private volatile long clockAhead = 0;

    public StubServer() throws IOException {
        this(0);
    }

    public StubServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        uploadDir = Files.createTempDirectory("stub-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("center URL: " + stub.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The center server's address, and each site's server address. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** An OkHttpClient that sends the code's fixed hosts to this server. */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (REDIRECTED_HOSTS.contains(url.host())) {
                url = url.newBuilder().scheme("http").host("127.0.0.1").port(port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }).build();
    }

    /** The verification code last sent to an account, as the SMS shows it. */
    public String verificationCode(String account) {
        return verifyCodes.get(account);
    }

    /** The score submissions received, in order. */
    public List<JsonObject> submissions() {
        return new ArrayList<>(submissions);
    }

    /** While set, score submissions are refused with errcode "1". */
    public void setFailSubmissions(boolean fail) {
        failSubmissions = fail;
    }

    /** How far this server's clock runs ahead of the machine's, in milliseconds. */
    public void setClockAhead(long millis) {
        clockAhead = millis;
    }

    public JsonObject user(String account) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (account != null && (account.equals(user.get("account").getAsString())
                    || account.equals(user.get("mobile").getAsString()))) {
                return user;
            }
        }
        return null;
    }

    /** The version record served at the update address. */
    public JsonObject version() {
        return data.getAsJsonObject("version");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/upload")) {
                upload(exchange, body);
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, new File(uploadDir, path.substring("/files/".length())));
            } else if (path.equals("/app-configure/")) {
                JsonObject record = version().deepCopy();
                record.addProperty("apkUrl", "http://update.example/app-configure/" + version().get("apk").getAsString());
                reply(exchange, 200, "application/json", record.toString());
            } else if (path.startsWith("/app-configure/")) {
                byte[] apk = ("stand-in package " + version().get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8);
                reply(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/sns/oauth2/access_token")) {
                reply(exchange, 200, "application/json", weChatToken(query(exchange)).toString());
            } else if (path.equals("/sns/userinfo")) {
                reply(exchange, 200, "application/json", weChatUserInfo(query(exchange)).toString());
            } else if (path.endsWith(".html")) {
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>" + path + "</h1></body></html>";
                reply(exchange, 200, "text/html; charset=utf-8", page);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("1");
                JsonObject answer = command(path, request);
                if (answer == null) {
                    reply(exchange, 404, "text/plain", "unknown call " + path);
                    return;
                }
                JsonObject envelope = new JsonObject();
                envelope.add("1", answer);
                reply(exchange, 200, "application/json", envelope.toString());
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private JsonObject command(String path, JsonObject request) {
        String command = request.has("command") ? request.get("command").getAsString() : "";
        JsonObject answer = new JsonObject();
        answer.addProperty("command", command);
        answer.addProperty("errcode", "0");
        answer.addProperty("errdesc", "");
        switch (path) {
            case "/commparaconf/querycommparaconflist":
                answer.add("commparaconflist", sites(string(request, "paramvalue")));
                return answer;
            case "/usr/login":
                return login(request, answer);
            case "/misrobot-service/user/checkuserisexist":
                answer.addProperty("isexist", user(string(request, "mobile")) != null);
                return answer;
            case "/usr/resetpasswordrequest":
                return resetPasswordRequest(request, answer);
            case "/usr/resetpassword":
                return resetPassword(request, answer);
            case "/usr/changepassword":
                return changePassword(request, answer);
            case "/misrobot-service/grade/getgradeitemlist":
                return gradeItems(request, answer);
            case "/misrobot-service/grade/submitckscore":
                return submitScore(request, answer);
            default:
                return null;
        }
    }

    private JsonArray sites(String name) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            String siteName = site.get("paramvalue").getAsString();
            if (!name.isEmpty() && !name.equals(siteName)) continue;
            JsonObject bean = new JsonObject();
            bean.addProperty("paramcode", "ip_routinglist");
            bean.addProperty("paramvalue", siteName);
            // The address split as the app's settings dialog splits "http://host:port/".
            bean.addProperty("param1", "http://127.0.0.1");
            bean.addProperty("param2", String.valueOf(port()));
            bean.addProperty("param3", site.get("param3").getAsString());
            bean.addProperty("param5", site.get("param5").getAsString());
            bean.addProperty("param8", baseUrl() + "upload");
            bean.addProperty("param10", site.get("register").getAsBoolean() ? baseUrl() + "register.html" : "");
            list.add(bean);
        }
        return list;
    }

    private JsonObject login(JsonObject request, JsonObject answer) {
        JsonObject user = user(string(request, "accountname"));
        if (user == null || !user.get("password").getAsString().equals(string(request, "password"))) {
            answer.addProperty("errcode", "1");
            answer.addProperty("errdesc", "用户名或密码错误");
            return answer;
        }
        if (user.has("loginerror")) {
            answer.addProperty("errcode", user.get("loginerror").getAsString());
            answer.addProperty("errdesc", user.has("errdesc") ? user.get("errdesc").getAsString() : "");
            return answer;
        }
        answer.addProperty("userid", user.get("userid").getAsString());
        answer.addProperty("name", user.get("name").getAsString());
        answer.addProperty("sessionid", UUID.randomUUID().toString());
        answer.addProperty("currenttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + clockAhead)));
        return answer;
    }

    private JsonObject resetPasswordRequest(JsonObject request, JsonObject answer) {
        String account = string(request, "accountname");
        JsonObject user = user(account);
        if (user == null) {
            answer.addProperty("errcode", "2");
            answer.addProperty("errdesc", "账号不存在");
        } else if (user.has("loginerror") && "61".equals(user.get("loginerror").getAsString())) {
            answer.addProperty("errcode", "61");
        } else {
            verifyCodes.put(account, String.format("%06d", random.nextInt(1000000)));
        }
        return answer;
    }

    private JsonObject resetPassword(JsonObject request, JsonObject answer) {
        String account = string(request, "accountname");
        String code = verifyCodes.get(account);
        JsonObject user = user(account);
        if (user == null || code == null || !code.equals(string(request, "verifycode"))) {
            answer.addProperty("errcode", "3");
            answer.addProperty("errdesc", "验证码错误");
        } else if (!setPassword(user, string(request, "newpassword"), answer)) {
            return answer;
        } else {
            verifyCodes.remove(account);
        }
        return answer;
    }

    private JsonObject changePassword(JsonObject request, JsonObject answer) {
        JsonObject user = user(string(request, "accountname"));
        if (user == null || !user.get("password").getAsString().equals(string(request, "oldpassword"))) {
            answer.addProperty("errcode", "1");
            answer.addProperty("errdesc", "旧密码错误");
            return answer;
        }
        setPassword(user, string(request, "newpassword"), answer);
        return answer;
    }

    /** Applies the data's password rule; a password that breaks it gives errcode "2734". */
    private boolean setPassword(JsonObject user, String password, JsonObject answer) {
        int minLength = data.get("passwordMinLength").getAsInt();
        if (password.length() < minLength) {
            answer.addProperty("errcode", "2734");
            answer.addProperty("errdesc", "密码长度不能少于" + minLength + "位");
            return false;
        }
        user.addProperty("password", password);
        user.remove("loginerror");
        return true;
    }

    private JsonObject gradeItems(JsonObject request, JsonObject answer) {
        String code = string(request, "scoresheetcode");
        JsonObject sheets = data.getAsJsonObject("scoresheets");
        if (!sheets.has(code)) {
            answer.addProperty("errcode", "4");
            answer.addProperty("errdesc", "评分表不存在");
            return answer;
        }
        answer.addProperty("scoresheetcode", code);
        answer.add("queryresult", sheets.getAsJsonArray(code).deepCopy());
        return answer;
    }

    private JsonObject submitScore(JsonObject request, JsonObject answer) {
        if (failSubmissions) {
            answer.addProperty("errcode", "1");
            answer.addProperty("errdesc", "成绩保存失败");
            return answer;
        }
        submissions.add(request.deepCopy());
        answer.addProperty("scoreid", String.valueOf(submissions.size()));
        answer.addProperty("examtype", string(request, "scoretype"));
        return answer;
    }

    /**
     * Only the code parameter is checked; appid, secret and grant_type are ignored, and a code
     * from the data file can be exchanged any number of times, whereas WeChat checks the app's
     * credentials and accepts each code once, shortly after it is issued.
     */
    private JsonObject weChatToken(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("wechat")) {
            JsonObject profile = e.getAsJsonObject();
            if (profile.get("code").getAsString().equals(query.get("code"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, profile);
                reply.addProperty("access_token", token);
                // Tokens kept here never expire, though the reply gives 7200 seconds as WeChat
                // does; the refresh token is never accepted, since no refresh path is served and
                // such a call gets 404.
                reply.addProperty("expires_in", 7200);
                reply.addProperty("refresh_token", UUID.randomUUID().toString());
                reply.addProperty("openid", profile.get("openid").getAsString());
                reply.addProperty("scope", "snsapi_userinfo");
                reply.addProperty("unionid", profile.get("unionid").getAsString());
                return reply;
            }
        }
        reply.addProperty("errcode", 40029);
        reply.addProperty("errmsg", "invalid code");
        return reply;
    }

    /**
     * The lang parameter that WeChat's user info call takes is ignored; fields come back as the
     * data file holds them.
     */
    private JsonObject weChatUserInfo(Map<String, String> query) {
        JsonObject profile = tokens.get(query.get("access_token"));
        JsonObject reply = new JsonObject();
        if (profile == null || !profile.get("openid").getAsString().equals(query.get("openid"))) {
            reply.addProperty("errcode", 40001);
            reply.addProperty("errmsg", "invalid credential");
            return reply;
        }
        // WeChat's reply also carries a privilege array, which this one leaves out.
        for (String key : new String[]{"openid", "nickname", "sex", "language", "city", "province", "country", "headimgurl", "unionid"}) {
            reply.add(key, profile.get(key));
        }
        return reply;
    }

    /** Keeps the multipart field "file" and answers where it can be fetched again. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            int nameStart = headers.indexOf("filename=\"") + 10;
            String fileName = new File(headers.substring(nameStart, headers.indexOf('"', nameStart))).getName();
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String id = UUID.randomUUID().toString().replace("-", "");
            File dir = new File(uploadDir, id);
            dir.mkdirs();
            Files.write(new File(dir, fileName).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "200");
            JsonObject fileData = new JsonObject();
            fileData.addProperty("url", baseUrl() + "files/" + id + "/" + fileName);
            fileData.addProperty("uri", "group1/M00/" + id + "/" + fileName);
            fileData.addProperty("fullname", fileName);
            fileData.addProperty("file_size", String.valueOf(content.length()));
            reply.add("data", fileData);
            reply(exchange, 200, "application/json", reply.toString());
            return;
        }
        reply(exchange, 200, "application/json", "{\"code\":\"400\"}");
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        File target = file.getCanonicalFile();
        if (!target.getPath().startsWith(uploadDir.getCanonicalPath() + File.separator) || !target.isFile()) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        reply(exchange, 200, "application/octet-stream", Files.readAllBytes(target.toPath()));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String string(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
