/*
 * Stand-in for the forms server, which can't be had here. It answers the app's sync handlers
 * (activate, changeuser, changepassword, update, resource, sendRfi, senddiagnostic, sendgps,
 * nextuniqueid, the draft handlers) and its REST api (workflow claim, online sent-form search and
 * PDF), plus two web services that form scripts call, from its own data folder. What the app
 * sends is kept in the data folder's state/ folder.
 *
 * Start: FormsServer DATA_FOLDER [PORT] (default port 8765, on 127.0.0.1 only).
 */
package formsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FormsServer {

	public static final int DEFAULT_PORT = 8765;
	static final String SYNC_PATH = "/f2bdataservice/";
	static final String ERROR_HEADER = "X-F2B-ErrorCode";

	private final File data;
	private final File state;
	private final HttpServer http;

	public static void main(String[] args) throws IOException {
		FormsServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
		System.out.println("Forms server stand-in on " + server.baseUri());
	}

	public static FormsServer start(File dataFolder, int port) throws IOException {
		return new FormsServer(dataFolder, port);
	}

	/** For tests: a fresh copy of stubs/server/data, without its state, served on a free port. */
	public static FormsServer startCopy() throws IOException {
		File copy = Files.createTempDirectory("forms-server").toFile();
		copyFolder(new File("stubs/server/data"), copy);
		deleteRecursively(new File(copy, "state"));
		return start(copy, 0);
	}

	private static void deleteRecursively(File f) {
		for (File child : list(f))
			deleteRecursively(child);
		f.delete();
	}

	private FormsServer(File dataFolder, int port) throws IOException {
		data = dataFolder;
		state = new File(dataFolder, "state");
		state.mkdirs();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the app's sync_service_uri preference. */
	public String baseUri() {
		return "http://127.0.0.1:" + port() + SYNC_PATH;
	}

	/** The data folder this stand-in serves from (what the app sent is under its state/ folder). */
	public File dataFolder() {
		return data;
	}

	public void stop() {
		http.stop(0);
	}

	/** A failed request: status code, and the error code the app reads from the error header. */
	static final class Failure extends Exception {
		final int status;
		final String code;

		Failure(int status, String code) {
			super(code);
			this.status = status;
			this.code = code;
		}
	}

	static final class Reply {
		final byte[] body;
		final String type;
		final int status;

		Reply(byte[] body, String type) {
			this(body, type, 200);
		}

		Reply(byte[] body, String type, int status) {
			this.body = body;
			this.type = type;
			this.status = status;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith(SYNC_PATH)) {
				reply = sync(path.substring(SYNC_PATH.length()), q, body, ex);
			} else if (path.startsWith("/api/")) {
				reply = api(path.substring(5), body, ex);
			} else if (path.startsWith("/ws/")) {
				reply = webService(path.substring(4), q, body, ex);
			} else if (path.startsWith("/download/")) {
				reply = new Reply(read(existingFile(new File(data, "downloads"), path.substring(10))), "application/octet-stream");
			} else {
				throw new Failure(404, "NotFound");
			}
		} catch (Failure f) {
			ex.getResponseHeaders().add(ERROR_HEADER, f.code);
			ex.sendResponseHeaders(f.status, -1);
			ex.close();
			return;
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			ex.getResponseHeaders().add(ERROR_HEADER, "ServerError");
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().add("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	// ---------------------------------------------------------------- sync handlers

	private Reply sync(String handler, Map<String, String> q, byte[] body, HttpExchange ex) throws Failure, IOException {
		switch (handler) {
		case "activate.ashx":
			return syncFile(activate(q.get("activationID")), null, true);
		case "changeuser.ashx": {
			String device = knownDevice(q);
			Properties login = login(ex.getRequestHeaders().getFirst("X-F2B-Login"), false);
			devices().setProperty(device + ".user", login.getProperty("userKey"));
			saveDevices();
			return syncFile(device, login.getProperty("userKey"), lsf(q) == 0);
		}
		case "changepassword.ashx": {
			String device = knownDevice(q);
			String newPassword = ex.getRequestHeaders().getFirst("X-F2B-NewPassword");
			Properties login = login(ex.getRequestHeaders().getFirst("X-F2B-Login"), true);
			if (newPassword == null || newPassword.isEmpty() || newPassword.equals(login.getProperty("password")))
				throw new Failure(400, "InvalidNewPassword");
			Properties passwords = props(new File(state, "passwords.properties"));
			passwords.setProperty(login.getProperty("userName").toLowerCase(), newPassword);
			store(passwords, new File(state, "passwords.properties"));
			devices().setProperty(device + ".user", login.getProperty("userKey"));
			saveDevices();
			return syncFile(device, login.getProperty("userKey"), lsf(q) == 0);
		}
		case "update.ashx": {
			String device = knownDevice(q);
			if ("true".equals(q.get("loggedOut"))) {
				devices().remove(device + ".user");
				saveDevices();
			}
			return syncFile(device, devices().getProperty(device + ".user"), lsf(q) == 0);
		}
		case "resource.ashx":
			knownDevice(q);
			return new Reply(resourceEnvelope(q.get("resourceKey")), "application/octet-stream");
		case "sendRfi.ashx": {
			knownDevice(q);
			UUID key = UUID.fromString(q.get("resourceKey"));
			File dir = new File(state, "received");
			dir.mkdirs();
			Files.write(new File(dir, key + ".zip").toPath(), body);
			Properties info = new Properties();
			info.setProperty("filename", q.get("filename"));
			info.setProperty("device", q.get("deviceKey"));
			info.setProperty("user", devices().getProperty(q.get("deviceKey") + ".user", ""));
			info.setProperty("timestamp", utc(new Date()));
			info.setProperty("refNum", Integer.toString(nextCounter("refnum")));
			store(info, new File(dir, key + ".properties"));
			return new Reply(new byte[0], "text/plain");
		}
		case "senddiagnostic.ashx":
		case "sendgps.ashx": {
			File dir = new File(state, handler.startsWith("sendgps") ? "gps" : "diagnostics");
			dir.mkdirs();
			Files.write(new File(dir, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".bin").toPath(), body);
			return new Reply(new byte[0], "text/plain");
		}
		case "nextuniqueid.ashx": {
			knownDevice(q);
			String queue = q.get("queue");
			Properties queues = props(new File(data, "uniqueid.properties"));
			if (queue == null || queues.getProperty(queue) == null)
				throw new Failure(404, "UnknownQueue");
			int n = nextCounter("queue." + queue);
			return json("{\"value\":\"" + String.format(queues.getProperty(queue), n) + "\"}");
		}
		case "saveNewDraft.ashx":
			knownDevice(q);
			return saveNewDraft(q, body);
		case "saveDraftUpdate.ashx":
			knownDevice(q);
			return saveDraftUpdate(q, body);
		case "getdraft.ashx":
			knownDevice(q);
			return new Reply(zipFolder(draftVersion(draft(q.get("draftId")), q.get("version"))), "application/zip");
		case "getdraftupdate.ashx":
			knownDevice(q);
			return getDraftUpdate(q);
		case "deletedraft.ashx": {
			knownDevice(q);
			Properties d = draft(q.get("draftId"));
			d.setProperty("active", "false");
			store(d, new File(draftFolder(d.getProperty("id")), "draft.properties"));
			return new Reply(new byte[0], "text/plain");
		}
		default:
			throw new Failure(404, "NotFound");
		}
	}

	private String activate(String activationId) throws Failure, IOException {
		Properties server = props(new File(data, "server.properties"));
		boolean valid = false;
		for (String id : server.getProperty("activation.ids", "").split(","))
			valid |= id.trim().length() > 0 && id.trim().equals(activationId);
		if (!valid)
			throw new Failure(404, "InvalidActivationId");
		String device = UUID.randomUUID().toString();
		Properties devices = devices();
		devices.setProperty(device + ".serial", "D" + nextCounter("device"));
		devices.setProperty(device + ".apiKey", UUID.randomUUID().toString().replace("-", ""));
		devices.setProperty(device + ".activation", activationId);
		saveDevices();
		return device;
	}

	private String knownDevice(Map<String, String> q) throws Failure {
		String device = q.get("deviceKey");
		if (device == null || devices().getProperty(device + ".serial") == null)
			throw new Failure(403, "UnknownDevice");
		return device;
	}

	private static int lsf(Map<String, String> q) {
		return q.get("lsf") == null ? 0 : Integer.parseInt(q.get("lsf"));
	}

	/** Checks the login header "CompanyID=..;Username=..;Password=..". */
	private Properties login(String header, boolean allowExpired) throws Failure, IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		if (header != null)
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					fields.put(part.substring(0, eq), part.substring(eq + 1));
			}
		Properties server = props(new File(data, "server.properties"));
		if (!server.getProperty("company.key").equals(fields.get("CompanyID")))
			throw new Failure(401, "InvalidLogin");
		Properties user = user(fields.get("Username"));
		if (user == null || !user.getProperty("password").equals(fields.get("Password")))
			throw new Failure(401, "InvalidLogin");
		if (!allowExpired && Boolean.parseBoolean(user.getProperty("expired")))
			throw new Failure(403, "PasswordExpired");
		return user;
	}

	/** users.txt: userKey|userName|password|firstName|lastName|email|phone|passwordExpired */
	private Properties user(String name) throws IOException {
		Properties passwords = props(new File(state, "passwords.properties"));
		for (String[] f : table("users.txt")) {
			if (name == null || !f[1].equalsIgnoreCase(name))
				continue;
			Properties p = new Properties();
			String changed = passwords.getProperty(f[1].toLowerCase());
			p.setProperty("userKey", f[0]);
			p.setProperty("userName", f[1]);
			p.setProperty("password", changed != null ? changed : f[2]);
			p.setProperty("expired", Boolean.toString(changed == null && Boolean.parseBoolean(f[7])));
			return p;
		}
		return null;
	}

	/** The gzip sync XML for a device, with the user's data when a user is logged in. */
	private Reply syncFile(String device, String userKey, boolean base) throws IOException {
		Properties server = props(new File(data, "server.properties"));
		Properties devices = devices();
		String company = server.getProperty("company.key");
		StringBuilder x = new StringBuilder();
		List<String> entities = new ArrayList<>();
		entities.add(el("Company", "CompanyKey", company, "Name", server.getProperty("company.name"),
				"SentFormCryptoKey", "company", "ActivePaymentAccountId", server.getProperty("company.paymentAccount")));
		entities.add(el("CryptoKey", "KeyName", "company", "CompanyKey", company, "HasPrivateKey", "0",
				"KeyData", publicKey("company"), "CryptoKeyType", "0"));
		entities.add(el("CryptoKey", "KeyName", "global", "CompanyKey", company, "HasPrivateKey", "0",
				"KeyData", publicKey("global"), "CryptoKeyType", "1"));
		entities.add(el("Device", "DeviceKey", device, "Serial", devices.getProperty(device + ".serial"),
				"APISyncKey", devices.getProperty(device + ".apiKey")));
		Properties config = props(new File(data, "configuration.properties"));
		for (String name : config.stringPropertyNames())
			entities.add(el("Configuration", "Name", name, "Value",
					config.getProperty(name).replace("{server}", "http://127.0.0.1:" + port())));
		if (userKey != null) {
			for (String[] f : table("users.txt"))
				if (f[0].equals(userKey))
					entities.add(el("User", "UserKey", f[0], "UserName", f[1], "FirstName", f[3], "LastName", f[4],
							"MiddleName", "", "Email", f[5], "Phone", f[6]));
			for (String[] f : table("projects.txt"))
				entities.add(el("Project", "ProjectKey", f[0], "Name", f[1]));
			for (String[] f : table("recipients.txt")) {
				entities.add(el("Recipient", "RecipientKey", f[0], "FirstName", f[1], "LastName", f[2], "Email", f[3]));
				for (String project : f[4].split(","))
					if (!project.isEmpty())
						entities.add(el("RecipientProject", "RecipientKey", f[0], "ProjectKey", project));
			}
			for (String[] f : table("rules.txt"))
				entities.add(el("RecipientRule", "RuleKey", f[0], "RecipientKey", f[1], "FormTemplateID", f[2]));
			for (String[] f : table("payment-accounts.txt"))
				entities.add(el("PaymentProcessorAccount", "PaymentAccountId", f[0], "FriendlyName", f[1],
						"PaymentProcessor", f[2], "Key", f[3], "Pin", f[4], "TestMode", f[5]));
			for (File t : list(new File(data, "templates"))) {
				Properties p = props(new File(t, "form.properties"));
				entities.add(el("Form", "ResourceKey", p.getProperty("resourceKey"), "DocumentName", t.getName() + ".eform",
						"FriendlyName", p.getProperty("friendlyName"), "Description", p.getProperty("description", ""),
						"Timestamp", p.getProperty("timestamp"), "Version", p.getProperty("version"),
						"ProjectKey", p.getProperty("projectKey"), "FormTemplateID", p.getProperty("formTemplateId")));
			}
			for (File f : list(new File(data, "prefills"))) {
				if (!f.getName().endsWith(".properties"))
					continue;
				Properties p = props(f);
				String name = f.getName().replace(".properties", ".xml");
				Properties t = props(new File(new File(new File(data, "templates"), p.getProperty("template")), "form.properties"));
				entities.add(el("PreFill", "ResourceKey", p.getProperty("resourceKey"), "DocumentName", name,
						"FriendlyName", p.getProperty("friendlyName"), "Description", p.getProperty("description", ""),
						"Timestamp", p.getProperty("timestamp"), "ProjectKey", t.getProperty("projectKey"),
						"PreFillID", p.getProperty("preFillId"), "FormTemplateID", t.getProperty("formTemplateId"),
						"FormTemplateResourceKey", t.getProperty("resourceKey"),
						"PaymentProcessorAccountId", p.getProperty("paymentAccount"),
						"AddressLine1", p.getProperty("addressLine1"), "AddressLine2", p.getProperty("addressLine2", ""),
						"City", p.getProperty("city", ""), "State", p.getProperty("state", ""),
						"PostalCode", p.getProperty("postalCode", ""), "Country", p.getProperty("country", "")));
			}
			// Forms this user claimed come back as pre-fills (their .eform is the cargo) of their template.
			for (File f : list(new File(state, "received"))) {
				Properties p = f.getName().endsWith(".properties") ? props(f) : new Properties();
				if (!userKey.equalsIgnoreCase(p.getProperty("claimedBy", "")) || p.getProperty("claimResource") == null)
					continue;
				String key = p.getProperty("claimResource");
				Properties t = claimedTemplate(key);
				entities.add(el("PreFill", "ResourceKey", key, "DocumentName", key + ".eform",
						"FriendlyName", friendlyName(p.getProperty("filename")), "Timestamp", p.getProperty("claimTime"),
						"ProjectKey", t.getProperty("projectKey"), "PreFillID", key, "FormTemplateID", t.getProperty("formTemplateId"),
						"FormTemplateResourceKey", t.getProperty("resourceKey")));
			}
			for (File d : list(new File(state, "drafts"))) {
				Properties p = props(new File(d, "draft.properties"));
				if (!userKey.equals(p.getProperty("UserKey")))
					continue;
				entities.add(el("Draft", "ServerDraftId", p.getProperty("id"), "Active", p.getProperty("active", "true"),
						"Version", p.getProperty("version"), "UserKey", userKey,
						"FormTemplateResourceKey", p.getProperty("FormTemplateResourceKey"), "Title", p.getProperty("Title"),
						"CreateTime", p.getProperty("CreateTime"), "LastSaveTime", p.getProperty("LastSaveTime"),
						"PreFillResourceKey", p.getProperty("PreFillResourceKey"),
						"SmartFillResourceKey", p.getProperty("SmartFillResourceKey"), "ProjectKey", p.getProperty("ProjectKey")));
			}
		}
		x.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<F2BUpdate UpdateMode=\"")
				.append(base ? "Base" : "Delta").append("\" EntityCount=\"").append(entities.size()).append("\">\n");
		for (String e : entities)
			x.append(e).append('\n');
		x.append("</F2BUpdate>\n");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(x.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Raw gzip bytes with no Content-Encoding: the app unzips the body itself.
		return new Reply(bytes.toByteArray(), "application/octet-stream");
	}

	/** An element with its attributes; a null value leaves the attribute out. */
	static String el(String name, String... attrs) {
		StringBuilder b = new StringBuilder("<").append(name);
		for (int i = 0; i < attrs.length; i += 2)
			if (attrs[i + 1] != null)
				b.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
		return b.append("/>").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static final Map<String, String> ENTITIES = Map.of("lt", "<", "gt", ">", "quot", "\"", "apos", "'", "amp", "&");

	/** XML text as it reads: entity and character references replaced. */
	static String unescape(String s) {
		Matcher m = Pattern.compile("&(#x?)?(\\w+);").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String e = m.group(2);
			String c = ENTITIES.getOrDefault(e, m.group());
			if (m.group(1) != null)
				c = new String(Character.toChars(Integer.parseInt(e, m.group(1).equals("#x") ? 16 : 10)));
			m.appendReplacement(b, Matcher.quoteReplacement(c));
		}
		return m.appendTail(b).toString();
	}

	// ---------------------------------------------------------------- resources and envelopes

	/** A v3 envelope: metadata.xml and Cargo/cargo.bin, a plain zip (Signature 0: no cipher). */
	private byte[] resourceEnvelope(String resourceKey) throws Failure, IOException {
		Map<String, byte[]> cargo = new LinkedHashMap<>();
		for (File t : list(new File(data, "templates")))
			if (props(new File(t, "form.properties")).getProperty("resourceKey").equalsIgnoreCase(resourceKey))
				cargo.put(t.getName() + ".eform", zipFolder(t));
		for (File f : list(new File(data, "prefills")))
			if (f.getName().endsWith(".properties") && props(f).getProperty("resourceKey").equalsIgnoreCase(resourceKey)) {
				String name = f.getName().replace(".properties", ".xml");
				cargo.put(name, read(new File(f.getParentFile(), name)));
			}
		File claimed = new File(new File(state, "claimed"), resourceKey + ".eform");
		if (claimed.isFile())
			cargo.put(claimed.getName(), read(claimed));
		if (cargo.isEmpty())
			throw new Failure(410, "ResourceGone");
		Map<String, byte[]> envelope = new LinkedHashMap<>();
		envelope.put("metadata.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Envelope Version=\"3.0.0\">"
				+ "<Postage CargoID=\"" + resourceKey + "\" Postmark=\"0\" Signature=\"0\"/></Envelope>\n")
				.getBytes(StandardCharsets.UTF_8));
		envelope.put("Cargo/cargo.bin", zip(cargo));
		return zip(envelope);
	}

	/** The sent form's .eform, opened from the v4 envelope the app sent, with this server's private keys. */
	public byte[] receivedForm(String resourceKey) throws Exception {
		Map<String, byte[]> envelope = unzip(read(new File(new File(state, "received"), resourceKey + ".zip")));
		String xml = new String(envelope.get("envelope.xml"), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<Cargo\\s([^>]*)>").matcher(xml);
		if (!m.find())
			throw new IOException("no Cargo element");
		Map<String, String> a = new LinkedHashMap<>();
		Matcher am = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(m.group(1));
		while (am.find())
			a.put(am.group(1), am.group(2));
		byte[] cargo = envelope.get("Cargo/cargo.bin");
		if ("AES".equals(a.get("Algorithm"))) {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, privateKey(a.get("AccessKeyContainer")));
			byte[] key = rsa.doFinal(Base64.getDecoder().decode(a.get("Key")));
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(Base64.getDecoder().decode(a.get("IV"))));
			cargo = aes.doFinal(cargo);
		}
		for (Map.Entry<String, byte[]> e : unzip(cargo).entrySet())
			if (e.getKey().endsWith(".eform"))
				return e.getValue();
		throw new IOException("no .eform in the cargo");
	}

	private String publicKey(String name) throws IOException {
		keyPair(name);
		return Base64.getEncoder().encodeToString(read(new File(state, "keys/" + name + ".pub")));
	}

	private PrivateKey privateKey(String name) throws Exception {
		keyPair(name);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(read(new File(state, "keys/" + name + ".key"))));
	}

	/** Makes this server's RSA key pair of that name once, and keeps it in state/keys. */
	private void keyPair(String name) throws IOException {
		File pub = new File(state, "keys/" + name + ".pub");
		if (pub.isFile())
			return;
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KeyPair pair = gen.generateKeyPair();
			pub.getParentFile().mkdirs();
			Files.write(new File(state, "keys/" + name + ".key").toPath(), pair.getPrivate().getEncoded());
			Files.write(pub.toPath(), new X509EncodedKeySpec(pair.getPublic().getEncoded()).getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	// ---------------------------------------------------------------- drafts

	private Reply saveNewDraft(Map<String, String> q, byte[] body) throws IOException {
		String id = Integer.toString(nextCounter("draft"));
		Properties d = new Properties();
		d.setProperty("id", id);
		d.setProperty("version", "1");
		for (String key : new String[] { "UserKey", "FormTemplateResourceKey", "FormTemplateID", "Title", "CreateTime",
				"LastSaveTime", "PreFillResourceKey", "SmartFillResourceKey", "ProjectKey" })
			if (q.get(key) != null)
				d.setProperty(key, key.endsWith("Time") ? q.get(key).replaceAll("\\.\\d+Z$", "Z") : q.get(key));
		File folder = new File(draftFolder(id), "1");
		unzipTo(body, folder);
		store(d, new File(draftFolder(id), "draft.properties"));
		return json("{\"draftId\":" + id + ",\"version\":1}");
	}

	private Reply saveDraftUpdate(Map<String, String> q, byte[] body) throws Failure, IOException {
		Properties d = draft(q.get("draftId"));
		int version = Integer.parseInt(d.getProperty("version"));
		if (Integer.parseInt(q.get("baseVersion")) != version)
			throw new Failure(409, "DraftConflict");
		File next = new File(draftFolder(d.getProperty("id")), Integer.toString(version + 1));
		copyFolder(new File(draftFolder(d.getProperty("id")), Integer.toString(version)), next);
		unzipTo(body, next);
		d.setProperty("version", Integer.toString(version + 1));
		d.setProperty("LastSaveTime", utc(new Date()));
		store(d, new File(draftFolder(d.getProperty("id")), "draft.properties"));
		return json("{\"draftId\":" + d.getProperty("id") + ",\"version\":" + (version + 1) + "}");
	}

	/** The files of the newest version with packageinfo.xml naming the versions. */
	private Reply getDraftUpdate(Map<String, String> q) throws Failure, IOException {
		Properties d = draft(q.get("draftId"));
		File folder = draftVersion(d, d.getProperty("version"));
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("packageinfo.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<packageinfo><baseVersion>" + q.get("baseVersion")
				+ "</baseVersion><updateVersion>" + d.getProperty("version") + "</updateVersion><title>"
				+ escape(d.getProperty("Title", "")) + "</title><lastSaveTime>" + d.getProperty("LastSaveTime", "")
				+ "</lastSaveTime></packageinfo>\n").getBytes(StandardCharsets.UTF_8));
		addFiles(files, folder, "");
		return new Reply(zip(files), "application/zip");
	}

	private Properties draft(String id) throws Failure, IOException {
		File f = new File(draftFolder(id), "draft.properties");
		if (!f.isFile())
			throw new Failure(404, "UnknownDraft");
		return props(f);
	}

	private File draftVersion(Properties d, String version) throws Failure {
		File folder = new File(draftFolder(d.getProperty("id")), version);
		if (!folder.isDirectory())
			throw new Failure(404, "UnknownDraftVersion");
		return folder;
	}

	private File draftFolder(String id) {
		return new File(new File(state, "drafts"), id);
	}

	// ---------------------------------------------------------------- REST api

	private Reply api(String path, byte[] body, HttpExchange ex) throws Failure, IOException {
		String[] auth = authorized(ex.getRequestHeaders().getFirst("Authorization"));
		String text = new String(body, StandardCharsets.UTF_8);
		if (path.equals("workflow/claim")) {
			Matcher m = Pattern.compile("\"?DocumentId\"?\\s*:\\s*(\\d+)").matcher(text);
			if (!m.find())
				throw new Failure(400, "BadRequest");
			String resource = receivedByRefNum(m.group(1));
			if (resource == null)
				return json("{\"Result\":1}");
			Properties info = props(new File(new File(state, "received"), resource + ".properties"));
			if (info.getProperty("claimedBy") != null)
				return json("{\"Result\":2}");
			String preFill = UUID.randomUUID().toString();
			try {
				File claimed = new File(new File(state, "claimed"), preFill + ".eform");
				claimed.getParentFile().mkdirs();
				Files.write(claimed.toPath(), receivedForm(resource));
			} catch (Exception e) {
				throw new IOException(e);
			}
			info.setProperty("claimedBy", auth[1]);
			info.setProperty("claimResource", preFill);
			info.setProperty("claimTime", utc(new Date()));
			store(info, new File(new File(state, "received"), resource + ".properties"));
			return json("{\"Result\":0,\"ReturnForEditPreFillResourceUUID\":\"" + preFill + "\"}");
		}
		if (path.equals("onlinedocs/getsentforms")) {
			Matcher m = Pattern.compile("\"(?:FriendlyName|SearchText|Text)\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
			String filter = m.find() ? m.group(1).toLowerCase() : "";
			StringBuilder b = new StringBuilder("[");
			for (File f : list(new File(state, "received"))) {
				if (!f.getName().endsWith(".properties"))
					continue;
				Properties info = props(f);
				String name = friendlyName(info.getProperty("filename"));
				if (!name.toLowerCase().contains(filter))
					continue;
				if (b.length() > 1)
					b.append(',');
				b.append("{\"ResourceId\":\"").append(f.getName().replace(".properties", "")).append("\",\"FriendlyName\":\"")
						.append(name.replace("\"", "\\\"")).append("\",\"RefNum\":").append(info.getProperty("refNum"))
						.append(",\"RfiTimestamp\":\"").append(info.getProperty("timestamp")).append("\",\"WorkflowStatus\":")
						.append(info.getProperty("claimedBy") != null ? "1" : "null").append(",\"IsClaimable\":")
						.append(info.getProperty("claimedBy") == null).append('}');
			}
			return json(b.append(']').toString());
		}
		Matcher pdf = Pattern.compile("onlinedocs/sentforms/([0-9a-fA-F-]{36})/pdf").matcher(path);
		if (pdf.matches()) {
			if (!new File(new File(state, "received"), pdf.group(1) + ".properties").isFile())
				throw new Failure(404, "ResourceGone");
			Properties info = props(new File(new File(state, "received"), pdf.group(1) + ".properties"));
			List<String> lines = new ArrayList<>();
			lines.add(friendlyName(info.getProperty("filename")));
			lines.add("Reference " + info.getProperty("refNum") + ", received " + info.getProperty("timestamp"));
			try {
				// One line a region that holds a value, from the form's data.xml.
				String formData = new String(unzip(receivedForm(pdf.group(1))).get("data.xml"), StandardCharsets.UTF_8);
				Matcher region = Pattern.compile("<Region>\\s*<Name>([^<]*)</Name>.*?(?:<Value>([^<]*)</Value>.*?)?</Region>", Pattern.DOTALL)
						.matcher(formData);
				while (region.find())
					if (region.group(2) != null && !region.group(2).isEmpty())
						lines.add(unescape(region.group(1)) + ": " + unescape(region.group(2)));
			} catch (Exception e) {
				throw new IOException(e);
			}
			return new Reply(pdf(lines.toArray(new String[0])), "application/pdf");
		}
		throw new Failure(404, "NotFound");
	}

	/** The form.properties of the template a claimed form was made from (by the FormTemplateId in its data.xml). */
	private Properties claimedTemplate(String claimResource) throws IOException {
		for (Map.Entry<String, byte[]> e : unzip(read(new File(new File(state, "claimed"), claimResource + ".eform"))).entrySet()) {
			Matcher m = Pattern.compile("<FormTemplateId>([^<]*)</FormTemplateId>").matcher(new String(e.getValue(), StandardCharsets.UTF_8));
			if (m.find())
				for (File t : list(new File(data, "templates")))
					if (props(new File(t, "form.properties")).getProperty("formTemplateId", "").equalsIgnoreCase(m.group(1).trim()))
						return props(new File(t, "form.properties"));
		}
		return new Properties();
	}

	/** A one-page PDF with the given lines. */
	static byte[] pdf(String... lines) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		com.lowagie.text.Document doc = new com.lowagie.text.Document();
		try {
			com.lowagie.text.pdf.PdfWriter.getInstance(doc, bytes);
			doc.open();
			for (String line : lines)
				doc.add(new com.lowagie.text.Paragraph(line));
		} catch (com.lowagie.text.DocumentException e) {
			throw new IOException(e);
		} finally {
			doc.close();
		}
		return bytes.toByteArray();
	}

	/** Checks "Device company:user:device:apiKey"; returns the four parts. */
	private String[] authorized(String header) throws Failure, IOException {
		if (header == null || !header.startsWith("Device "))
			throw new Failure(401, "Unauthorized");
		String[] parts = header.substring(7).split(":", -1);
		Properties server = props(new File(data, "server.properties"));
		if (parts.length != 4 || !parts[0].equals(server.getProperty("company.key"))
				|| !parts[3].equals(devices().getProperty(parts[2] + ".apiKey")))
			throw new Failure(401, "Unauthorized");
		return parts;
	}

	private String receivedByRefNum(String refNum) throws IOException {
		for (File f : list(new File(state, "received")))
			if (f.getName().endsWith(".properties") && refNum.equals(props(f).getProperty("refNum")))
				return f.getName().replace(".properties", "");
		return null;
	}

	/** The app names a sent form "{user}.{friendlyName}.{resourceKey}.zip". */
	static String friendlyName(String filename) {
		String s = filename == null ? "" : filename.replaceAll("\\.zip$", "");
		int first = s.indexOf('.');
		int last = s.lastIndexOf('.');
		return first >= 0 && last > first ? s.substring(first + 1, last) : s;
	}

	// ---------------------------------------------------------------- web services for form scripts

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String CRM_NAMESPACE = "urn:forms-crm";
	static final String GET_CUSTOMER_ACTION = CRM_NAMESPACE + "/GetCustomer";

	/**
	 * ws/customer?id=N (REST, JSON) and ws/soap (SOAP 1.1, GetCustomer with an id): a customer
	 * looked up in customers.txt (id|name|phone|city). The SOAP service answers only a request whose
	 * SOAPAction header and body method element name GetCustomer (in CRM_NAMESPACE), else a fault.
	 */
	private Reply webService(String name, Map<String, String> q, byte[] body, HttpExchange ex) throws Failure, IOException {
		String text = new String(body, StandardCharsets.UTF_8);
		if (name.equals("customer")) {
			Map<String, String> params = new LinkedHashMap<>(q);
			params.putAll(query(text));
			String[] c = customer(params.get("id"));
			if (c == null)
				throw new Failure(404, "UnknownCustomer");
			return json("{\"id\":\"" + c[0] + "\",\"name\":\"" + c[1] + "\",\"phone\":\"" + c[2] + "\",\"city\":\"" + c[3] + "\"}");
		}
		if (name.equals("soap")) {
			String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replaceAll("^\"|\"$", "");
			Element call = soapCall(body);
			if (!action.equals(GET_CUSTOMER_ACTION) || call == null || !"GetCustomer".equals(call.getLocalName())
					|| !CRM_NAMESPACE.equals(call.getNamespaceURI()))
				return soap("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape("No operation for SOAPAction "
						+ action + " and body element " + (call == null ? "none" : "{" + call.getNamespaceURI() + "}" + call.getLocalName()))
						+ "</faultstring></soap:Fault>", 500);
			NodeList id = call.getElementsByTagNameNS("*", "id");
			String[] c = id.getLength() > 0 ? customer(id.item(0).getTextContent().trim()) : null;
			String result = c == null ? "" : "<Id>" + escape(c[0]) + "</Id><Name>" + escape(c[1]) + "</Name><Phone>"
					+ escape(c[2]) + "</Phone><City>" + escape(c[3]) + "</City>";
			return soap("<GetCustomerResponse xmlns=\"" + CRM_NAMESPACE + "\"><GetCustomerResult>" + result
					+ "</GetCustomerResult></GetCustomerResponse>", 200);
		}
		throw new Failure(404, "NotFound");
	}

	/** The first element in a SOAP 1.1 request's Body, or null. */
	private static Element soapCall(byte[] body) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			NodeList bodies = f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
					.getElementsByTagNameNS(SOAP_ENV, "Body");
			for (Node n = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : null; n != null; n = n.getNextSibling())
				if (n instanceof Element)
					return (Element) n;
		} catch (Exception e) {
			// not a SOAP envelope: no call
		}
		return null;
	}

	private static Reply soap(String bodyContent, int status) {
		return new Reply(("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
				+ bodyContent + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8", status);
	}

	private String[] customer(String id) throws IOException {
		for (String[] f : table("customers.txt"))
			if (f[0].equals(id))
				return f;
		return null;
	}

	// ---------------------------------------------------------------- storage helpers

	private Properties devicesCache;

	private Properties devices() {
		if (devicesCache == null)
			devicesCache = props(new File(state, "devices.properties"));
		return devicesCache;
	}

	private void saveDevices() throws IOException {
		store(devices(), new File(state, "devices.properties"));
	}

	private int nextCounter(String name) throws IOException {
		File f = new File(state, "counters.properties");
		Properties p = props(f);
		int n = Integer.parseInt(p.getProperty(name, "0")) + 1;
		p.setProperty(name, Integer.toString(n));
		store(p, f);
		return n;
	}

	/** A "|"-separated table in the data folder; lines starting with # are comments. */
	private List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File f = new File(data, name);
		if (!f.isFile())
			return rows;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		return rows;
	}

	static Properties props(File f) {
		Properties p = new Properties();
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		return p;
	}

	static void store(Properties p, File f) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), null);
		}
	}

	static List<File> list(File dir) {
		File[] files = dir.listFiles();
		List<File> result = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				result.add(f);
		}
		return result;
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	private static File existingFile(File dir, String name) throws Failure {
		File f = new File(dir, name);
		if (!f.isFile())
			throw new Failure(404, "NotFound");
		return f;
	}

	static Reply json(String s) {
		return new Reply(s.getBytes(StandardCharsets.UTF_8), "application/json");
	}

	static String utc(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty())
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}

	static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	static byte[] zipFolder(File folder) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		addFiles(files, folder, "");
		return zip(files);
	}

	private static void addFiles(Map<String, byte[]> files, File folder, String prefix) throws IOException {
		for (File f : list(folder)) {
			if (f.isDirectory())
				addFiles(files, f, prefix + f.getName() + "/");
			else if (!(prefix.isEmpty() && f.getName().endsWith(".properties")))
				files.put(prefix + f.getName(), read(f));
		}
	}

	static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (!e.isDirectory())
					files.put(e.getName().replace('\\', '/'), in.readAllBytes());
		}
		return files;
	}

	private static void unzipTo(byte[] zip, File folder) throws IOException {
		for (Map.Entry<String, byte[]> e : unzip(zip).entrySet()) {
			File f = new File(folder, e.getKey());
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), e.getValue());
		}
	}

	private static void copyFolder(File from, File to) throws IOException {
		for (File f : list(from)) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyFolder(f, target);
			} else {
				to.mkdirs();
				Files.copy(f.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
