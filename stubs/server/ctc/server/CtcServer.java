/*
 * A STAND-IN for the CTC3 API server of the app ktc.CTC_Driver: not the real server, which can't be
 * had. A small working replacement on com.sun.net.httpserver that keeps its state in memory, seeded
 * from ctc3-seed.txt beside this file, and answers each call in the XML its caller in the app parses.
 *
 * The JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>) sends every request of
 * the app here, with the absolute URL in the request line. It answers by path:
 *   /CTC3/ApiService/<Name>/<key>=<value>,<key>=<value>...   (values raw UTF-8 or %-escaped)
 *   /CTC3/trs_file/<file>                                     (a kept voice file)
 *   .../CTC_Driver.apk                                        (the update: bytes that are NOT a signed APK)
 * Unknown names: 404. Membership: a registration makes an associate member (准会员) whose free
 * period runs 24 hours from registration (isEnd "1" after that); only makePaid makes a member
 * paid (正式会员).
 *
 * Tests and the start command: CtcServer.start(port) (one server a JVM: a second call, also from
 * another class loader such as another Robolectric sandbox, gets the running one), then the few
 * calls below to change or read its state. Its threads are daemon threads.
 */
package ctc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class CtcServer {

	private static final String RUNNING = "ctc.server.CtcServer.running", SEED = "ctc3-seed.txt";
	private static final String PAID = "正式会员", ASSOCIATE = "准会员";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int PAGE = 10;
	private static final Pattern KEY = Pattern.compile("([A-Za-z][A-Za-z0-9_]*)=");

	private static CtcServer running;

	/** Set when the running server belongs to another class loader: every call goes to it. */
	private final Function<Object[], Object> remote;
	private HttpServer http;
	private ExecutorService pool;

	// ---- state ----
	private String version = "1.0";
	private final List<Notice> notices = new ArrayList<Notice>();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>(); // by account
	private final TreeMap<Long, Posting> postings = new TreeMap<Long, Posting>(); // by carordnum
	private final TreeMap<Integer, Group> groups = new TreeMap<Integer, Group>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, Map<String, String>> positions = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> complaints = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> chats = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> voices = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> groupVoices = new ArrayList<Map<String, String>>();
	private String lastUpload, lastGroupUpload;
	private int nextCwnum = 1001, uploads;

	static class Member {
		String cwnum, account, password, name, phone, level, plate, carType, tons, pushId = "", chatId = "";
		long registered;
		boolean feeEnded;
		Integer group;
		final Map<Long, Long> saved = new LinkedHashMap<Long, Long>(); // carordnum -> time saved

		String isEnd(long now) {
			return (PAID.equals(level) ? feeEnded : now - registered >= DAY) ? "1" : "0";
		}
	}

	static class Posting { long num, time; String fromProvince, fromCity, toProvince, toCity, phones, text; }

	static class Group { int idx; boolean standing; String name, pwd, admin; long time; } // no pwd: null; admin: an account, none for a standing group

	static class Notice { String mode, title, text; long time; }

	private CtcServer(Function<Object[], Object> remote) {
		this.remote = remote;
	}

	// ======================================================================== start

	/** Loads the seed data and starts on 127.0.0.1:port; when one runs in this JVM already (whatever its port), returns that one. */
	public static CtcServer start(int port) throws IOException {
		synchronized (System.getProperties()) {
			if (running != null)
				return running;
			Object other = System.getProperties().get(RUNNING);
			if (other instanceof Function)
				return running = new CtcServer((Function<Object[], Object>) other);
			CtcServer s = new CtcServer(null);
			s.load(System.currentTimeMillis());
			s.listen(port);
			System.getProperties().put(RUNNING, (Function<Object[], Object>) s::local);
			return running = s;
		}
	}

	/**
	 * com.sun.net.httpserver answers 400 to a request line holding raw UTF-8 bytes (java.net.URI
	 * refuses many of them), so the port given is a small front that %-escapes those bytes in the
	 * request line and relays the exchange to the HttpServer on another loopback port.
	 */
	private void listen(int port) throws IOException {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ctc3-server");
			t.setDaemon(true);
			return t;
		});
		final ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		Thread starter = new Thread(http::start); // threads take their daemon flag from their maker
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		pool.execute(() -> {
			while (!front.isClosed())
				try {
					Socket c = front.accept();
					pool.execute(() -> relay(c));
				} catch (IOException e) {
					// a failed accept: the next one
				}
		});
	}

	/** One exchange a connection: the request line escaped, and "Connection: close" added both ways. */
	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
			InputStream in = client.getInputStream(), down = back.getInputStream();
			OutputStream up = back.getOutputStream(), out = client.getOutputStream();
			byte[] close = "\r\nConnection: close\r\n".getBytes(ISO_8859_1);
			up.write(requestLine(new String(line(in), ISO_8859_1)).getBytes(ISO_8859_1));
			up.write(close);
			pool.execute(() -> copy(in, up));
			out.write(new String(line(down), ISO_8859_1).replace("\r", "").getBytes(ISO_8859_1));
			out.write(close);
			copy(down, out);
		} catch (IOException e) {
			// the client or the server went away
		}
	}

	/** The request line with what java.net.URI refuses in its target %-escaped. */
	static String requestLine(String line) {
		line = line.replace("\r", "");
		int s = line.indexOf(' '), e = line.lastIndexOf(' ');
		if (s < 0 || e <= s) // not "METHOD target VERSION"
			return line;
		String target = line.substring(s + 1, e);
		int path = target.startsWith("http://") ? target.indexOf('/', 7) : 0;
		StringBuilder out = new StringBuilder(line.substring(0, s + 1));
		for (int i = 0; i < target.length(); i++) {
			char x = target.charAt(i);
			boolean badPct = x == '%' && !target.substring(i + 1).matches("(?s)[0-9A-Fa-f]{2}.*");
			if (x <= 0x20 || x >= 0x7f || badPct || path >= 0 && i >= path && "\"<>\\^`{|}#[]".indexOf(x) >= 0)
				out.append(String.format("%%%02X", (int) x));
			else
				out.append(x);
		}
		return out.append(line.substring(e)).toString();
	}

	private static byte[] line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
			line.write(b);
		return line.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			out.flush();
		} catch (IOException e) {
			// closed
		}
	}

	// ======================================================================== calls for tests

	/** Makes the member (account or cwnum) a paid member (正式会员) whose fee period runs. */
	public void makePaid(String account) { call("makePaid", account); }

	/** Ends the member's free period (准会员: registration moved 25 hours back) or fee period (正式会员). */
	public void endFreePeriod(String account) { call("endFreePeriod", account); }

	/** Adds a posting dated now ("车源..." text for a vehicle posting; phones joined by "X"); returns its carordnum. */
	public String addPosting(String fromProvince, String fromCity, String toProvince, String toCity, String phones, String text) {
		return (String) call("addPosting", fromProvince, fromCity, toProvince, toCity, phones, text);
	}

	/** A member by account or cwnum, null when none: cwnum, account, password, name, phone, level, registered, isEnd, plate, carType, tons, pushId, chatId, groupIdx ("0" none). */
	public Map<String, String> member(String accountOrCwnum) { return (Map<String, String>) call("member", accountOrCwnum); }

	/** The last position sent for cwnum (poix, poiy, address, time), null when none. */
	public Map<String, String> lastPosition(String cwnum) { return (Map<String, String>) call("lastPosition", cwnum); }

	/** The last complaint (cwnum, comment, time), null when none. */
	public Map<String, String> lastComplaint() { return (Map<String, String>) call("lastComplaint"); }

	/** The carordnums the member (account or cwnum) has saved, in the order saved. */
	public List<String> savedCargo(String account) { return (List<String>) call("savedCargo", account); }

	/** A group's chat messages, oldest first, with the keys of a chat push (chatGroup_name, _id, _msg, _date, _time) and cwnum. */
	public List<Map<String, String>> chatMessages(String groupIdx) { return (List<Map<String, String>>) call("chatMessages", groupIdx); }

	/** The last voice message to a member (cwnum) with the keys of its push (voice_FileName, _strName, _hp, _time, _targetID, _targetCode), null when none. */
	public Map<String, String> lastVoiceMessage(String targetCwnum) { return (Map<String, String>) call("lastVoiceMessage", targetCwnum); }

	/** The last voice message to a group with the keys of its push (voiceGroup_FileName, _strID, _strName, _hp, _time as "yyyy/MM/dd HH:mm:ss", which its readers parse, _RoomName), null when none. */
	public Map<String, String> lastGroupVoice(String groupIdx) { return (Map<String, String>) call("lastGroupVoice", groupIdx); }

	/** The names of the kept files (seeded and uploaded), oldest first. */
	public List<String> fileNames() { return (List<String>) call("fileNames"); }

	private Object call(Object... opAndArgs) {
		return remote != null ? remote.apply(opAndArgs) : local(opAndArgs);
	}

	/** One call on this server's state, also from another class loader's CtcServer: JDK types only. */
	private synchronized Object local(Object[] a) {
		long now = System.currentTimeMillis();
		Member m;
		switch ((String) a[0]) {
		case "makePaid":
			m = need((String) a[1]);
			m.level = PAID; m.feeEnded = false;
			return null;
		case "endFreePeriod":
			m = need((String) a[1]);
			m.feeEnded = PAID.equals(m.level);
			m.registered = PAID.equals(m.level) ? m.registered : Math.min(m.registered, now - DAY - 3600 * 1000);
			return null;
		case "addPosting": {
			Posting p = new Posting();
			p.num = postings.isEmpty() ? 880001 : postings.lastKey() + 1;
			p.time = postings.isEmpty() ? now : Math.max(now, postings.lastEntry().getValue().time + 1000);
			posting(p, (String) a[1], (String) a[2], (String) a[3], (String) a[4], (String) a[5], (String) a[6]);
			return String.valueOf(p.num);
		}
		case "member":
			m = find((String) a[1]);
			return m == null ? null : map("cwnum", m.cwnum, "account", m.account, "password", m.password, "name", m.name,
					"phone", m.phone, "level", m.level, "registered", time(m.registered), "isEnd", m.isEnd(now), "plate",
					m.plate, "carType", m.carType, "tons", m.tons, "pushId", m.pushId, "chatId", m.chatId, "groupIdx",
					m.group == null ? "0" : String.valueOf(m.group));
		case "lastPosition":
			return positions.containsKey(a[1]) ? new LinkedHashMap<String, String>(positions.get(a[1])) : null;
		case "lastComplaint":
			return last(complaints);
		case "savedCargo": {
			List<String> l = new ArrayList<String>();
			for (Long n : need((String) a[1]).saved.keySet())
				l.add(String.valueOf(n));
			return l;
		}
		case "chatMessages":
			return select(chats, "group", (String) a[1]);
		case "lastVoiceMessage":
			return last(select(voices, "to", (String) a[1]));
		case "lastGroupVoice":
			return last(select(groupVoices, "group", (String) a[1]));
		case "fileNames":
			return new ArrayList<String>(files.keySet());
		default:
			throw new IllegalArgumentException((String) a[0]);
		}
	}

	private Member need(String account) {
		Member m = find(account);
		if (m == null)
			throw new IllegalArgumentException("no member " + account);
		return m;
	}

	/** Copies of the entries whose key has the value, without that key. */
	private static List<Map<String, String>> select(List<Map<String, String>> l, String key, String value) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : l)
			if (e.get(key).equals(value)) {
				Map<String, String> c = new LinkedHashMap<String, String>(e);
				c.remove(key);
				r.add(c);
			}
		return r;
	}

	private static Map<String, String> last(List<Map<String, String>> l) {
		return l.isEmpty() ? null : new LinkedHashMap<String, String>(l.get(l.size() - 1));
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	// ======================================================================== seed data

	private void load(long now) throws IOException {
		String[] lines = new String(readAll(openSeed()), UTF_8).split("\r?\n");
		for (int n = 0; n < lines.length; n++) {
			String[] f = lines[n].split("\\|", -1);
			try {
				switch (f[0].trim()) {
				case "":
					break;
				case "version":
					version = f[1];
					break;
				case "notice": {
					Notice no = new Notice();
					no.mode = f[1]; no.title = f[2]; no.text = f[3]; no.time = seedTime(f[4], now);
					notices.add(no);
					break;
				}
				case "member":
					member(f[1], f[2], f[3], f[4], f[5], seedTime(f[6], now), f[7], f[8], f[9]).feeEnded = "1".equals(f[10]);
					break;
				case "group": {
					Group g = group(Integer.parseInt(f[1]), f[3], f[4], "_".equals(f[5]) ? null : f[5], seedTime(f[6], now));
					g.standing = "Static".equals(f[2]);
					for (String acc : f[7].trim().split("\\s+"))
						if (!acc.isEmpty())
							need(acc).group = g.idx;
					break;
				}
				case "posting": {
					Posting p = new Posting();
					p.num = Long.parseLong(f[1]);
					p.time = seedTime(f[2], now);
					if (!postings.isEmpty() && (p.num <= postings.lastKey() || p.time < postings.lastEntry().getValue().time))
						throw new IllegalArgumentException("postings must grow in number and time");
					posting(p, f[3], f[4], f[5], f[6], f[7], f[8]);
					break;
				}
				case "saved":
					if (!postings.containsKey(Long.valueOf(f[2])))
						throw new IllegalArgumentException("no posting " + f[2]);
					need(f[1]).saved.put(Long.valueOf(f[2]), seedTime(f[3], now));
					break;
				case "file":
					files.put(f[1], f[2].getBytes(UTF_8));
					break;
				default:
					if (!f[0].startsWith("#"))
						throw new IllegalArgumentException("unknown record " + f[0]);
				}
			} catch (RuntimeException | ParseException e) {
				throw new IOException(SEED + " line " + (n + 1) + ": " + e, e);
			}
		}
	}

	private static InputStream openSeed() throws IOException {
		if (System.getProperty("ctc.server.seed") != null)
			return new FileInputStream(System.getProperty("ctc.server.seed"));
		InputStream in = CtcServer.class.getResourceAsStream(SEED);
		File f = new File(System.getProperty("user.dir"), "stubs/server/ctc/server/" + SEED);
		if (in == null && !f.isFile())
			throw new IOException(SEED + " is neither on the class path nor at " + f);
		return in != null ? in : new FileInputStream(f);
	}

	/** "yyyy-MM-dd HH:mm:ss", or "-N": N minutes before now. */
	private static long seedTime(String s, long now) throws ParseException {
		return s.startsWith("-") ? now - Long.parseLong(s.substring(1)) * 60 * 1000
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
	}

	private Member member(String account, String password, String name, String phone, String level, long registered,
			String plate, String carType, String tons) {
		Member m = new Member();
		m.cwnum = String.valueOf(nextCwnum++);
		m.account = account; m.password = password; m.name = name; m.phone = phone; m.level = level;
		m.registered = registered; m.plate = plate; m.carType = carType; m.tons = tons;
		members.put(account, m);
		return m;
	}

	private Group group(int idx, String name, String pwd, String admin, long time) {
		Group g = new Group();
		g.idx = idx; g.name = name; g.admin = admin; g.time = time;
		g.pwd = pwd.isEmpty() || pwd.equals("_") || pwd.equals("PwdisNull") ? null : pwd;
		groups.put(idx, g);
		return g;
	}

	private void posting(Posting p, String fromProvince, String fromCity, String toProvince, String toCity, String phones, String text) {
		p.fromProvince = fromProvince; p.fromCity = fromCity; p.toProvince = toProvince; p.toCity = toCity;
		p.phones = phones; p.text = text;
		postings.put(p.num, p);
	}

	// ======================================================================== HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String raw = (uri.getRawPath() == null ? "" : uri.getRawPath())
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()); // a raw "?" in a value
			byte[] body = readAll(ex.getRequestBody()), data;
			String api = "/CTC3/ApiService/", trs = "/CTC3/trs_file/";
			if (raw.startsWith(api)) {
				String rest = raw.substring(api.length()), name = rest.replaceAll("/.*", "");
				Map<String, String> p = params(rest.substring(name.length()).replaceFirst("^/", ""));
				synchronized (this) {
					data = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + api(name, p, body, ex.getRequestHeaders().getFirst("Content-Type"))).getBytes(UTF_8);
				}
				send(ex, 200, "text/xml; charset=utf-8", data);
			} else if (raw.startsWith(trs)) {
				synchronized (this) {
					data = files.get(pct(raw.substring(trs.length()).getBytes(ISO_8859_1)));
				}
				if (data == null)
					throw new NotFound("no file " + raw);
				send(ex, 200, "audio/mp4", data);
			} else if (raw.endsWith("/CTC_Driver.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", updateBytes());
			} else {
				throw new NotFound("nothing at " + raw);
			}
		} catch (NotFound e) {
			send(ex, 404, "text/plain; charset=utf-8", e.getMessage().getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	static class NotFound extends Exception {
		private static final long serialVersionUID = 1L;
		NotFound(String message) { super(message); }
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The update download: about 100 KB that name the offered version but are not an APK. */
	private synchronized byte[] updateBytes() {
		byte[] line = ("CTC_Driver " + version + ": update file of the CTC3 server stand-in, not a signed APK\n").getBytes(UTF_8);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (b.size() < 100 * 1024)
			b.write(line, 0, line.length);
		return b.toByteArray();
	}

	/**
	 * The parameters of a call: split on "," and then on the first "=" (a piece that does not start
	 * with a key belongs to the value before it); then each value's %XX escapes are decoded, with
	 * "+" as a space, so a value the app encoded keeps its own "," and "=". ConvertUtil sends the
	 * whole string URL-encoded once more ("=" as %3D), which is decoded before the split; other
	 * callers send it raw, with non-ASCII %-escaped or as raw UTF-8 bytes (which arrive here as
	 * Latin-1 characters).
	 */
	static Map<String, String> params(String raw) throws IOException {
		byte[] bytes = raw.getBytes(ISO_8859_1);
		String s = raw.indexOf('=') < 0 && raw.toUpperCase().contains("%3D")
				? URLDecoder.decode(new String(bytes, UTF_8), "UTF-8") : new String(bytes, UTF_8);
		Map<String, String> p = new LinkedHashMap<String, String>();
		String last = null;
		for (String seg : s.split(",", -1)) {
			Matcher k = KEY.matcher(seg);
			if (k.lookingAt())
				p.put(last = k.group(1), pct(seg.substring(k.end()).getBytes(UTF_8)));
			else if (last != null)
				p.put(last, p.get(last) + "," + pct(seg.getBytes(UTF_8)));
		}
		return p;
	}

	/** %XX escapes to bytes (a "%" without two hex digits stays) and "+" to a space, then UTF-8. */
	private static String pct(byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			boolean esc = b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0;
			out.write(esc ? Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16) : b[i] == '+' ? ' ' : b[i]);
			i += esc ? 2 : 0;
		}
		return new String(out.toByteArray(), UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ======================================================================== the calls

	/** The answer of one call: the elements its caller reads, with no white space between them. */
	private String api(String name, Map<String, String> p, byte[] body, String contentType) throws NotFound {
		long now = System.currentTimeMillis();
		Member m = null;
		for (String key : new String[] { "cwnum", "MemberID", "myID" })
			m = m == null ? cwnum(arg(p, key)) : m;
		Group g = group(arg(p, "Group_idx"));
		StringBuilder b = new StringBuilder();
		switch (name) {
		case "KtcApplicationVersion":
			return rec("ApplicationVersion", "code", arg(p, "code"), "versionName", version);
		case "GetNewestNotice": {
			Notice newest = null;
			for (Notice no : notices)
				newest = newest == null || no.time > newest.time ? no : newest;
			return common(newest == null ? "_" : newest.text);
		}
		case "CtcGetNotice": {
			List<Notice> l = new ArrayList<Notice>();
			for (Notice no : notices)
				if (no.mode.equals(arg(p, "mode")))
					l.add(no);
			Collections.sort(l, (x, y) -> Long.compare(y.time, x.time));
			for (Notice no : l)
				b.append(rec("NoticeObject", "title", no.title, "msg", no.text, "date", time(no.time)));
			return list("ArrayOfNoticeObject", b);
		}
		case "KtcCarLoginPhone":
			m = members.get(arg(p, "id"));
			if (m == null || !m.password.equals(arg(p, "pw")))
				return rec("MemberInfo", "cwnum", "0");
			if (!m.phone.equals(phone(arg(p, "phonenum"))))
				return rec("MemberInfo", "cwnum", "-1");
			m.chatId = arg(p, "chatid");
			return rec("MemberInfo", "cwnum", m.cwnum, "name", m.name, "level", m.level, "isEnd", m.isEnd(now), "phone", m.phone);
		case "SaveGCMID":
			if (m != null)
				m.pushId = arg(p, "GCMID");
			return common(m == null ? "0" : "1");
		case "KtcMemberRegist3":
			return common(register(p, now));
		case "KtcRegistComplain":
			if (!arg(p, "comment").isEmpty())
				complaints.add(map("cwnum", arg(p, "cwnum"), "comment", arg(p, "comment"), "time", time(now)));
			return common(arg(p, "comment").isEmpty() ? "0" : "1");
		case "KtcCarPositionUpdate":
			positions.put(arg(p, "cwnum"), map("poix", arg(p, "poix"), "poiy", arg(p, "poiy"), "address", arg(p, "address"),
					"time", time(now)));
			return common("1");
		case "KtcCarListCustom":
			return cargoList(p);
		case "KtcCarTTS":
			return tts(m, p, now);
		case "CargoStore": { // "0" saved, "1" saved before, "2" no such member or posting
			Long num = number(arg(p, "carordnum"));
			boolean ok = m != null && num != null && postings.containsKey(num);
			if (ok && m.saved.containsKey(num))
				return common("1");
			if (ok)
				m.saved.put(num, now);
			return common(ok ? "0" : "2");
		}
		case "CargoStoreList": { // the saved postings whose saving day lies in sDate..eDate, last saved first
			List<Long> l = new ArrayList<Long>();
			for (Map.Entry<Long, Long> e : m == null ? Collections.<Long, Long>emptyMap().entrySet() : m.saved.entrySet())
				if (inRange(e.getValue(), p) && postings.containsKey(e.getKey()))
					l.add(0, e.getKey());
			for (Long num : l)
				b.append(carord(postings.get(num)));
			return list("ArrayOfCarordInfo", b);
		}
		case "CargoStoreDel":
			return common(m != null && m.saved.remove(number(arg(p, "carordnum"))) != null ? "1" : "0");
		case "CargoStoreClear": { // rtnValue: how many were removed
			int n = 0;
			for (Long num : m == null ? Collections.<Long>emptyList() : new ArrayList<Long>(m.saved.keySet()))
				if (inRange(m.saved.get(num), p) && m.saved.remove(num) != null)
					n++;
			return common(String.valueOf(n));
		}
		case "KtcTRS_Search": // members whose name or phone holds the hint
			for (Member x : members.values())
				if (!arg(p, "strHint").isEmpty() && (x.name.contains(arg(p, "strHint")) || x.phone.contains(arg(p, "strHint"))))
					b.append(rec("TRS", "ctcid", x.cwnum, "name", x.name, "hp", x.phone));
			return list("ArrayOfTRS", b);
		case "UploadFile_Ver2":
		case "UploadFile_Group_Ver2": { // keeps the recording under a new name; the next ...Info call sends it
			byte[] data = upload(body, contentType);
			String file = "TRS_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + "_" + (++uploads) + ".mp4";
			if (data.length > 0)
				files.put(file, data);
			if (data.length > 0 && name.equals("UploadFile_Ver2"))
				lastUpload = file;
			else if (data.length > 0)
				lastGroupUpload = file;
			return common(data.length > 0 ? file : "0");
		}
		case "UploadFileInfo_Ver2": { // the last upload becomes a voice message to targetID
			Member to = cwnum(arg(p, "targetID"));
			boolean ok = m != null && to != null && lastUpload != null;
			if (ok)
				voices.add(map("to", to.cwnum, "voice_FileName", lastUpload, "voice_strName", m.name, "voice_hp", m.phone,
						"voice_time", time(now), "voice_targetID", m.cwnum, "voice_targetCode", arg(p, "myCode")));
			lastUpload = ok ? null : lastUpload;
			return common(ok ? "1" : "0");
		}
		case "UploadFileInfo_Group_Ver2": { // the last group upload becomes a voice message to the sender's group
			boolean ok = m != null && m.group != null && lastGroupUpload != null;
			if (ok)
				groupVoices.add(map("group", String.valueOf(m.group), "voiceGroup_FileName", lastGroupUpload,
						"voiceGroup_strID", m.cwnum, "voiceGroup_strName", m.name, "voiceGroup_hp", m.phone,
						"voiceGroup_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(now)), "voiceGroup_RoomName", groups.get(m.group).name));
			lastGroupUpload = ok ? null : lastGroupUpload;
			return common(ok ? "1" : "0");
		}
		case "TRS_Group_MakeGroup3": { // rtnValue the new group's idx; the maker joins it as its admin
			String gname = arg(p, "GroupName").replace(",", "，");
			if (m != null && !gname.isEmpty() && !gname.equals("_"))
				m.group = group(groups.isEmpty() ? 1 : groups.lastKey() + 1, gname, arg(p, "Pwd"), m.account, now).idx;
			return common(m != null && !gname.isEmpty() && !gname.equals("_") ? String.valueOf(m.group) : "0");
		}
		case "TRS_Group_DeleteGroup": // a member's group only
			if (g != null && !g.standing) {
				groups.remove(g.idx);
				for (Member x : groupMembers(g.idx))
					x.group = null;
			}
			return common(g != null && !g.standing ? "1" : "0");
		case "TRS_Group_List2": { // Static: the standing groups, else the members' groups (newest first)
			boolean standing = "Static".equals(arg(p, "Static"));
			String hint = arg(p, "Hint").equals("_") ? "" : arg(p, "Hint");
			for (Group x : (standing ? groups : groups.descendingMap()).values())
				if (x.standing == standing && (x.name.contains(hint) || adminName(x).contains(hint)))
					b.append(rec("TrsGroupList2", "idx", String.valueOf(x.idx), "GroupName", x.name, "name", adminName(x),
							"regdate", time(x.time), "PwdYN", x.pwd == null ? "N" : "Y"));
			return list("ArrayOfTrsGroupList2", b);
		}
		case "TRS_Group_EnterGroup": // rtnValue "0" failure, "-1" wrong password, else the group's idx
		case "TRS_Group_EnterGroup2": {
			String pwd = arg(p, "Pwd").replace("\\n", "\n");
			// the app sends EnterGroup (no password) only for a group without one, and reads only "0" as failure
			String r = m == null || g == null ? "0" : g.pwd == null ? "" : name.endsWith("2") ? (g.pwd.equals(pwd) ? "" : "-1") : "0";
			if (r.isEmpty())
				m.group = g.idx;
			return common(r.isEmpty() ? String.valueOf(g.idx) : r);
		}
		case "GetMyTrsGroupInfo": {
			Group x = m == null || m.group == null ? null : groups.get(m.group);
			Member admin = x == null || x.admin == null ? null : members.get(x.admin);
			return x == null ? rec("TrsGroupInfo", "GroupIDX", "0", "GroupName", "未参加", "GroupSum", "0", "GroupAdmin", "0")
					: rec("TrsGroupInfo", "GroupIDX", String.valueOf(x.idx), "GroupName", x.name, "GroupSum",
							String.valueOf(groupMembers(x.idx).size()), "GroupAdmin", admin == null ? "0" : admin.cwnum);
		}
		case "TRS_Group_MemberList":
			for (Member x : g == null ? Collections.<Member>emptyList() : groupMembers(g.idx))
				b.append(rec("TrsGroupMember", "ctcid", x.cwnum, "name", x.name, "hp", x.phone));
			return list("ArrayOfTrsGroupMember", b);
		case "TRS_Group_Member_Chat": { // rtnValue the date, errorMsg the time (or "0" and why not)
			String msg = arg(p, "Msg").replace("\\n", "\n"), day = day(now), t = new SimpleDateFormat("HH:mm:ss").format(new Date(now));
			if (m == null || m.group == null || msg.isEmpty())
				return rec("Common", "rtnValue", "0", "errorMsg", m == null || m.group == null ? "未参加小组" : "消息为空");
			chats.add(map("group", String.valueOf(m.group), "chatGroup_name", groups.get(m.group).name, "chatGroup_id", m.name,
					"chatGroup_msg", msg, "chatGroup_date", day, "chatGroup_time", t, "cwnum", m.cwnum));
			return rec("Common", "rtnValue", day, "errorMsg", t);
		}
		default:
			throw new NotFound("unknown call " + name);
		}
	}

	/** KtcMemberRegist3: "1" registered (an associate member from now), "3" account taken, "4" phone taken, "0" missing fields. */
	private String register(Map<String, String> p, long now) {
		String name = arg(p, "strP1").replace(",", "，"), phone = phone(arg(p, "strP2")), pw = arg(p, "strP3"), account = arg(p, "strP7");
		if (name.isEmpty() || phone.isEmpty() || pw.isEmpty() || account.isEmpty())
			return "0";
		if (members.containsKey(account))
			return "3";
		for (Member x : members.values())
			if (x.phone.equals(phone))
				return "4";
		member(account, pw, name, phone, ASSOCIATE, now, arg(p, "strP4"), arg(p, "strP5"), arg(p, "strP6"));
		return "1";
	}

	/**
	 * KtcCarListCustom: type 1 with carordnum 0 the newest page, type 1 with a carordnum the page
	 * just newer than it, type 2 the page older than it; newest first. Condition1: 1 all, 2 cargo,
	 * 3 vehicles ("车源..."); Area2/Area21 origin, Area3/Area31 destination, "_" any.
	 */
	private String cargoList(Map<String, String> p) {
		String cond = arg(p, "Condition1");
		Long from = number(arg(p, "carordnum"));
		long n = from == null ? 0 : from;
		boolean older = "2".equals(arg(p, "type"));
		List<Posting> l = new ArrayList<Posting>();
		for (Posting x : (older || n == 0 ? postings.descendingMap() : postings).values()) {
			boolean vehicle = x.text.startsWith("车源");
			if (l.size() < PAGE && !("2".equals(cond) && vehicle) && !("3".equals(cond) && !vehicle)
					&& area(arg(p, "Area2"), x.fromProvince) && area(arg(p, "Area21"), x.fromCity)
					&& area(arg(p, "Area3"), x.toProvince) && area(arg(p, "Area31"), x.toCity)
					&& (n == 0 || (older ? x.num < n : x.num > n)))
				l.add(older || n == 0 ? l.size() : 0, x);
		}
		StringBuilder b = new StringBuilder();
		for (Posting x : l)
			b.append(carord(x));
		return list("ArrayOfCarordInfo", b);
	}

	/**
	 * KtcCarTTS: ordernum "0" the newest posting; BP "O" or "P" the next older than ordernum, "B"
	 * the next newer. None left, or a member whose period ended: an OrderList without etc.
	 */
	private String tts(Member m, Map<String, String> p, long now) {
		Long n = number(arg(p, "ordernum"));
		Map.Entry<Long, Posting> e = null;
		if (m != null && "0".equals(m.isEnd(now)))
			e = n == null || n == 0 ? postings.lastEntry() : "B".equals(arg(p, "BP")) ? postings.higherEntry(n) : postings.lowerEntry(n);
		if (e == null)
			return rec("OrderList", "ordernum", n == null ? "0" : String.valueOf(n), "rtnValue", "0");
		Posting x = e.getValue();
		return rec("OrderList", "ordernum", String.valueOf(x.num), "carordnum", String.valueOf(x.num), "loacity",
				x.fromProvince + x.fromCity, "etc", x.text, "carryquantity", x.phones.split("X")[0], "regdate", time(x.time));
	}

	private String carord(Posting x) {
		return rec("CarordInfo", "carordnum", String.valueOf(x.num), "etc", x.text, "loacity", x.fromProvince + x.fromCity,
				"real_phone", x.phones, "regdate", time(x.time));
	}

	private static boolean area(String want, String have) {
		return want.isEmpty() || want.equals("_") || want.equals(have);
	}

	/** A saving time within sDate..eDate (yyyy-MM-dd, both days included; "_" or missing: open). */
	private static boolean inRange(long t, Map<String, String> p) {
		String day = day(t), s = arg(p, "sDate"), e = arg(p, "eDate");
		return (s.isEmpty() || s.equals("_") || day.compareTo(s) >= 0) && (e.isEmpty() || e.equals("_") || day.compareTo(e) <= 0);
	}

	private List<Member> groupMembers(int idx) {
		List<Member> l = new ArrayList<Member>();
		for (Member x : members.values())
			if (x.group != null && x.group == idx)
				l.add(x);
		return l;
	}

	private String adminName(Group g) {
		Member a = g.admin == null ? null : members.get(g.admin);
		return a == null ? "物流通" : a.name;
	}

	private Group group(String idx) {
		Long n = number(idx);
		return n == null ? null : groups.get(n.intValue());
	}

	/** A member by account or cwnum. */
	private Member find(String key) {
		return members.containsKey(key) ? members.get(key) : cwnum(key);
	}

	private Member cwnum(String cwnum) {
		for (Member x : members.values())
			if (x.cwnum.equals(cwnum))
				return x;
		return null;
	}

	/** The recording of an upload: the multipart file part (afinal's post) or the raw body (HttpURLConnection callers). */
	private static byte[] upload(byte[] body, String contentType) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		String boundary = at < 0 ? "" : "--" + contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
		String text = new String(body, ISO_8859_1); // one char a byte
		if (at < 0 || !text.startsWith(boundary))
			return body; // sent without multipart framing
		for (int from = 0; (from = text.indexOf(boundary, from)) >= 0;) {
			int end = text.indexOf("\r\n\r\n", from), next = end < 0 ? -1 : text.indexOf("\r\n" + boundary, end + 4);
			if (next < 0)
				break;
			String headers = text.substring(from, end);
			if (headers.contains("filename=") || headers.contains("name=\"trs_file\""))
				return text.substring(end + 4, next).getBytes(ISO_8859_1);
			from = next + 2;
		}
		return new byte[0];
	}

	// ======================================================================== small helpers

	private static String arg(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key).trim() : "";
	}

	private static Long number(String s) {
		try {
			return Long.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A phone number as members are kept: no spaces or dashes, no +86, no leading 0. */
	private static String phone(String s) {
		s = s.replace(" ", "").replace("-", "").replaceFirst("^\\+86", "");
		return s.replaceFirst("^0+", "");
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private static String day(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	private static String common(String rtnValue) {
		return rec("Common", "rtnValue", rtnValue);
	}

	private static String list(String tag, CharSequence records) {
		return "<" + tag + ">" + records + "</" + tag + ">";
	}

	/** One element with one child element a key: no white space between them, an empty value written "_". */
	private static String rec(String tag, String... kv) {
		StringBuilder b = new StringBuilder("<").append(tag).append('>');
		for (int i = 0; i < kv.length; i += 2)
			b.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		return b.append("</").append(tag).append('>').toString();
	}

	private static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : (s == null || s.isEmpty() ? "_" : s).toCharArray())
			if (c == '&' || c == '<' || c == '>' || c == '\r')
				b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : "&#xD;");
			else if (c >= 0x20 || c == '\n' || c == '\t')
				b.append(c);
		return b.toString();
	}
}
