/*
 * Stand-in for the app's backend server (https://<name>.example:8070/TF02/V2/...) and for the
 * outside http:// services the app calls: the etouch weather service (weather_mini), the Mob city
 * list (v1/weather/citys), and the image and article URLs in its data. A small working
 * replacement on the JDK's HTTP server, bound to 127.0.0.1 only, with its state in memory, seeded
 * from stubs/server/data/seed.json. Outside hosts reach it as proxy requests (absolute URI)
 * through the JVM's http.proxyHost/http.proxyPort, which start() sets together with
 * medicalpad.server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

	private static final String API = "/TF02/V2/";

	// Paths chosen here for the app's data classes that were missing from the first commit. The
	// app's classes use the same paths (all with the token header, replies {"code","info","data"}).
	/** Drug name search (DrugSearchResultData): POST {"name":kw}, data = [Drug fields]. */
	public static final String PATH_DRUG_NAME_SEARCH = API + "drug/drugname/list";
	/** Drug search with introductions (DrugWithIntroductionSearchResultData): POST {"name":kw}, data = [Drug fields + "introduction"]. */
	public static final String PATH_DRUG_INTRODUCTION_SEARCH = API + "drug/drugintroduction/list";
	/** Collected-or-not check (LauncherCollectionActionData.judge): GET ?tel=&id=, code "0" collected, "2" not. */
	public static final String PATH_COLLECT_JUDGE = API + "collect/newscollect/judge";
	/** Drug guard (HealthyServiceGuardResultFragment): POST {"drugs":[{name,bwm}],"conditions":[..]}, data = [DrugConflict fields]. */
	public static final String PATH_DRUG_GUARD_CHECK = API + "drug/guard/check";
	/** Feedback (FeedbackActivity): POST {"tel","content"}, code "0" on success. */
	public static final String PATH_FEEDBACK = API + "help/feedback/create";

	private static final String[] KINDS = {"bloodpressure", "bloodsugar", "heartrate", "bodyfat", "bloodraise"};
	private static final String[][] KIND_FIELDS = {
			{"bpSp", "bpDp", "bpHr"}, {"gludata"}, {"ecgdata", "numberturns"},
			{"bfWeight", "bfFatRate", "bfMuscleRate", "bfWaterRate"}, {"rsp02data"}};
	private static final int PAGE = 10;

	private static StubServer instance;

	private final HttpServer http;
	private final int port;

	// state, guarded by this
	private JsonObject seed;
	private final List<JsonObject> accounts = new ArrayList<>();
	private final Map<Integer, JsonObject> members = new LinkedHashMap<>();
	private final Map<Integer, Integer> memberAccount = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final List<JsonObject> readings = new ArrayList<>();
	private final List<JsonObject> reminders = new ArrayList<>();
	private final Map<Integer, JsonObject> news = new LinkedHashMap<>();
	private final Map<Integer, Set<Integer>> collections = new HashMap<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> pages = new HashMap<>();
	private final Set<String> images = new LinkedHashSet<>();
	private int nextReadingId;
	private int versionCode;
	private String apkName;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		this.port = http.getAddress().getPort();
		load();
		http.start();
	}

	/** Starts the server once on a free port and sets the system properties; returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		setProperties(instance.port);
		return instance;
	}

	/** Reseeds the running server's state from the data file. */
	public static synchronized void reset() {
		start().load();
	}

	/** Test hook: the version code the update check serves (the seed's until the next reset). */
	public static synchronized void setServedVersionCode(int code) {
		StubServer s = start();
		synchronized (s) {
			s.versionCode = code;
		}
	}

	public static void main(String[] args) throws IOException {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : 18070;
		synchronized (StubServer.class) {
			instance = new StubServer(p);
		}
		setProperties(p);
		System.out.println("StubServer on http://127.0.0.1:" + p + " (also an HTTP proxy for the outside hosts)");
	}

	private static void setProperties(int port) {
		System.setProperty("medicalpad.server", "http://127.0.0.1:" + port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	// ---------------------------------------------------------------- seed

	private static File seedFile() {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		for (; dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/server/data/seed.json");
			if (f.isFile()) return f;
		}
		throw new IllegalStateException("stubs/server/data/seed.json not found");
	}

	private synchronized void load() {
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		accounts.clear(); members.clear(); memberAccount.clear(); tokens.clear(); readings.clear();
		reminders.clear(); news.clear(); collections.clear(); feedback.clear(); files.clear();
		pages.clear(); images.clear();
		nextReadingId = 1;
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.deepCopy().getAsJsonObject();
			accounts.add(a);
			images.add(a.get("photo").getAsString());
			for (JsonElement m : a.getAsJsonArray("members")) {
				JsonObject mo = m.getAsJsonObject();
				members.put(mo.get("id").getAsInt(), mo);
				memberAccount.put(mo.get("id").getAsInt(), a.get("id").getAsInt());
				images.add(mo.get("picture").getAsString());
			}
		}
		for (JsonElement e : seed.getAsJsonArray("readings")) {
			JsonObject r = e.deepCopy().getAsJsonObject();
			r.addProperty("t", relative(r.get("daysAgo").getAsInt(), r.get("time").getAsString()));
			r.addProperty("id", nextReadingId++);
			readings.add(r);
		}
		for (JsonElement e : seed.getAsJsonArray("reminders")) {
			JsonObject r = e.deepCopy().getAsJsonObject();
			r.addProperty("t", relative(r.get("daysAgo").getAsInt(), "09:00:00"));
			reminders.add(r);
		}
		for (JsonElement e : seed.getAsJsonArray("news")) {
			JsonObject n = e.deepCopy().getAsJsonObject();
			n.addProperty("t", relative(n.get("daysAgo").getAsInt(), "08:00:00"));
			news.put(n.get("id").getAsInt(), n);
			images.add(n.get("newsFront").getAsString());
			pages.put(n.get("netUrl").getAsString(), n.get("newsHead").getAsString() + "\n" + n.get("newsDescription").getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject n = e.getAsJsonObject();
			images.add(n.get("newsFront").getAsString());
			pages.put(n.get("netUrl").getAsString(), n.get("newsHead").getAsString());
		}
		JsonObject v = seed.getAsJsonObject("appVersion");
		versionCode = v.get("versionCode").getAsInt();
		apkName = v.get("file").getAsString();
		files.put("apk/" + apkName, makeApk(v));
	}

	/** Midnight of daysAgo days back plus the time "HH:mm:ss", in ms. */
	private static long relative(int daysAgo, String time) {
		Calendar c = Calendar.getInstance();
		String[] hms = time.split(":");
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
		c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String usDate(long t) {
		return new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US).format(new Date(t));
	}

	private static long parseTime(String s) {
		for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "MMM d, yyyy h:mm:ss a", "yyyy-MM-dd"}) {
			try {
				return new SimpleDateFormat(f, Locale.US).parse(s).getTime();
			} catch (ParseException ignored) {
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private static final class Req {
		String method, path, host;
		Map<String, String> query = new HashMap<>();
		byte[] raw;
		JsonObject body;
		String token, contentType;
		Integer account; // set for calls that need the token
	}

	private static final class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		String range;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req q = new Req();
			URI uri = ex.getRequestURI();
			q.method = ex.getRequestMethod();
			q.path = uri.getRawPath();
			q.host = uri.getHost();
			q.token = ex.getRequestHeaders().getFirst("token");
			q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			String rq = uri.getRawQuery();
			if (rq != null) {
				for (String kv : rq.replaceFirst("^\\?+", "").split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) q.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
				}
			}
			q.raw = readAll(ex.getRequestBody());
			q.body = parseBody(q.raw, q.contentType);
			String self = ex.getRequestHeaders().getFirst("Host");
			if (q.host == null && self == null) self = "127.0.0.1:" + port;
			synchronized (this) {
				reply = q.host != null ? outside(q, uri) : backend(q, self);
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			if (reply.status == 200 && range != null && range.startsWith("bytes=") && !reply.type.startsWith("application/json")) {
				reply = ranged(reply, range);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.range != null) ex.getResponseHeaders().set("Content-Range", reply.range);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.bytes.length == 0 ? -1 : reply.bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) out.write(reply.bytes);
		}
	}

	private static Reply ranged(Reply r, String range) {
		String[] se = range.substring(6).split("-", -1);
		int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
		int end = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), r.bytes.length - 1) : r.bytes.length - 1;
		if (start == 0 && end == r.bytes.length - 1) return r;
		if (start >= r.bytes.length || start > end) return new Reply(416, "text/plain", new byte[0]);
		byte[] part = new byte[end - start + 1];
		System.arraycopy(r.bytes, start, part, 0, part.length);
		Reply p = new Reply(206, r.type, part);
		p.range = "bytes " + start + "-" + end + "/" + r.bytes.length;
		return p;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	/** A JSON object body, also when sent as a quoted JSON string; anything else gives {}. */
	private static JsonObject parseBody(byte[] raw, String type) {
		if (raw.length == 0 || (type != null && type.startsWith("multipart/"))) return new JsonObject();
		try {
			JsonReader r = new JsonReader(new StringReader(new String(raw, StandardCharsets.UTF_8)));
			r.setLenient(true);
			JsonElement e = JsonParser.parseReader(r);
			if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
				JsonReader r2 = new JsonReader(new StringReader(e.getAsString()));
				r2.setLenient(true);
				e = JsonParser.parseReader(r2);
			}
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	private static Reply json(JsonObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject result(String code, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("info", info);
		return o;
	}

	private static Reply code(String code, String info) {
		return json(result(code, info));
	}

	private static Reply ok(String info, JsonElement data) {
		JsonObject o = result("0", info);
		o.add("data", data);
		return json(o);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static Integer integer(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A body value, or the query value of the same name. */
	private static String param(Req q, String key) {
		String v = str(q.body, key);
		return v != null ? v : q.query.get(key);
	}

	// ---------------------------------------------------------------- backend routes

	private Reply backend(Req q, String self) throws Exception {
		String p = q.path;
		if (p.startsWith("/files/")) {
			byte[] f = files.get(p.substring(7));
			return f == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "application/octet-stream", f);
		}
		if (!p.startsWith(API)) return new Reply(404, "text/plain", ("no such path " + p).getBytes(StandardCharsets.UTF_8));
		String r = p.substring(API.length());
		boolean post = "POST".equals(q.method);
		// calls made without a token
		switch (r) {
			case "account/familyaccount/login": return post ? login(q) : notAllowed();
			case "account/familyaccountbytel/validate": return validateTel(q);
			case "account/pwdbytel/update": return post ? pwdByTel(q) : notAllowed();
			case "appInfo/appOTA": return ota(q, self);
		}
		q.account = q.token == null ? null : tokens.get(q.token);
		if (q.account == null) return code("7099", "身份验证失败，请重新登录");
		if (r.startsWith("medicaldata/")) {
			String[] parts = r.split("/");
			if (parts.length == 2 && parts[1].equals("upload")) return post ? upload(q, self) : notAllowed();
			int kind = parts.length == 3 ? indexOf(KINDS, parts[1]) : -1;
			if (kind >= 0 && parts[2].equals("list")) return readingsList(q, kind);
			if (kind >= 0 && parts[2].equals("create")) return post ? readingCreate(q, kind) : notAllowed();
		}
		if (p.equals(PATH_DRUG_NAME_SEARCH)) return drugs(q, false);
		if (p.equals(PATH_DRUG_INTRODUCTION_SEARCH)) return drugs(q, true);
		if (p.equals(PATH_DRUG_GUARD_CHECK)) return post ? guardCheck(q) : notAllowed();
		if (p.equals(PATH_COLLECT_JUDGE)) return collect(q, "judge");
		if (p.equals(PATH_FEEDBACK)) return feedback(q);
		switch (r) {
			case "info/allfamilymembers/list": return memberList(q);
			case "info/ppwdAndStatus": return post ? ppwd(q) : notAllowed();
			case "remind/todayremind/list": return reminds(q, true);
			case "remind/alltodayremind/list": return reminds(q, false);
			case "remind/historyremind": return remindHistory(q);
			case "news/todayrecommend/list": return recommend(q, integer(param(q, "numbers")));
			case "news/moretodayrecommend/list": return recommend(q, PAGE);
			case "news/healthservicead/list": return serviceAds(q);
			case "collect/newscollect/list": return collect(q, "list");
			case "collect/newscollect/create": return collect(q, "create");
			case "collect/newscollect/delete": return collect(q, "delete");
			case "help/answer/list": return ok("", new JsonPrimitive(encrypt(seed.getAsJsonArray("help").toString())));
		}
		return new Reply(404, "text/plain", ("no such path " + p).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notAllowed() {
		return new Reply(405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
	}

	private static int indexOf(String[] a, String s) {
		for (int i = 0; i < a.length; i++) if (a[i].equals(s)) return i;
		return -1;
	}

	private JsonObject accountByTel(String tel) {
		for (JsonObject a : accounts) if (a.get("tel").getAsString().equals(tel)) return a;
		return null;
	}

	private JsonObject account(int id) {
		for (JsonObject a : accounts) if (a.get("id").getAsInt() == id) return a;
		return null;
	}

	/** The caller's account unless a "tel" given with the request names another one. */
	private boolean telMismatch(Req q) {
		String tel = param(q, "tel");
		return tel != null && !tel.equals(account(q.account).get("tel").getAsString());
	}

	private Reply login(Req q) {
		String tel = str(q.body, "tel"), mail = str(q.body, "mail"), pwd = str(q.body, "pwd");
		if ((tel == null && mail == null) || pwd == null) return code("1", "账号或密码不能为空");
		JsonObject a = null;
		for (JsonObject x : accounts) {
			if (tel != null ? x.get("tel").getAsString().equals(tel) : x.get("mail").getAsString().equalsIgnoreCase(mail)) a = x;
		}
		if (a == null) return code("2", "账号不存在");
		if (!a.get("pwd").getAsString().equals(pwd)) return code("1", "密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.get("id").getAsInt());
		JsonObject d = new JsonObject();
		d.addProperty("id", a.get("id").getAsInt());
		d.addProperty("family", a.get("family").getAsString());
		d.addProperty("account", a.get("account").getAsString());
		d.addProperty("tel", a.get("tel").getAsString());
		d.addProperty("mail", a.get("mail").getAsString());
		d.addProperty("photo", a.get("photo").getAsString());
		d.addProperty("createtime", usDate(parseTime(a.get("createtime").getAsString())));
		d.addProperty("token", token);
		return ok("登录成功", d);
	}

	private Reply validateTel(Req q) {
		return accountByTel(q.query.get("tel")) != null ? code("1", "手机号已注册") : code("0", "手机号未注册");
	}

	private Reply pwdByTel(Req q) {
		JsonObject a = accountByTel(str(q.body, "tel"));
		String pwd = str(q.body, "pwd");
		if (a == null) return code("1", "手机号未注册");
		if (pwd == null || pwd.isEmpty()) return code("1", "密码不能为空");
		a.addProperty("pwd", pwd);
		return code("0", "密码修改成功");
	}

	private Reply memberList(Req q) {
		if (telMismatch(q)) return code("1", "账号不匹配");
		JsonArray arr = new JsonArray();
		for (JsonObject m : members.values()) {
			if (!memberAccount.get(m.get("id").getAsInt()).equals(q.account)) continue;
			JsonObject o = m.deepCopy();
			o.addProperty("birthday", usDate(parseTime(m.get("birthday").getAsString())));
			long last = -1;
			for (JsonObject r : readings) if (r.get("memberId").getAsInt() == m.get("id").getAsInt()) last = Math.max(last, r.get("t").getAsLong());
			if (last > 0) o.addProperty("lasttime", usDate(last));
			arr.add(o);
		}
		return ok("", arr);
	}

	private JsonObject ownMember(Req q, String id) {
		Integer mid = integer(id);
		return mid != null && q.account.equals(memberAccount.get(mid)) ? members.get(mid) : null;
	}

	private Reply ppwd(Req q) {
		JsonObject m = ownMember(q, str(q.body, "memberId"));
		String pin = str(q.body, "ppwd");
		Integer status = integer(str(q.body, "status"));
		if (m == null) return code("1", "成员不存在");
		if (status == null || (status != 0 && status != 1)) return code("1", "状态错误");
		if (status == 1 && (pin == null || !pin.matches("\\d{4}"))) return code("1", "密码须为4位数字");
		if (pin != null && !pin.isEmpty()) m.addProperty("ppwd", pin);
		m.addProperty("status", status);
		return code("0", "设置成功");
	}

	// readings

	private Reply readingCreate(Req q, int kind) {
		JsonObject m = ownMember(q, str(q.body, "memberId"));
		if (m == null) return code("1", "成员不存在");
		String mt = str(q.body, "meatime");
		long t = mt == null ? System.currentTimeMillis() : parseTime(mt);
		if (t < 0) return code("1", "测量时间格式错误");
		JsonObject r = new JsonObject();
		r.addProperty("kind", KINDS[kind]);
		r.addProperty("memberId", m.get("id").getAsInt());
		r.addProperty("t", t);
		for (String f : KIND_FIELDS[kind]) {
			String v = str(q.body, f);
			if (v == null) {
				if (f.equals(KIND_FIELDS[kind][0])) return code("1", "缺少" + f);
				continue;
			}
			try {
				r.addProperty(f, Double.parseDouble(v));
			} catch (NumberFormatException e) {
				return code("1", f + "格式错误");
			}
		}
		if (kind == 2) r.addProperty("eegdata", str(q.body, "eegdata") == null ? "" : str(q.body, "eegdata"));
		Integer st = integer(str(q.body, "physicalstate"));
		r.addProperty("physicalstate", st == null ? 0 : st);
		r.addProperty("healthrecord", str(q.body, "healthrecord") == null ? "" : str(q.body, "healthrecord"));
		r.addProperty("pid", str(q.body, "pid") == null ? "" : str(q.body, "pid"));
		r.addProperty("id", nextReadingId++);
		readings.add(r);
		return code("0", "添加成功");
	}

	private Reply readingsList(Req q, int kind) {
		JsonObject m = ownMember(q, q.query.get("memberId"));
		if (m == null) return code("1", "成员不存在");
		String st = q.query.get("statime"), et = q.query.get("endtime");
		long from = st == null ? Long.MIN_VALUE : parseTime(st);
		long to = et == null ? Long.MAX_VALUE : parseTime(et);
		if (from == -1 || to == -1) return code("1", "日期格式错误");
		if (et != null) to += 24L * 3600 * 1000 - 1; // the end day is included
		Integer count = integer(q.query.get("count"));
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject r : readings) {
			long t = r.get("t").getAsLong();
			if (r.get("kind").getAsString().equals(KINDS[kind]) && r.get("memberId").getAsInt() == m.get("id").getAsInt() && t >= from && t <= to) hits.add(r);
		}
		hits.sort((a, b) -> Long.compare(b.get("t").getAsLong(), a.get("t").getAsLong()));
		JsonArray arr = new JsonArray();
		for (JsonObject r : hits) {
			if (count != null && arr.size() >= count) break;
			JsonObject o = new JsonObject();
			o.addProperty("id", r.get("id").getAsInt());
			o.addProperty("memberId", String.valueOf(r.get("memberId").getAsInt()));
			o.addProperty("meatime", usDate(r.get("t").getAsLong()));
			o.addProperty("createtime", usDate(r.get("t").getAsLong()));
			for (String f : KIND_FIELDS[kind]) {
				if (!r.has(f)) continue;
				double v = r.get(f).getAsDouble();
				if (v == Math.rint(v) && !f.equals("gludata") && !f.startsWith("bf") && !f.equals("rsp02data")) o.addProperty(f, (long) v);
				else o.addProperty(f, v);
			}
			if (kind == 2) o.addProperty("eegdata", r.get("eegdata").getAsString());
			o.addProperty("physicalstate", r.get("physicalstate").getAsInt());
			o.addProperty("healthrecord", r.get("healthrecord").getAsString());
			o.addProperty("delflag", "0");
			arr.add(o);
		}
		return ok("", arr);
	}

	private Reply upload(Req q, String self) {
		byte[] file = multipartFile(q.raw, q.contentType, "file");
		if (file == null) return code("1", "缺少文件");
		String name = "ecg/" + UUID.randomUUID().toString().replace("-", "") + ".dat";
		files.put(name, file);
		return ok("上传成功", new JsonPrimitive("http://" + self + "/files/" + name));
	}

	/** The content of the multipart part whose name is field, or null. */
	private static byte[] multipartFile(byte[] raw, String type, String field) {
		if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) return null;
		String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = find(raw, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length + 2;
			int headEnd = find(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0) return null;
			int next = find(raw, ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
			if (next < 0) return null;
			String head = new String(raw, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			if (head.contains("name=\"" + field + "\"")) {
				byte[] out = new byte[next - headEnd - 4];
				System.arraycopy(raw, headEnd + 4, out, 0, out.length);
				return out;
			}
			pos = next + 2;
		}
		return null;
	}

	private static int find(byte[] a, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (a[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// reminders

	private JsonObject remindItem(JsonObject r) {
		JsonObject m = members.get(r.get("memberId").getAsInt());
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(r.get("id").getAsInt()));
		o.addProperty("memberId", String.valueOf(m.get("id").getAsInt()));
		o.addProperty("membersname", m.get("membersname").getAsString());
		o.addProperty("nickname", m.get("nickname").getAsString());
		o.addProperty("picture", m.get("picture").getAsString());
		o.addProperty("remindContent", r.get("remindContent").getAsString());
		o.addProperty("remindTime", usDate(r.get("t").getAsLong()));
		return o;
	}

	/** Reminders of the caller's members, newest (highest id) first. */
	private List<JsonObject> ownReminders(Req q) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : reminders) if (q.account.equals(memberAccount.get(r.get("memberId").getAsInt()))) out.add(r);
		out.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		return out;
	}

	/** Today's reminders: latestPerMember gives each member's newest one (todayremind), else all (alltodayremind). */
	private Reply reminds(Req q, boolean latestPerMember) {
		if (telMismatch(q)) return code("1", "账号不匹配");
		long today = relative(0, "00:00:00");
		Set<Integer> seen = new LinkedHashSet<>();
		JsonArray arr = new JsonArray();
		for (JsonObject r : ownReminders(q)) {
			if (r.get("t").getAsLong() < today) continue;
			if (latestPerMember && !seen.add(r.get("memberId").getAsInt())) continue;
			arr.add(remindItem(r));
		}
		return arr.size() == 0 ? page("今日暂无提醒", arr) : ok("", arr);
	}

	private Reply remindHistory(Req q) {
		if (telMismatch(q)) return code("1", "账号不匹配");
		JsonObject m = ownMember(q, str(q.body, "memberId"));
		if (m == null) return code("1", "成员不存在");
		Integer last = integer(str(q.body, "id"));
		JsonArray arr = new JsonArray();
		for (JsonObject r : ownReminders(q)) {
			int id = r.get("id").getAsInt();
			if (r.get("memberId").getAsInt() != m.get("id").getAsInt() || (last != null && last > 0 && id >= last)) continue;
			if (arr.size() < PAGE) arr.add(remindItem(r));
		}
		return arr.size() == 0 ? page("暂无更多提醒", arr) : ok("", arr);
	}

	/** An empty page: code "2" with an empty data array. */
	private static Reply page(String info, JsonArray empty) {
		JsonObject o = result("2", info);
		o.add("data", empty);
		return json(o);
	}

	// news, ads, collections

	private JsonObject newsItem(JsonObject n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.get("id").getAsInt());
		o.addProperty("newsClassfify", n.get("newsClassfify").getAsString());
		o.addProperty("newsStatus", "1");
		o.addProperty("newsHead", n.get("newsHead").getAsString());
		o.addProperty("newsFront", n.get("newsFront").getAsString());
		o.addProperty("newsSecond", "");
		o.addProperty("newsUrl", n.get("netUrl").getAsString());
		o.addProperty("newsDescription", n.get("newsDescription").getAsString());
		o.addProperty("createDate", usDate(n.get("t").getAsLong()));
		o.addProperty("newsStick", 0);
		o.addProperty("delflag", 0);
		o.addProperty("netUrl", n.get("netUrl").getAsString());
		return o;
	}

	/** Items of the class with id below lastId ("0" = from the newest), newest first. */
	private JsonArray newsPage(String cls, Integer lastId, int size) {
		List<JsonObject> all = new ArrayList<>(news.values());
		all.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		JsonArray arr = new JsonArray();
		for (JsonObject n : all) {
			if (arr.size() >= size) break;
			int id = n.get("id").getAsInt();
			if (!n.get("newsClassfify").getAsString().equals(cls) || (lastId != null && lastId > 0 && id >= lastId)) continue;
			arr.add(newsItem(n));
		}
		return arr;
	}

	private Reply recommend(Req q, Integer size) {
		JsonArray arr = newsPage("recommend", integer(str(q.body, "id")), size == null ? PAGE : size);
		return arr.size() == 0 ? page("没有更多资讯", arr) : ok("", arr);
	}

	private JsonArray ads(String place, int max) {
		JsonArray arr = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject a = e.getAsJsonObject();
			if (!a.get("place").getAsString().equals(place) || arr.size() >= max) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", a.get("id").getAsInt());
			o.addProperty("newsHead", a.get("newsHead").getAsString());
			o.addProperty("newsFront", a.get("newsFront").getAsString());
			o.addProperty("netUrl", a.get("netUrl").getAsString());
			arr.add(o);
		}
		return arr;
	}

	private Reply serviceAds(Req q) {
		Integer n = integer(str(q.body, "numbers"));
		return ok("", ads("healthservice", n == null ? PAGE : n));
	}

	private Reply collect(Req q, String action) {
		if (telMismatch(q)) return code("1", "账号不匹配");
		Set<Integer> set = collections.computeIfAbsent(q.account, k -> new LinkedHashSet<>());
		if (action.equals("list")) {
			List<Integer> ids = new ArrayList<>(set);
			JsonArray arr = new JsonArray();
			for (int i = ids.size() - 1; i >= 0; i--) arr.add(newsItem(news.get(ids.get(i))));
			return arr.size() == 0 ? page("暂无收藏", arr) : ok("", arr);
		}
		Integer id = integer(param(q, "id"));
		if (id == null || !news.containsKey(id)) return code("1", "资讯不存在");
		switch (action) {
			case "judge": return set.contains(id) ? code("0", "已收藏") : code("2", "未收藏");
			case "create": return set.add(id) ? code("0", "收藏成功") : code("1", "已收藏过该资讯");
			default: return set.remove(id) ? code("0", "已取消收藏") : code("1", "未收藏该资讯");
		}
	}

	// drugs, feedback

	private Reply drugs(Req q, boolean withIntroduction) {
		String kw = param(q, "name");
		if (kw == null || kw.trim().isEmpty()) return code("1", "请输入药品名称");
		kw = kw.trim().toLowerCase(Locale.ROOT);
		JsonArray arr = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("drugs")) {
			JsonObject d = e.getAsJsonObject();
			// The indication (introduction "syz") also matches, so an illness finds its drugs.
			String hay = (d.get("name").getAsString() + "|" + d.get("bwm").getAsString() + "|" + d.get("spm").getAsString()
					+ "|" + str(d.getAsJsonObject("introduction"), "syz")).toLowerCase(Locale.ROOT);
			if (!hay.contains(kw)) continue;
			JsonObject o = d.deepCopy();
			if (!withIntroduction) o.remove("introduction");
			arr.add(o);
		}
		return ok(arr.size() == 0 ? "未找到相关药品" : "", arr);
	}

	/** A conflict for each chosen drug whose contraindications (jj) or pregnancy/nursing notes (ylzy) name a condition. */
	private Reply guardCheck(Req q) {
		JsonArray arr = new JsonArray();
		JsonArray conditions = q.body.has("conditions") ? q.body.getAsJsonArray("conditions") : new JsonArray();
		for (JsonElement chosen : q.body.has("drugs") ? q.body.getAsJsonArray("drugs") : new JsonArray()) {
			for (JsonElement e : seed.getAsJsonArray("drugs")) {
				JsonObject d = e.getAsJsonObject();
				if (!d.get("bwm").getAsString().equals(str(chosen.getAsJsonObject(), "bwm"))) continue;
				JsonObject in = d.getAsJsonObject("introduction");
				for (JsonElement c : conditions) {
					for (String field : new String[]{"jj", "ylzy"}) {
						String text = str(in, field);
						if (text == null || !text.contains(c.getAsString())) continue;
						JsonObject o = new JsonObject();
						o.addProperty("drugName", d.get("name").getAsString());
						o.addProperty("drugBwm", d.get("bwm").getAsString());
						o.addProperty("ruleId", d.get("instructionId").getAsString() + "-" + field);
						o.addProperty("ruleName", c.getAsString());
						o.addProperty("ruleDesc", text);
						o.addProperty("score", text.contains("禁用") ? "2" : "1");
						o.addProperty("type", field);
						arr.add(o);
					}
				}
			}
		}
		return ok("", arr);
	}

	private Reply feedback(Req q) {
		String content = str(q.body, "content");
		if (content == null || content.trim().isEmpty()) return code("1", "反馈内容不能为空");
		JsonObject f = q.body.deepCopy();
		f.addProperty("account", q.account);
		feedback.add(f);
		return code("0", "反馈成功");
	}

	// update check

	private Reply ota(Req q, String self) throws Exception {
		Integer inner = integer(q.query.get("innerVersion"));
		if (inner != null && versionCode <= inner) return code("1", "已是最新版本");
		JsonObject v = seed.getAsJsonObject("appVersion");
		byte[] apk = files.get("apk/" + apkName);
		JsonObject d = new JsonObject();
		d.addProperty("change_log", v.get("changeLog").getAsString());
		d.addProperty("MD5", md5(apk));
		d.addProperty("outer_vision", v.get("versionName").getAsString());
		d.addProperty("app_url", "http://" + self + "/files/apk/" + apkName);
		d.addProperty("size", apk.length);
		return ok("有新版本", new JsonPrimitive(encrypt(d.toString())));
	}

	private static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** AES/CBC/PKCS5Padding with the app's key and IV, as Base64 without line breaks. */
	static String encrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("TF02MedicalPad16".getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec("TF02MedicalPadIV".getBytes(StandardCharsets.US_ASCII)));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** A small zip standing for the new APK, the same bytes on every start. */
	private static byte[] makeApk(JsonObject v) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bo)) {
				ZipEntry e = new ZipEntry("assets/version.txt");
				e.setTime(0);
				z.putNextEntry(e);
				StringBuilder sb = new StringBuilder("versionCode=" + v.get("versionCode").getAsInt() + "\nversionName=" + v.get("versionName").getAsString() + "\n");
				for (int i = 0; i < 200; i++) sb.append("stand-in apk line ").append(i).append('\n');
				z.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- outside hosts (proxy requests)

	private Reply outside(Req q, URI uri) {
		String host = q.host, path = uri.getRawPath();
		if (host.equals("wthrcdn.etouch.cn") && path.equals("/weather_mini")) return weather(q);
		if (host.equals("apicloud.mob.com") && path.equals("/v1/weather/citys")) return cities(q);
		String url = "http://" + host + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + path;
		if (images.contains(url)) return new Reply(200, "image/png", png(url.hashCode()));
		String page = pages.get(url);
		if (page != null) {
			String[] lines = page.split("\n", 2);
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + lines[0] + "</title></head><body><h1>"
					+ lines[0] + "</h1><p>" + (lines.length > 1 ? lines[1] : "") + "</p></body></html>";
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(404, "text/plain", ("unknown outside url " + url).getBytes(StandardCharsets.UTF_8));
	}

	/** The seed's weather place named by citykey, or by district/city name. */
	private JsonObject place(Req q) {
		String key = q.query.get("citykey"), name = q.query.get("city");
		JsonObject byCity = null;
		for (JsonElement e : seed.getAsJsonArray("weatherCities")) {
			JsonObject c = e.getAsJsonObject();
			if (key != null && c.get("citykey").getAsString().equals(key)) return c;
			if (name == null) continue;
			if (c.has("district") && c.get("district").getAsString().equals(name)) return c;
			if (!c.has("district") && c.get("city").getAsString().equals(name)) byCity = c;
		}
		return byCity;
	}

	private Reply weather(Req q) {
		JsonObject c = place(q);
		if (c == null) {
			JsonObject o = new JsonObject();
			o.addProperty("desc", "invilad-citykey");
			o.addProperty("status", 1002);
			return json(o);
		}
		String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		String[] wind = {"南风", "北风", "东南风", "西北风"};
		JsonArray types = c.getAsJsonArray("types");
		JsonArray forecast = new JsonArray();
		JsonObject yesterday = null;
		for (int d = -1; d <= 4; d++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, d);
			int seq = (int) Math.floorMod(cal.getTimeInMillis() / 86400000L, 1000L);
			JsonObject o = new JsonObject();
			o.addProperty("date", cal.get(Calendar.DAY_OF_MONTH) + "日" + week[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			o.addProperty("high", "高温 " + (c.get("high").getAsInt() + seq % 3 - 1) + "℃");
			o.addProperty("low", "低温 " + (c.get("low").getAsInt() + seq % 2) + "℃");
			o.addProperty("type", types.get(seq % types.size()).getAsString());
			String fx = wind[seq % wind.length], fl = (seq % 3 + 1) + "-" + (seq % 3 + 2) + "级";
			if (d < 0) {
				o.addProperty("fx", fx);
				o.addProperty("fl", fl);
				yesterday = o;
			} else {
				o.addProperty("fengxiang", fx);
				o.addProperty("fengli", fl);
				forecast.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("city", c.has("district") ? c.get("district").getAsString() : c.get("city").getAsString());
		data.addProperty("wendu", String.valueOf((c.get("low").getAsInt() + c.get("high").getAsInt()) / 2));
		data.add("yesterday", yesterday);
		data.add("forecast", forecast);
		JsonObject o = new JsonObject();
		o.add("data", data);
		o.addProperty("status", 1000);
		o.addProperty("desc", "OK");
		return json(o);
	}

	/** Provinces, their cities, and the districts of a city that has any. */
	private Reply cities(Req q) {
		JsonObject o = new JsonObject();
		String key = q.query.get("key");
		if (key == null || key.isEmpty()) {
			o.addProperty("msg", "key不能为空");
			o.addProperty("retCode", "10001");
			return json(o);
		}
		Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
		for (JsonElement e : seed.getAsJsonArray("weatherCities")) {
			JsonObject c = e.getAsJsonObject();
			Map<String, JsonArray> cs = tree.computeIfAbsent(c.get("province").getAsString(), k -> new LinkedHashMap<>());
			JsonArray ds = cs.computeIfAbsent(c.get("city").getAsString(), k -> new JsonArray());
			if (c.has("district")) {
				JsonObject d = new JsonObject();
				d.addProperty("district", c.get("district").getAsString());
				ds.add(d);
			}
		}
		JsonArray result = new JsonArray();
		for (Map.Entry<String, Map<String, JsonArray>> p : tree.entrySet()) {
			JsonArray cs = new JsonArray();
			for (Map.Entry<String, JsonArray> c : p.getValue().entrySet()) {
				JsonObject co = new JsonObject();
				co.addProperty("city", c.getKey());
				if (c.getValue().size() > 0) co.add("district", c.getValue());
				cs.add(co);
			}
			JsonObject po = new JsonObject();
			po.addProperty("province", p.getKey());
			po.add("city", cs);
			result.add(po);
		}
		o.addProperty("msg", "success");
		o.addProperty("retCode", "200");
		o.add("result", result);
		return json(o);
	}

	/** A 24x24 PNG in one colour. */
	private static byte[] png(int rgb) {
		try {
			int w = 24, h = 24;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater def = new Deflater();
			def.setInput(raw.toByteArray());
			def.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!def.finished()) z.write(buf, 0, def.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}
}
