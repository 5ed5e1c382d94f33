// Stand-in for the app's work-safety backend (http://203.0.113.10:8181/worksafety/..., which can't be had):
// a small HTTP server on 127.0.0.1 answering the app's endpoints from its data file (stubs/server/data.json),
// keeping every change (logins, presets, uploads, avatar, default pictures) in memory only. It serves
// stubs/server/files/ and the uploaded files at /worksafety/files/<name>; "{base}" in the data stands for
// http://<Host of the request>/worksafety, so file URLs always name the server actually reached.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkSafetyServer {
    private static final String BASE = "{base}";
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final File filesDir;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, JsonObject> tokens = new HashMap<>();   // token -> user
    private final Map<String, byte[]> uploads = new HashMap<>();      // file name -> content
    private int nextPresetId;

    private WorkSafetyServer(int port, File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        for (JsonElement p : data.getAsJsonArray("presets")) {
            nextPresetId = Math.max(nextPresetId, p.getAsJsonObject().get("presetId").getAsInt());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/worksafety/", this::handle);
        http.start();
    }

    public static WorkSafetyServer start(int port) throws IOException {
        return start(port, "stubs/server/data.json");
    }

    public static WorkSafetyServer start(int port, String dataFile) throws IOException {
        return new WorkSafetyServer(port, new File(dataFile));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WorkSafetyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("WorkSafetyServer at " + server.getBaseUrl() + "/worksafety/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/worksafety/".length());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/worksafety";
        if (path.startsWith("files/")) {
            serveFile(ex, new File(path).getName());
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        String[] file = new String[2];   // file name and content (ISO-8859-1, one char per byte) of the multipart file
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, form, file);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        JsonObject user = tokens.get(ex.getRequestHeaders().getFirst("token"));
        JsonObject answer;
        try {
            if (path.equals("group/user/login.htm")) {
                answer = login(form);
            } else if (user == null) {
                answer = result("403", "请先登录系统");
            } else if (path.equals("city/query_City_By_UserId.htm")) {
                answer = rows(cities(user));
            } else if (path.equals("workSafety/query_App_WorkSafety_Type_List.htm")
                    || path.equals("workSafety/query_App_WorkSafety_List_By_ParentId.htm")) {
                answer = rows(items(form, null));
            } else if (path.equals("workSafety/search_WorkSafety_List_By_UserId.htm")) {
                answer = rows(items(form, form.get("workSafetyName")));
            } else if (path.equals("hikvision/get_Track_Record.htm")) {
                answer = rows(track(form));
            } else if (path.equals("hikvision/preset_list.htm")) {
                answer = rows(select(data.getAsJsonArray("presets"), "cameraUuid", form.get("cameraUuid")));
            } else if (path.equals("hikvision/preset_add.htm")) {
                answer = addPreset(form);
            } else if (path.equals("hikvision/preset_clear.htm")) {
                answer = clearPreset(form);
            } else if (path.equals("file/upload.htm")) {
                answer = upload(file, base);
            } else if (path.equals("group/user/update_icon.htm")) {
                user.addProperty("icon", form.get("icon").replace(base, BASE));
                answer = result("200", "头像修改成功");
            } else if (path.equals("workSafety/update_Default_Pic.htm")) {
                answer = updateDefaultPic(form, base);
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (RuntimeException e) {
            answer = result("500", "请求参数有误: " + e);
        }
        send(ex, "application/json;charset=utf-8", gson.toJson(answer).replace(BASE, base).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("userName").getAsString().equals(form.get("userName"))
                    && user.get("passWord").getAsString().equals(form.get("passWord"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject d = new JsonObject();
                d.add("nickName", user.get("nickName"));
                d.add("userId", user.get("userId"));
                d.addProperty("token", token);
                JsonObject answer = result("200", "登录成功");
                answer.add("data", d);
                return answer;
            }
        }
        return result("500", "用户名或密码错误");
    }

    private JsonArray cities(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("cityIds")) {
            out.addAll(select(data.getAsJsonArray("cities"), "cityId", id.getAsString()));
        }
        return out;
    }

    // the items under parentId, in cityId when it is sent (items without a cityId belong to every city),
    // whose name contains the given text when there is one
    private JsonArray items(Map<String, String> form, String name) {
        String cityId = form.get("cityId");
        JsonArray out = new JsonArray();
        for (JsonElement e : select(data.getAsJsonArray("workSafety"), "parentId", form.get("parentId"))) {
            JsonObject o = e.getAsJsonObject();
            if ((cityId == null || cityId.isEmpty() || !o.has("cityId") || o.get("cityId").getAsString().equals(cityId))
                    && (name == null || o.get("workSafetyName").getAsString().contains(name))) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonArray track(Map<String, String> form) {
        long start = Long.parseLong(form.get("startTime"));
        long end = Long.parseLong(form.get("endTime"));
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement e : select(data.getAsJsonArray("tracks"), "cameraUuid", form.get("cameraUuid"))) {
            long t = time(e.getAsJsonObject());
            if (t >= start && t <= end) {
                points.add(e.getAsJsonObject());
            }
        }
        points.sort(Comparator.comparingLong(WorkSafetyServer::time));
        JsonArray out = new JsonArray();
        for (JsonObject p : points) {
            out.add(p);
        }
        return out;
    }

    private static long time(JsonObject point) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(point.get("time").getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject addPreset(Map<String, String> form) {
        JsonObject preset = new JsonObject();
        preset.addProperty("presetId", ++nextPresetId);
        preset.addProperty("cameraUuid", form.get("cameraUuid"));
        preset.addProperty("cameraNCHAN", form.get("cameraNCHAN"));
        preset.addProperty("cameraPreset", form.get("cameraPreset"));
        data.getAsJsonArray("presets").add(preset);
        return result("200", "添加预置点成功");
    }

    private JsonObject clearPreset(Map<String, String> form) {
        for (Iterator<JsonElement> it = data.getAsJsonArray("presets").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("presetId").getAsString().equals(form.get("presetId"))) {
                it.remove();
                return result("200", "清除预置点成功");
            }
        }
        return result("500", "预置点不存在");
    }

    private JsonObject upload(String[] file, String base) {
        if (file[0] == null) {
            return result("500", "没有上传文件");
        }
        String name = "u" + (uploads.size() + 1) + (file[0].contains(".") ? file[0].substring(file[0].lastIndexOf('.')) : "");
        uploads.put(name, file[1].getBytes(StandardCharsets.ISO_8859_1));
        JsonObject d = new JsonObject();
        d.addProperty("accessUrl", base + "/files/" + name);
        JsonObject answer = result("200", "上传成功");
        answer.add("data", d);
        return answer;
    }

    private JsonObject updateDefaultPic(Map<String, String> form, String base) {
        JsonArray found = select(data.getAsJsonArray("workSafety"), "workSafetyId", form.get("workSafetyId"));
        if (found.size() == 0) {
            return result("500", "监控点不存在");
        }
        found.get(0).getAsJsonObject().addProperty("parameter", form.get("parameter").replace(base, BASE));
        return result("200", "修改默认图片成功");
    }

    private static JsonArray select(JsonArray all, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject result(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject rows(JsonArray rows) {
        JsonObject answer = result("200", rows.size() > 0 ? "查询成功" : "暂无数据");
        answer.add("rows", rows);
        return answer;
    }

    // parts: "--boundary" CRLF headers CRLF CRLF content CRLF; text fields go to form, the part with a filename to file
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> form, String[] file) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2));
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (filename.find()) {
                file[0] = filename.group(1);
                file[1] = content;
            } else if (name.find()) {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] content = uploads.get(name);
        File f = new File(filesDir, name);
        if (content == null && f.isFile()) {
            content = Files.readAllBytes(f.toPath());
        }
        if (content == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, type != null ? type : "application/octet-stream", content);
    }

    private static void send(HttpExchange ex, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
