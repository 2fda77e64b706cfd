/*
 * Stand-in for the app operator's server (call-back, accounts, billing, ads, help, updates). It is
 * not the real server: one small in-memory HTTP server on 127.0.0.1 (ports 80 and 8899, HTTPS on
 * 443) that answers every URL the app names, computing each answer from the request. The host
 * names reach it through stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {
	private static final String SALT = "SIGN_SALT_PLACEHOLDER", KEY = "SIGN_KEY_PLACEHOLDER",
			SIGNING = "SIGNING_SALT_PLACEHOLDER", TC_SALT = "YOUR_SIGN_SALT", TOKEN = "aicall_token";
	private static final String[][] PACKAGES = { { "1", "30" }, { "3", "80" }, { "12", "300" } };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static class Account {
		int uid;
		String phone, pwd, signDay, expTime = "", validate;
		int product;
		BigDecimal balance = new BigDecimal("0.00");
		List<String[]> calls = new ArrayList<String[]>(), recharges = new ArrayList<String[]>();
	}

	private static boolean started;
	private static int nextUid = 1001;
	private static final List<Account> accounts = new ArrayList<Account>();
	private static final Map<String, String[]> cards = new HashMap<String, String[]>(); // no -> pwd, amount, used
	private static final Map<String, String> codes = new HashMap<String, String>(), texts = new HashMap<String, String>();
	private static final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();
	private static String latestVersion = "1.0", apkUrl;
	private static BigDecimal signInMoney = new BigDecimal("0.00"); // a billing stand-in gives nothing on its own

	public static synchronized void start() {
		if (started) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		try {
			for (int port : new int[] { 80, 8899 }) {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				http.createContext("/", StubServer::handle);
				http.start();
			}
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
				ks.load(in, "stubpass".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "stubpass".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::handle);
			https.start();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		started = true;
	}

	public static synchronized void addCard(String cardno, String cardpwd, String amount) {
		cards.put(cardno, new String[] { cardpwd, amount, null });
	}

	/** What the daily sign-in gives from now on (nothing until a test sets it). */
	public static synchronized void setSignInMoney(String amount) {
		signInMoney = new BigDecimal(amount);
	}

	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public static synchronized String lastText(String phone) {
		return texts.get(phone);
	}

	public static synchronized void setLatestVersion(String version, String url) {
		latestVersion = version;
		apkUrl = url;
	}

	public static synchronized int addAccount(String phone, String pwd) {
		Account a = new Account();
		a.uid = nextUid++;
		a.phone = phone;
		a.pwd = pwd;
		a.validate = LocalDate.now().plusYears(1).toString();
		accounts.add(a);
		return a.uid;
	}

	/** The account of phone has bought a package (product 18/19/20) that runs until expTime. */
	public static synchronized void setPackage(String phone, int product, String expTime) {
		Account a = byPhone(phone);
		a.product = product;
		a.expTime = expTime;
	}

	/** Parameters of the last request to that path (on any host), or null. */
	public static synchronized Map<String, String> lastRequest(String path) {
		return requests.get(path);
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> q = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		parseForm(ex.getRequestURI().getRawQuery(), q);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), q, files);
		} else {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), q);
		}
		byte[] out;
		String contentType = "application/json; charset=utf-8";
		synchronized (StubServer.class) {
			requests.put(path, q);
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				out = png(path.substring(5, path.length() - 4));
				contentType = "image/png";
			} else {
				String text = answer(host == null ? "" : host.toLowerCase(), path, q, files);
				out = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
				if (text != null && text.startsWith("<")) {
					contentType = "text/html; charset=utf-8";
				}
			}
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
		ex.close();
	}

	private static String answer(String host, String path, Map<String, String> q, Map<String, byte[]> files) {
		String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
		Account a;
		switch (path) {
		case "/updateapi.php":
			if (q.get("version") == null) {
				return "{\"err_code\":1,\"err_msg\":\"缺少版本号\"}";
			}
			if (compareVersions(latestVersion, q.get("version")) > 0) {
				return "{\"err_code\":0,\"err_msg\":\"发现新版本" + latestVersion + "\",\"data\":" + s(apkUrl) + "}";
			}
			return "{\"err_code\":2,\"err_msg\":\"已是最新版本\"}";
		case "/adapi.php":
			a = byUid(q.get("uid"));
			String code = q.get("code");
			boolean signed = name.equals("service.example") ? md5(q.get("uid") + SIGNING).equals(code)
					: name.equals("biz.provider.example")
							&& (md5(q.get("uid") + SALT).equals(code) || md5(q.get("uid") + KEY).equals(code));
			if (!signed || !pwdOk(a, q.get("password"))) {
				return "{\"err_code\":1}";
			}
			StringBuilder pic = new StringBuilder();
			for (int place = 0; place < 3; place++) {
				for (int n = 1; n <= 2; n++) {
					pic.append(pic.length() == 0 ? "" : ",").append("{\"place\":").append(place)
							.append(",\"img\":").append(s("http://" + host + "/img/ad" + place + n + ".png"))
							.append(",\"url\":").append(s(n == 1 ? "http://biz.provider.example/page/" + (place * 2 + n) + ".html" : "nullValue"))
							.append("}");
				}
			}
			return "{\"err_code\":0,\"text\":[\"欢迎使用云联电话，回拨通话清晰省钱\"],\"kefu\":\"4008001234\",\"pic\":[" + pic + "]}";
		case "/moreapi.php":
			a = byUid(q.get("uid"));
			if (!md5(q.get("uid") + SALT).equals(q.get("code")) || !pwdOk(a, q.get("password"))) {
				return "{\"err_code\":1,\"data\":[]}";
			}
			String[] titles = { "话费充值", "流量充值", "生活缴费", "优惠活动", "邀请好友" };
			StringBuilder icons = new StringBuilder();
			for (int n = 1; n <= titles.length; n++) {
				icons.append(n == 1 ? "" : ",").append("{\"url\":").append(s("http://biz.provider.example/page/" + n + ".html"))
						.append(",\"icon\":").append(s("http://biz.provider.example/img/icon" + n + ".png"))
						.append(",\"title\":").append(s(titles[n - 1])).append("}");
			}
			return "{\"err_code\":0,\"data\":[" + icons + "]}";
		case "/getTc.php":
			if (!md5(q.get("phone") + (name.equals("billing.example") ? TC_SALT : SALT)).equals(q.get("sign"))) {
				return "{\"result\":-6}";
			}
			StringBuilder tc = new StringBuilder();
			for (String[] p : PACKAGES) {
				tc.append(tc.length() == 0 ? "" : ",").append("{\"time\":").append(s(p[0])).append(",\"price\":").append(s(p[1])).append("}");
			}
			return "{\"result\":0,\"data\":[" + tc + "]}";
		case "/expapi.php":
			if (!md5(q.get("phone") + SALT).equals(q.get("code"))) {
				return "{\"err_code\":1,\"data\":\"签名错误\"}";
			}
			return "{\"err_code\":0,\"data\":[{\"title\":\"如何拨打电话？\",\"content\":\"在拨号盘输入号码后点呼叫，服务器会回拨您的手机，接听后即可接通对方。\"},"
					+ "{\"title\":\"如何充值？\",\"content\":\"在“充值”页输入充值卡号和密码，充值成功后余额即时到账。\"},"
					+ "{\"title\":\"如何签到？\",\"content\":\"每天在“我的”页签到一次可获赠0.50元话费。\"}]}";
		case "/search_balance":
			if (q.get("uid") == null || q.get("pwd") == null || q.get("sign") == null) {
				return r(-2);
			}
			if (!md5(q.get("uid") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byUid(q.get("uid"));
			if (!pwdOk(a, q.get("pwd"))) {
				return r(-1);
			}
			return "{\"result\":0,\"balance\":" + s(a.balance.toPlainString()) + ",\"validate\":" + s(a.validate)
					+ ",\"product\":" + a.product + ",\"exp_time\":" + s(a.expTime) + "}";
		case "/call":
			if (!md5(q.get("uid") + KEY).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byUid(q.get("uid"));
			if (a == null) {
				return r(-4);
			}
			if (!pwdOk(a, q.get("pwd"))) {
				return r(-2);
			}
			if (q.get("called") == null || !q.get("called").matches("\\d{3,20}")) {
				return r(-3);
			}
			boolean hasPackage = a.product != 0 && a.expTime.compareTo(LocalDate.now().toString()) >= 0;
			if (a.balance.signum() <= 0 && !hasPackage) {
				return r(-9);
			}
			a.calls.add(new String[] { q.get("called"), LocalDateTime.now().format(TIME) });
			return "{\"result\":0,\"caller\":" + s(String.format("0755%04d%04d", a.uid % 10000, a.calls.size() % 10000)) + "}";
		case "/change_account":
			String old = q.get("old_phone");
			String salt = name.equals("app.example") ? "&%&" + TOKEN : name.equals("mob.vendor.example") ? SALT : null;
			if (salt == null || !md5(old + salt).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byPhone(old);
			if (a == null) {
				return r(-3);
			}
			if (!pwdOk(a, q.get("pwd"))) {
				return r(-2);
			}
			if (!isPhone(q.get("new_phone"))) {
				return r(-4);
			}
			if (byPhone(q.get("new_phone")) != null) {
				return r(-5);
			}
			a.phone = q.get("new_phone");
			return uid(a);
		case "/recharge/service/easypay.php":
			if (!md5(q.get("uid") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byUid(q.get("uid"));
			if (a == null) {
				return r(-3);
			}
			String[] card = cards.get(q.get("cardno"));
			if (card == null || !card[0].equals(q.get("cardpwd"))) {
				return r(-9);
			}
			if (card[2] != null) {
				return r(-2);
			}
			card[2] = a.uid + "";
			BigDecimal amount = new BigDecimal(card[1]).setScale(2, RoundingMode.HALF_UP);
			a.balance = a.balance.add(amount);
			a.recharges.add(new String[] { q.get("cardno"), amount.toPlainString(), LocalDateTime.now().format(TIME) });
			return r(0);
		case "/uploadapi.php":
			for (String k : new String[] { "uid", "uphone", "name", "sex", "idcardnum", "r_address", "receiver", "phone", "s_address", "sign" }) {
				if (q.get(k) == null || q.get(k).isEmpty()) {
					return "{\"status\":3}";
				}
			}
			for (String k : new String[] { "z_card", "f_card", "s_card" }) {
				if (files.get(k) == null || files.get(k).length == 0) {
					return "{\"status\":2}";
				}
			}
			if (!md5(q.get("uid") + q.get("uphone") + SALT).equals(q.get("sign"))) {
				return "{\"status\":5}";
			}
			return "{\"status\":" + (byUid(q.get("uid")) == null ? 1 : 0) + "}";
		case "/reg":
			if (missing(q, "phone", "pwd", "agent_id", "pv", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("phone") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			if (!isPhone(q.get("phone"))) {
				return r(-3);
			}
			a = byPhone(q.get("phone"));
			if (a == null) {
				String pwd = decode(q.get("pwd"));
				if (pwd == null || pwd.isEmpty()) {
					return r(-13);
				}
				a = byUid(addAccount(q.get("phone"), pwd) + "");
			}
			return pwdOk(a, q.get("pwd")) ? uid(a) : r(-2);
		case "/login":
			if (missing(q, "phone", "pwd", "type", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("phone") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byPhone(q.get("phone"));
			if (a == null) {
				return r(-3);
			}
			return pwdOk(a, q.get("pwd")) ? uid(a) : r(-2);
		case "/sms":
			if (missing(q, "phone", "code", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("phone") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			if (!isPhone(q.get("phone"))) {
				return r(-3);
			}
			codes.put(q.get("phone"), q.get("code"));
			texts.put(q.get("phone"), "【云联电话】您的验证码是" + q.get("code") + "，两分钟内有效。");
			return r(0);
		case "/get_pwd":
			if (missing(q, "phone", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("phone") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byPhone(q.get("phone"));
			if (a == null) {
				return r(-3);
			}
			texts.put(a.phone, "【云联电话】您的密码是" + a.pwd + "，请妥善保管。");
			return r(0);
		case "/change_pwd":
			if (missing(q, "uid", "pwd", "new_pwd", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("uid") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byUid(q.get("uid"));
			if (a == null) {
				return r(-4);
			}
			if (!pwdOk(a, q.get("pwd"))) {
				return r(-2);
			}
			String newPwd = decode(q.get("new_pwd"));
			if (newPwd == null || newPwd.isEmpty()) {
				return r(-13);
			}
			a.pwd = newPwd;
			return r(0);
		case "/sign_in":
			if (missing(q, "uid", "pwd", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("uid") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byUid(q.get("uid"));
			if (a == null) {
				return r(-4);
			}
			if (!pwdOk(a, q.get("pwd"))) {
				return r(-2);
			}
			if (LocalDate.now().toString().equals(a.signDay)) {
				return r(1);
			}
			a.signDay = LocalDate.now().toString();
			a.balance = a.balance.add(signInMoney);
			return "{\"result\":0,\"money\":" + s(signInMoney.toPlainString()) + ",\"balance\":" + s(a.balance.toPlainString()) + "}";
		case "/user_type":
			if (missing(q, "phone", "sign")) {
				return r(-13);
			}
			if (!md5(q.get("phone") + SALT).equals(q.get("sign"))) {
				return r(-6);
			}
			a = byPhone(q.get("phone"));
			if (a == null) {
				return r(-3);
			}
			return "{\"result\":0,\"product\":" + a.product + ",\"exp_time\":" + s(a.expTime) + "}";
		case "/chongzhi.php":
		case "/huadan.php":
			boolean chongzhi = path.equals("/chongzhi.php");
			a = byUid(q.get("uid"));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(chongzhi ? "账户流水" : "话单查询").append("</title></head><body>");
			if (a == null || !a.phone.equals(q.get("phone"))) {
				return html.append("<p>账号不存在</p></body></html>").toString();
			}
			html.append("<p>").append(a.phone).append(" 余额：").append(a.balance.toPlainString()).append("元</p><table>")
					.append(chongzhi ? "<tr><th>充值卡号</th><th>金额</th><th>时间</th></tr>" : "<tr><th>被叫号码</th><th>时间</th></tr>");
			for (String[] row : chongzhi ? a.recharges : a.calls) {
				html.append("<tr>");
				for (String cell : row) {
					html.append("<td>").append(cell).append("</td>");
				}
				html.append("</tr>");
			}
			if ((chongzhi ? a.recharges : a.calls).isEmpty()) {
				html.append("<tr><td>暂无记录</td></tr>");
			}
			return html.append("</table></body></html>").toString();
		default:
			if (path.startsWith("/page/") && path.endsWith(".html")) {
				String n = path.substring(6, path.length() - 5);
				return "<html><head><meta charset=\"utf-8\"><title>活动" + n + "</title></head><body><h3>云联电话活动" + n
						+ "</h3><p>充值送话费，详情请咨询客服4008001234。</p></body></html>";
			}
			return null;
		}
	}

	private static Account byUid(String uid) {
		for (Account a : accounts) {
			if (String.valueOf(a.uid).equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private static Account byPhone(String phone) {
		for (Account a : accounts) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private static boolean pwdOk(Account a, String crypted) {
		return a != null && a.pwd.equals(decode(crypted));
	}

	private static String decode(String crypted) {
		try {
			return crypted == null ? null : new String(Base64.getDecoder().decode(crypted), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static boolean missing(Map<String, String> q, String... keys) {
		for (String k : keys) {
			if (q.get(k) == null || q.get(k).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0,
					i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String r(int result) {
		return "{\"result\":" + result + "}";
	}

	private static String uid(Account a) {
		return "{\"result\":0,\"uid\":" + a.uid + "}";
	}

	private static String s(String v) {
		if (v == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> q) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body by its boundary: text parts into q, file parts into files (and their names into q). */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) {
				continue;
			}
			String head = part.substring(0, sep);
			String data = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (file.find()) {
				files.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
				q.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				q.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A small PNG made on the fly: wide banners for ad*, squares for the rest, coloured by the name. */
	private static byte[] png(String name) throws java.io.IOException {
		boolean ad = name.startsWith("ad");
		int w = ad ? 480 : 96, h = ad ? 160 : 96;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
