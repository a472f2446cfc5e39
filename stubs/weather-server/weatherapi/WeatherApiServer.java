/*
 * Stand-in for the weather web service that LocationHttp (search.ashx) and WorldWeatherHttp
 * (weather.ashx) call, which can't be had here: a small server on the JDK's own HTTPS server.
 * The app reaches it unchanged through the JVM's https.proxyHost/https.proxyPort pointed at this
 * stand-in's proxy, which tunnels each CONNECT to it. Its certificate, for the service's host, is
 * made by keytool on each start; a client trusts it through sslContext.
 *
 * search.ashx matches the query (case ignored) against the cities in cities.csv; weather.ashx
 * computes a forecast from the coordinates, the date and the hour: temperature from latitude,
 * season and time of day, sunrise and sunset from latitude and date, and a weather code that
 * follows from a hash of place and date. A request without a key, or with a q that is not
 * "lat,long", gets the service's error answer.
 *
 * Run: java stubs/weather-server/weatherapi/WeatherApiServer.java [port] [cities.csv]
 */
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WeatherApiServer {
    /**
     * Sixteen compass points clockwise from north; a hash in [0, 1) times 16 picks an index from 0
     * to 15.
     */
    private static final String[] WIND_DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /**
     * The certificate's CN and SAN carry only this name, so a client's hostname check passes only
     * when it asks for this host.
     */
    static final String HOST = "api.worldweatheronline.com";

    /** Holds the service's key and trusts its certificate. */
    public static SSLContext sslContext;

    /**
     * Each row is name, region, country, latitude, longitude; search reads fields 0 to 4 of every
     * matching row.
     */
    private final List<String[]> cities;

    WeatherApiServer(List<String[]> cities) {
        this.cities = cities;
    }

    public static void main(String[] args) throws Exception {
        // Both defaults apply when arguments are left out; the CSV path is taken relative to the
        // working directory.
        ServerSocket proxy = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : "stubs/weather-server/cities.csv"));
        System.out.println("weather stand-in behind the HTTPS proxy 127.0.0.1:" + proxy.getLocalPort());
    }

    /**
     * Starts the service on a free loopback port and its proxy on the loopback address at port (0
     * takes a free one); returns the proxy.
     */
    public static ServerSocket start(int port, Path citiesCsv) throws Exception {
        // Blank lines are skipped and rows are split on every comma with no quoting, so no field
        // can hold a comma.
        List<String[]> cities = Files.readAllLines(citiesCsv, StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank()).map(l -> l.split(",")).toList();
        WeatherApiServer api = new WeatherApiServer(cities);
        // Static, so a second start replaces the context that clients use to trust the service.
        sslContext = selfSigned();
        // Port 0 takes a free port, and a backlog of 0 takes the system default. Only the proxy
        // needs to know this port.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", api::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        // This accept loop runs until the proxy socket is closed. It is not a daemon thread, so it
        // keeps the JVM alive after main returns.
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
                }
            } catch (IOException e) {
                // the proxy is closed
            }
        }).start();
        return proxy;
    }

    /** A key pair for HOST made by the JDK's keytool, with its self-signed certificate. */
    private static SSLContext selfSigned() throws Exception {
        // Each start gets a new temp directory, so each start makes a new key pair and
        // certificate.
        Path store = Files.createTempDirectory("weatherapi").resolve("key.p12");
        String pass = "weatherapi";
        // This keytool comes from the JDK that runs this server. It prints its output to this
        // console, and the certificate lasts 2 days.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", pass,
                "-alias", HOST, "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, pass.toCharArray());
        }
        // The same store both presents the key and serves as the only trust anchor, so a client
        // using sslContext trusts just this certificate.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    /** Answers a CONNECT and then passes the bytes both ways between the client and the service. */
    private static void tunnel(Socket client, int servicePort) {
        // Leaving this block closes both sockets, whatever way it ends.
        try (client; Socket service = new Socket(InetAddress.getLoopbackAddress(), servicePort)) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            // The head is read one byte at a time so that no TLS bytes after the blank line sit in
            // a buffer; in.transferTo then forwards all of them.
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                // If the client closes before a full head arrives, it gets no answer.
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = client.getOutputStream();
            // The target named in CONNECT is ignored, so every tunnel leads to the service. Any
            // other method gets 405 and the connection closes.
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // The flush makes the client see 200 before it starts its TLS handshake.
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> {
                try {
                    service.getInputStream().transferTo(out);
                } catch (IOException e) {
                    // either side closed
                }
                // A half-close tells the client the service is done, while the other direction can
                // still finish.
                try {
                    client.shutdownOutput();
                } catch (IOException e) {
                    // already closed
                }
            });
            back.start();
            // Copies client to service on this thread, then waits for the service-to-client copy
            // before both sockets close.
            in.transferTo(service.getOutputStream());
            service.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException e) {
            // either side closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        // Pairs with no '=' or an empty name are dropped. Only values are URL-decoded, and a
        // repeated name keeps its last value.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        // Any non-empty key is accepted. The key is checked before the path, and a missing key
        // gives the error body with status 200.
        if (params.getOrDefault("key", "").isEmpty()) {
            body = error("Parameter key is missing from the request URL.");
        } else if (path.endsWith("/search.ashx")) {
            body = search(params.getOrDefault("query", ""), intParam(params, "num_of_results", 10));
        } else if (path.endsWith("/weather.ashx")) {
            body = weather(params.getOrDefault("q", ""), intParam(params, "num_of_days", 5), intParam(params, "tp", 3));
        } else {
            status = 404;
            body = error("No such service: " + path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A missing parameter reaches parseInt as null, which throws NumberFormatException, so it gets
     * def just like a non-number.
     */
    private static int intParam(Map<String, String> params, String name, int def) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String error(String msg) {
        // Double quotes become single quotes so the message cannot end the JSON string early.
        return "{\"data\":{\"error\":[{\"msg\":\"" + msg.replace("\"", "'") + "\"}]}}";
    }

    /** Cities whose name holds the query, case ignored, at most max of them. */
    String search(String query, int max) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String[] c : cities) {
            // A blank query matches nothing, so it gets the error answer. Once n reaches max,
            // later rows are skipped.
            if (n >= max || q.isEmpty() || !c[0].toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            sb.append(n++ > 0 ? "," : "").append("{\"areaName\":[{\"value\":\"").append(c[0])
                    .append("\"}],\"region\":[{\"value\":\"").append(c[1])
                    .append("\"}],\"country\":[{\"value\":\"").append(c[2])
                    .append("\"}],\"latitude\":\"").append(c[3]).append("\",\"longitude\":\"").append(c[4]).append("\"}");
        }
        return n == 0 ? error("Unable to find any matching weather location to the query submitted!")
                : "{\"search_api\":{\"result\":[" + sb + "]}}";
    }

    /** Forecast for "lat,long": current_condition now, and days of hourly entries from today. */
    String weather(String q, int days, int step) {
        double lat, lon;
        try {
            // "12.5" with no comma throws ArrayIndexOutOfBoundsException and a non-number throws
            // NumberFormatException; both map to the error. Parts after the second are ignored.
            String[] ll = q.split(",");
            lat = Double.parseDouble(ll[0]);
            lon = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return error("Unable to find any matching weather location to the query submitted!");
        }
        // The step must divide 24 so each day has the same hours: 3 gives 0, 3, …, 21, which is 8
        // entries.
        if (step < 1 || 24 % step != 0) {
            step = 3;
        }
        // Local solar time at this longitude.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofTotalSeconds((int) Math.round(lon / 15) * 3600));
        StringBuilder sb = new StringBuilder("{\"data\":{\"current_condition\":[");
        sb.append(conditions(lat, lon, now.toLocalDate(), now.getHour(), "temp_C", "temp_F")).append("],\"weather\":[");
        for (int d = 0; d < days; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            double[] sun = sunriseSunset(lat, date);
            // The daily term is lowest at 3:00 and highest at 15:00, so hour 4 is close to the
            // low. At lat 0 with hash 0.5 this gives max 35 and min 25.
            int min = (int) Math.round(temperature(lat, lon, date, 4)), max = (int) Math.round(temperature(lat, lon, date, 15));
            sb.append(d > 0 ? "," : "").append("{\"date\":\"").append(date)
                    .append("\",\"maxtempC\":\"").append(max).append("\",\"maxtempF\":\"").append(fahrenheit(max))
                    .append("\",\"mintempC\":\"").append(min).append("\",\"mintempF\":\"").append(fahrenheit(min))
                    .append("\",\"uvIndex\":\"").append(uvIndex(lat, date, 12))
                    .append("\",\"astronomy\":[{\"sunrise\":\"").append(clock(sun[0]))
                    .append("\",\"sunset\":\"").append(clock(sun[1])).append("\"}],\"hourly\":[");
            // "time" is hour*100, so 15 → "1500".
            for (int h = 0; h < 24; h += step) {
                sb.append(h > 0 ? "," : "").append(conditions(lat, lon, date, h, "tempC", "tempF"));
            }
            sb.append("]}");
        }
        return sb.append("]}}").toString();
    }

    /** One hour's values, under the names current_condition or hourly uses for temperature. */
    private static String conditions(double lat, double lon, LocalDate date, int hour, String tempCName, String tempFName) {
        int temp = (int) Math.round(temperature(lat, lon, date, hour));
        double wet = wetness(lat, lon, date, hour);
        int code = weatherCode(wet, temp);
        double[] sun = sunriseSunset(lat, date);
        // Day counts whole hours from sunrise to sunset, both ends included.
        boolean day = hour >= sun[0] && hour <= sun[1];
        // The lat+1 shift gives wind its own hash, separate from temperature's. Wind runs 5 to 30
        // km/h and stays the same all day.
        int wind = (int) Math.round(5 + 25 * hash(lat + 1, lon, date.toEpochDay()));
        int humidity = (int) Math.round(35 + 60 * wet);
        // Below 10 °C wind lowers it: temp 4, wind 24 → 1. Otherwise humidity moves it: temp 20,
        // humidity 95 → 22.
        int feels = (int) Math.round(temp < 10 ? temp - wind / 8.0 : temp + (humidity - 50) / 20.0);
        return "{\"time\":\"" + hour * 100 + "\",\"" + tempCName + "\":\"" + temp + "\",\"" + tempFName + "\":\"" + fahrenheit(temp)
                + "\",\"FeelsLikeC\":\"" + feels + "\",\"FeelsLikeF\":\"" + fahrenheit(feels)
                + "\",\"weatherCode\":\"" + code + "\",\"weatherDesc\":[{\"value\":\"" + description(code, day)
                + "\"}],\"humidity\":\"" + humidity + "\",\"pressure\":\"" + Math.round(1030 - 30 * wet)
                + "\",\"visibility\":\"" + Math.round(20 - 18 * wet) + "\",\"chanceofrain\":\"" + Math.round(100 * wet)
                + "\",\"windspeedKmph\":\"" + wind + "\",\"windspeedMiles\":\"" + Math.round(wind / 1.609)
                + "\",\"winddir16Point\":\"" + WIND_DIRS[(int) (hash(lat, lon + 1, date.toEpochDay()) * 16)]
                + "\",\"uvIndex\":\"" + (day ? uvIndex(lat, date, hour) : 0) + "\"}";
    }

    /** Warmest at the equator, swinging with the season away from it, and by day (peak at 15:00). */
    static double temperature(double lat, double lon, LocalDate date, int hour) {
        // The season term peaks on day 200, flips sign south of the equator and is 0 at lat 0. For
        // lat 50, day 200, 15:00 and hash 0.5: 30 − 20 + 7.5 + 5 = 22.5.
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
        double daily = Math.sin(2 * Math.PI * (hour - 9) / 24.0);
        return 30 - 0.4 * Math.abs(lat) + 0.15 * Math.abs(lat) * season + 5 * daily
                + 4 * (hash(lat, lon, date.toEpochDay()) - 0.5);
    }

    /** 0 for a dry hour to 1 for a wet one; mostly set by place and day, a little by hour. */
    static double wetness(double lat, double lon, LocalDate date, int hour) {
        // The hour hash seeds with epochDay*24+hour, so each hour of each day gets its own value.
        return Math.min(1, 0.85 * hash(lat, lon, date.toEpochDay()) + 0.15 * hash(lat, lon, date.toEpochDay() * 24 + hour));
    }

    static int weatherCode(double wet, int temp) {
        int[] dry = {113, 116, 119, 122, 143};
        int[] rain = {176, 263, 296, 302, 308, 389};
        int[] snow = {179, 326, 332, 338, 395};
        // Below 0.5 each dry code covers a band 0.1 wide: wet 0.23 → index 2 → 119.
        if (wet < 0.5) {
            return dry[(int) (wet / 0.5 * dry.length)];
        }
        // At 0 °C and below the snow codes are used. Rain with wet 0.8: 0.3 / 0.5 × 6 = 3.6 → 302.
        int[] codes = temp <= 0 ? snow : rain;
        return codes[Math.min(codes.length - 1, (int) ((wet - 0.5) / 0.5 * codes.length))];
    }

    static String description(int code, boolean day) {
        switch (code) {
            case 113: return day ? "Sunny" : "Clear";
            case 116: return "Partly cloudy";
            case 119: return "Cloudy";
            case 122: return "Overcast";
            case 143: return "Mist";
            case 176: return "Patchy rain possible";
            case 263: return "Patchy light drizzle";
            case 296: return "Light rain";
            case 302: return "Moderate rain";
            case 308: return "Heavy rain";
            case 389: return "Moderate or heavy rain with thunder";
            case 179: return "Patchy snow possible";
            case 326: return "Light snow";
            case 332: return "Moderate snow";
            case 338: return "Heavy snow";
            // This also covers 395 and any code not listed above. Only 113 depends on day.
            default: return "Moderate or heavy snow with thunder";
        }
    }

    /** Sunrise and sunset in local solar hours, from the sun's declination on that date. */
    static double[] sunriseSunset(double lat, LocalDate date) {
        // Declination is in radians here and in degrees in uvIndex.
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        // The clamp covers polar day and night: −1 gives 0:00 to 23:59 and 1 gives sunrise =
        // sunset = 12:00.
        double cosH = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl)));
        // 15° of hour angle per hour: lat 0 → cosH 0 → 6 h each side of noon, so 6:00 to 18:00.
        double half = Math.toDegrees(Math.acos(cosH)) / 15;
        // Sunset is capped below 24 so clock prints 11:59 PM rather than 12:00 AM.
        return new double[]{Math.max(0, 12 - half), Math.min(23 + 59 / 60.0, 12 + half)};
    }

    static int uvIndex(double lat, LocalDate date, int hour) {
        double decl = 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        // Falls to 0 once the noon sun is 90° or more from overhead.
        double noon = Math.max(0, Math.cos(Math.toRadians(lat - decl)));
        // Peaks at 12:00 and reaches 0 at 6:00 and 18:00, so the most it can give is 11.
        return (int) Math.round(11 * noon * Math.max(0, Math.cos(Math.PI * (hour - 12) / 12.0)));
    }

    /** "hh:mm AM" as the service writes it. */
    static String clock(double hours) {
        // Minutes are rounded first, so 5.999 h becomes 06:00 AM, not 05:60.
        int minutes = (int) Math.round(hours * 60);
        int h = minutes / 60 % 24, m = minutes % 60;
        // Hours 0 and 12 print as 12: midnight is "12:xx AM" and noon is "12:xx PM".
        return String.format(Locale.US, "%02d:%02d %s", h % 12 == 0 ? 12 : h % 12, m, h < 12 ? "AM" : "PM");
    }

    static int fahrenheit(int celsius) {
        // 25 → 77 and −40 → −40; −1 → 30.2 → 30.
        return (int) Math.round(celsius * 9 / 5.0 + 32);
    }

    /** A number in [0, 1) fixed by its inputs. */
    static double hash(double a, double b, long c) {
        double x = Math.sin(a * 12.9898 + b * 78.233 + c * 37.719) * 43758.5453;
        // Subtracting the floor keeps it in [0, 1) even for a negative x: −2.3 → 0.7.
        return x - Math.floor(x);
    }
}
