/*
 * Replacement for the services the app talks to and that can't be had here: the ordering API
 * (HTTPS, Basic auth), Google's geocoding service and the shops' logos (plain HTTP). It answers
 * from its own small data set (stubs/data) and from each request; orders are kept in memory and
 * move through their states, and each order's code goes to the host's SMS store.
 * Started in-process by the tests and the launcher, or on its own through main().
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public class ReplacementServer {
	/** The sender ReadSMS waits for. */
	public static final String SMS_SENDER = "ClickNEat";
	private static final String CREDENTIALS = "USERNAME:PASSWORD";

	private final JSONObject data;
	private final JSONArray streets;
	private final HttpsServer api;
	private final HttpServer web;
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final SecureRandom random = new SecureRandom();
	private int lastOrderId = 0;
	private BiConsumer<String, String> smsStore = (sender, body) -> { };

	/** One order taken: its code, the shop's verdict, and how far it has moved. */
	static class Order {
		String uuid, code, status = "verify", info = "";
		JSONObject shop;
		String verdict, verdictInfo;
	}

	public ReplacementServer(String dataDir) throws Exception {
		data = (JSONObject) read(dataDir + "/ordering.json");
		streets = (JSONArray) read(dataDir + "/streets.json");
		api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataDir + "/../keys/server.p12")));
		api.createContext("/v1/", this::handleApi);
		api.setExecutor(Executors.newFixedThreadPool(4));
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/geocode/json", this::handleGeocode);
		web.createContext("/logos/", exchange -> {
			String file = exchange.getRequestURI().getPath().substring("/logos/".length());
			byte[] png = Files.readAllBytes(Paths.get(dataDir, "logos", file.replaceAll("[^0-9a-z.]", "")));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		web.setExecutor(Executors.newFixedThreadPool(2));
	}

	private static Object read(String file) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new JSONParser().parse(in);
		}
	}

	private static SSLContext sslContext(String keyFile) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyFile)) {
			keys.load(in, "serverpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "serverpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	public void start() {
		api.start();
		web.start();
	}

	public void stop() {
		api.stop(0);
		web.stop(0);
	}

	/** host:port of the ordering API, for the app's api.server setting. */
	public String apiHost() {
		return "127.0.0.1:" + api.getAddress().getPort();
	}

	/** Base URL of the geocoding service, for the app's geocode.base setting. */
	public String geocodeBase() {
		return webBase() + "/geocode";
	}

	private String webBase() {
		return "http://127.0.0.1:" + web.getAddress().getPort();
	}

	/** Points the app at this server. */
	public void configureApp() {
		System.setProperty("api.server", apiHost());
		System.setProperty("geocode.base", geocodeBase());
	}

	/** Where each order's code is sent as an SMS: (sender, body). */
	public void setSmsStore(BiConsumer<String, String> smsStore) {
		this.smsStore = smsStore;
	}

	// ---------------------------------------------------------------- ordering API

	private void handleApi(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString(CREDENTIALS.getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(auth)) {
			send(exchange, 401, errors("unauthorized"));
			return;
		}
		String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
		String method = exchange.getRequestMethod();
		Object answer = null;
		try {
			if (method.equals("GET") && path[0].equals("areas")) {
				answer = result(data.get("areas"));
			} else if (method.equals("GET") && path[0].equals("shops")) {
				answer = result(shops(path));
			} else if (method.equals("GET") && path[0].equals("shop") && path.length == 3 && path[2].equals("categories")) {
				answer = categories(shop(path[1]));
			} else if (method.equals("GET") && path[0].equals("shop") && path.length == 4 && path[2].equals("product")) {
				answer = product(shop(path[1]), path[3]);
			} else if (method.equals("POST") && path[0].equals("shop") && path.length == 3 && path[2].equals("order")) {
				answer = order(path[1], form(exchange));
			} else if (method.equals("GET") && path.length == 4 && path[0].equals("order") && path[1].equals("status")) {
				answer = status(path[2], path[3]);
			} else if (method.equals("PUT") && path.length == 4 && path[0].equals("order") && path[1].equals("verify")) {
				answer = verify(path[2], path[3], form(exchange).get("verification_code"));
			}
		} catch (RuntimeException e) {
			answer = null;
		}
		if (answer == null) send(exchange, 404, errors("not_found"));
		else send(exchange, 200, answer);
	}

	private static JSONObject result(Object value) {
		JSONObject o = new JSONObject();
		o.put("result", value);
		return o;
	}

	private static JSONObject errors(Object value) {
		JSONObject o = new JSONObject();
		JSONArray list = new JSONArray();
		list.add(value);
		o.put("errors", list);
		return o;
	}

	private JSONArray allShops() {
		return (JSONArray) data.get("shops");
	}

	private JSONObject shop(String id) {
		for (Object s : allShops()) {
			if (((JSONObject) s).get("id").equals(id)) return (JSONObject) s;
		}
		throw new IllegalArgumentException("no shop " + id);
	}

	/** shops/<city>, shops/<city>/<area> or shops/<lat>,<lng>. */
	private JSONArray shops(String[] path) {
		JSONArray list = new JSONArray();
		String[] position = path[1].split(",");
		for (Object o : allShops()) {
			JSONObject shop = (JSONObject) o;
			boolean match;
			if (path.length == 2 && position.length == 2 && position[0].matches("-?[0-9.]+")) {
				double km = distanceKm(Double.parseDouble(position[0]), Double.parseDouble(position[1]),
						number(shop.get("lat")), number(shop.get("lng")));
				match = km <= number(shop.get("radius_km"));
			} else {
				match = shop.get("city").equals(path[1]) && (path.length < 3 || shop.get("area").equals(path[2]));
			}
			if (match) list.add(listing(shop));
		}
		return list;
	}

	private JSONObject listing(JSONObject shop) {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "id", "name", "address", "description", "premium", "new", "delivery", "pickup",
				"minimum_order_price", "discount", "cuisines", "city" }) {
			if (shop.containsKey(key)) o.put(key, shop.get(key));
		}
		o.put("logo", webBase() + "/logos/" + shop.get("id") + ".png");
		return o;
	}

	private static double number(Object o) {
		return ((Number) o).doubleValue();
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The menu without the ingredient details, which only the product call gives. */
	private JSONObject categories(JSONObject shop) {
		JSONArray list = new JSONArray();
		for (Object c : (JSONArray) shop.get("categories")) {
			JSONObject category = new JSONObject((JSONObject) c);
			JSONArray products = new JSONArray();
			for (Object p : (JSONArray) category.get("products")) {
				JSONObject product = new JSONObject((JSONObject) p);
				product.remove("ingredient_categories");
				product.remove("out_of_stock");
				products.add(product);
			}
			category.put("products", products);
			list.add(category);
		}
		return result(list);
	}

	private JSONObject findProduct(JSONObject shop, String id) {
		for (Object c : (JSONArray) shop.get("categories")) {
			for (Object p : (JSONArray) ((JSONObject) c).get("products")) {
				if (((JSONObject) p).get("id").equals(id)) {
					JSONObject product = new JSONObject((JSONObject) p);
					JSONObject category = new JSONObject();
					category.put("name", ((JSONObject) c).get("name"));
					product.put("category", category);
					return product;
				}
			}
		}
		return null;
	}

	private JSONObject product(JSONObject shop, String id) {
		JSONObject product = findProduct(shop, id);
		if (product == null) return null;
		product.remove("out_of_stock");
		return result(product);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void addError(JSONObject errors, String field, String message) {
		JSONArray list = (JSONArray) errors.get(field);
		if (list == null) errors.put(field, list = new JSONArray());
		list.add(message);
	}

	private static JSONObject findIn(Object list, String id) {
		for (Object o : (JSONArray) list) {
			if (((JSONObject) o).get("id").equals(id)) return (JSONObject) o;
		}
		return null;
	}

	/**
	 * Checks the order against the shop, as Data.sendOrder sends it (product fields are named
	 * "products[i][id]" and so on), and takes it or answers the errors by field.
	 */
	private synchronized JSONObject order(String shopId, Map<String, String> form) {
		JSONObject errors = new JSONObject();
		JSONObject shop;
		try {
			shop = shop(shopId);
		} catch (IllegalArgumentException e) {
			addError(errors, "shop", "Άγνωστο κατάστημα");
			JSONObject o = new JSONObject();
			o.put("errors", errors);
			return o;
		}
		if (form.getOrDefault("order_recipient", "").isEmpty()) addError(errors, "order_recipient", "Δεν έχει οριστεί παραλήπτης");
		if (form.getOrDefault("order_phone", "").isEmpty()) addError(errors, "order_phone", "Δεν έχει οριστεί τηλέφωνο");
		boolean delivery = "1".equals(form.get("order_delivery"));
		if (delivery && !Boolean.TRUE.equals(shop.get("delivery"))) addError(errors, "order_delivery", "Το κατάστημα δεν κάνει διανομή τώρα");
		if (!delivery && !Boolean.TRUE.equals(shop.get("pickup"))) addError(errors, "order_delivery", "Το κατάστημα δεν δέχεται παραλαβή τώρα");

		double total = 0;
		String verdictInfo = null;
		int i = 0;
		for (; form.containsKey("products[" + i + "][id]"); i++) {
			String prefix = "products[" + i + "]";
			JSONObject product = findProduct(shop, form.get(prefix + "[id]"));
			if (product == null) {
				addError(errors, "products", "Άγνωστο προϊόν");
				continue;
			}
			if (Boolean.TRUE.equals(product.get("out_of_stock"))) verdictInfo = "products";
			double price = number(product.get("price"));
			String variantId = form.get(prefix + "[variant]");
			if (variantId != null) {
				JSONObject variant = findIn(product.get("variants"), variantId);
				if (variant == null) addError(errors, "products", "Άγνωστη επιλογή προϊόντος");
				else price = number(variant.get("price"));
			}
			for (int k = 0; form.containsKey(prefix + "[ingredients][" + k + "][id]"); k++) {
				JSONObject ingredient = null;
				for (Object c : (JSONArray) product.get("ingredient_categories")) {
					JSONObject found = findIn(((JSONObject) c).get("ingredients"), form.get(prefix + "[ingredients][" + k + "][id]"));
					if (found != null) ingredient = found;
				}
				if (ingredient == null) {
					addError(errors, "products", "Άγνωστο υλικό");
					continue;
				}
				int quantity = Integer.parseInt(form.get(prefix + "[ingredients][" + k + "][quantity]"));
				int included = ingredient.containsKey("default") ? ((Number) ingredient.get("default")).intValue() : 0;
				price += Math.max(0, quantity - included) * number(ingredient.get("price"));
			}
			total += price * Integer.parseInt(form.getOrDefault(prefix + "[quantity]", "1"));
		}
		if (i == 0) addError(errors, "products", "Η παραγγελία δεν έχει προϊόντα");
		if (shop.containsKey("discount")) total *= 1 - number(shop.get("discount"));
		double minimum = number(shop.get("minimum_order_price"));
		if (i > 0 && total < minimum) addError(errors, "products", "Ελάχιστη παραγγελία " + minimum + "€");
		if (!errors.isEmpty()) {
			JSONObject o = new JSONObject();
			o.put("errors", errors);
			return o;
		}

		Order order = new Order();
		order.uuid = UUID.randomUUID().toString();
		order.code = String.format("%05d", random.nextInt(100000));
		order.shop = shop;
		if (shop.containsKey("reject")) verdictInfo = (String) shop.get("reject");
		order.verdict = verdictInfo == null ? "accept" : "reject";
		order.verdictInfo = verdictInfo == null ? (String) shop.get("delivery_time") : verdictInfo;
		String id = String.valueOf(++lastOrderId);
		orders.put(id, order);
		smsStore.accept(SMS_SENDER, "Ο κωδικός επιβεβαίωσης της παραγγελίας σας είναι " + order.code);

		JSONObject taken = new JSONObject();
		taken.put("id", id);
		taken.put("uuid", order.uuid);
		JSONObject o = new JSONObject();
		o.put("order", taken);
		return result(o);
	}

	private Order order(String id, String uuid) {
		Order order = orders.get(id);
		return order != null && order.uuid.equals(uuid) ? order : null;
	}

	/** Each look after verification moves the order on: initialize, sent, then the shop's verdict. */
	private synchronized JSONObject status(String id, String uuid) {
		Order order = order(id, uuid);
		if (order == null) return null;
		JSONObject o = new JSONObject();
		o.put("status", order.status);
		if (!order.info.isEmpty()) o.put("info", order.info);
		if (order.status.equals("initialize")) {
			order.status = "sent";
		} else if (order.status.equals("sent")) {
			order.status = order.verdict;
			order.info = order.verdictInfo;
		}
		return result(o);
	}

	private synchronized JSONObject verify(String id, String uuid, String code) {
		Order order = order(id, uuid);
		if (order == null || !order.status.equals("verify") || !order.code.equals(code)) {
			return errors("verification");
		}
		order.status = "initialize";
		JSONObject o = new JSONObject();
		o.put("verified", true);
		return result(o);
	}

	// ---------------------------------------------------------------- geocoding

	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).trim();
	}

	/**
	 * Google's geocode JSON for "GREECE,+<city> <road> <number>": every street of the list in that
	 * city whose name holds the typed road and whose numbers hold the typed number.
	 */
	private void handleGeocode(HttpExchange exchange) throws IOException {
		// Only the address parameter is read. Google's geocoding service also requires an API key
		// and honours parameters such as language, region and components, which this server
		// ignores.
		String query = exchange.getRequestURI().getRawQuery();
		String address = "";
		for (String pair : query.split("&")) {
			if (pair.startsWith("address=")) address = URLDecoder.decode(pair.substring(8), "UTF-8");
		}
		address = plain(address).replaceFirst("^GREECE,\\+", "").trim();
		JSONArray results = new JSONArray();
		int space = address.lastIndexOf(' ');
		String number = space < 0 ? "" : address.substring(space + 1);
		String cityAndRoad = space < 0 ? address : address.substring(0, space);
		for (Object o : streets) {
			JSONObject street = (JSONObject) o;
			String city = plain((String) street.get("city"));
			// Matching is literal against the listed streets, unlike Google's service, which
			// matches free text against its own map data and can answer partial matches. The query
			// must start with a listed city and a space, and end in an all-digit number within the
			// street's from–to range. What lies between must be a substring of the street's road.
			// For example, "αθηνα αγιου 5" becomes "ΑΘΗΝΑ ΑΓΙΟΥ 5" and keeps every Αθήνα street
			// whose road holds ΑΓΙΟΥ and whose range covers 5.
			if (!number.matches("[0-9]+") || !cityAndRoad.startsWith(city + " ")) continue;
			String road = cityAndRoad.substring(city.length()).trim();
			int n = Integer.parseInt(number);
			if (!plain((String) street.get("road")).contains(road) || n < number(street.get("from")) || n > number(street.get("to"))) continue;
			results.add(geocodeResult(street, number));
		}
		JSONObject answer = new JSONObject();
		answer.put("results", results);
		answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		send(exchange, 200, answer);
	}

	private static JSONObject component(String name, String type) {
		JSONObject c = new JSONObject();
		c.put("long_name", name);
		c.put("short_name", name);
		JSONArray types = new JSONArray();
		types.add(type);
		c.put("types", types);
		return c;
	}

	private static JSONObject geocodeResult(JSONObject street, String number) {
		JSONArray components = new JSONArray();
		components.add(component(number, "street_number"));
		components.add(component((String) street.get("road"), "route"));
		components.add(component((String) street.get("city"), "locality"));
		components.add(component((String) street.get("postal_code"), "postal_code"));
		components.add(component("Ελλάδα", "country"));
		JSONObject location = new JSONObject();
		location.put("lat", street.get("lat"));
		location.put("lng", street.get("lng"));
		JSONObject geometry = new JSONObject();
		geometry.put("location", location);
		// Each result holds only formatted_address, five address components and a location.
		// Google's results also carry place_id, types, and geometry fields such as location_type
		// and viewport.
		JSONObject r = new JSONObject();
		r.put("formatted_address", street.get("road") + " " + number + ", " + street.get("postal_code") + " " + street.get("city") + ", Ελλάδα");
		r.put("address_components", components);
		r.put("geometry", geometry);
		return r;
	}

	private static void send(HttpExchange exchange, int code, Object body) throws IOException {
		byte[] bytes = JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the server on its own; each order's code is printed instead of sent by SMS. */
	public static void main(String[] args) throws Exception {
		ReplacementServer server = new ReplacementServer(args.length > 0 ? args[0] : "stubs/data");
		server.setSmsStore((sender, body) -> System.out.println("SMS from " + sender + ": " + body));
		server.start();
		System.out.println("api.server=" + server.apiHost());
		System.out.println("geocode.base=" + server.geocodeBase());
		Thread.currentThread().join();
	}
}
