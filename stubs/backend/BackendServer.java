// Stand-in for the app's backend (the server behind utils.ApiInterface), which cannot be had here.
// A plain HTTP server on this machine: POST /api/<call> takes and answers JSON; GET /media/<name>
// serves placeholder images (.png, a solid colour) and sounds (.wav, a short tone). Users, OTPs,
// credits, transactions and the bodies it records live in memory; the catalogue (voices,
// ambiences, emoticons, app configuration, packs, texts) is read from backend-data.json.
// OTPs are printed instead of sent by SMS. The real service charges calls on its SIP side, which
// is not here: this one charges callCost credits for each call checkBalance lets through.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class BackendServer {

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextId = 1;

    // msisdn (digits, calling code first) -> OTP waiting to be checked
    final Map<String, String> otps = new HashMap<>();
    // call name -> bodies recorded (contactUs, pushToken, saveReferrerData, submitCallError, sendEvents,
    // notifyAdError, failed payments)
    final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersByMsisdn = new HashMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();

    private static class User {
        String id;
        int credits;
        LocalDate adDay;
        int adsToday;
    }

    private static class Transaction {
        User user;
        JsonObject pack;
        boolean credited;
    }

    /** Loads the data file: system property backend.data, else stubs/backend/backend-data.json. */
    public BackendServer() throws IOException {
        String path = System.getProperty("backend.data", "stubs/backend/backend-data.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new BackendServer().start(port);
        System.out.println("[backend] listening on port " + port);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/media/", this::handleMedia);
        server.start();
        return this;
    }

    /** The OTP last sent to a number (calling code first), as its owner reads it from the SMS. */
    public synchronized String otpSentTo(String msisdn) {
        return otps.get(msisdn);
    }

    /** The bodies recorded so far for a call (e.g. notifyAdError, failed completePayment), oldest first. */
    public synchronized List<JsonObject> recorded(String name) {
        return new ArrayList<>(records.getOrDefault(name, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject answer;
        int code = 200;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            answer = call(name, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), base);
            if (answer == null) {
                code = 404;
                answer = failed("Unknown call " + name);
            }
        } catch (RuntimeException e) {
            code = 400;
            answer = failed("Bad request: " + e.getMessage());
        }
        send(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers one call; base is this server's address, for the media links. Null: no such call. */
    synchronized JsonObject call(String name, JsonObject in, String base) {
        switch (name) {
            case "appInit": {
                JsonObject out = status("success");
                out.add("otpVendor", data.get("otpVendor"));
                out.add("otherOptions", data.get("otherOptions"));
                return out;
            }
            case "getOtp": return getOtp(in);
            case "accountInit": return accountInit(in, base);
            case "requestAppData": {
                User user = users.get(text(in, "userId"));
                if (user == null)
                    return status("remove");
                JsonObject out = status("success");
                JsonObject appData = appData(user, base);
                out.add("appData", appData);
                out.add("impulsePack", appData.get("impulsePack"));
                JsonObject trial = data.getAsJsonObject("freeTrial");
                JsonObject trialPack = pack(text(trial, "pack_id")).deepCopy();
                trialPack.add("skipAllowed", trial.get("skipAllowed"));
                JsonArray freeTrial = new JsonArray();
                freeTrial.add(trialPack);
                out.add("freeTrial", freeTrial);
                return out;
            }
            case "checkBalance": return checkBalance(in);
            case "getPacks": return getPacks(in);
            case "initiateTransaction": return initiateTransaction(in);
            case "completePayment": return completePayment(in);
            case "showAdsStatus": {
                User user = users.get(text(in, "userId"));
                if (user == null)
                    return status("remove");
                JsonObject ads = adTexts();
                ads.addProperty("showAds", adsLeft(user) > 0);
                ads.addProperty("nextAdNumber", user.adsToday + 1);
                JsonObject out = status("success");
                out.add("ads", ads);
                return out;
            }
            case "notifyAdView": return notifyAdView(in);
            case "notifyAdError": {
                record(name, in);
                User user = usersByMsisdn.get(msisdn(text(in, "msisdn")));
                JsonObject out = status("success");
                out.addProperty("showAds", user != null && adsLeft(user) > 0);
                return out;
            }
            case "contactUs": {
                if (!users.containsKey(text(in, "userId")))
                    return status("remove");
                record(name, in);
                JsonObject out = status("success");
                out.addProperty("message", "Thank you, we will get back to you soon.");
                return out;
            }
            case "pushToken":
            case "saveReferrerData":
            case "submitCallError":
            case "sendEvents":
                record(name, in);
                return status("success");
            default:
                return null;
        }
    }

    private JsonObject getOtp(JsonObject in) {
        String number = msisdn(text(in, "msisdn"));
        if (number.length() < 6)
            return failed("Please enter a valid mobile number");
        String msisdn = text(in, "cc_code").replaceAll("\\D", "") + number;
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(msisdn, otp);
        String vendor = text(in, "otpVendor").isEmpty() ? data.get("otpVendor").getAsString() : text(in, "otpVendor");
        System.out.println("[backend] " + vendor + " OTP for +" + msisdn + ": " + otp);
        JsonObject out = status("success");
        out.addProperty("otpVendor", vendor);
        return out;
    }

    private JsonObject accountInit(JsonObject in, String base) {
        String msisdn = msisdn(text(in, "msisdn"));
        String otp = otps.get(msisdn);
        if (otp == null || !otp.equals(text(in, "otp")))
            return failed("The OTP you entered is incorrect");
        otps.remove(msisdn);
        User user = usersByMsisdn.get(msisdn);
        if (user == null) {
            user = new User();
            user.id = "u" + nextId++;
            user.credits = data.get("signupCredits").getAsInt();
            users.put(user.id, user);
            usersByMsisdn.put(msisdn, user);
        }
        JsonObject out = status("success");
        out.addProperty("userId", user.id);
        out.add("appData", appData(user, base));
        return out;
    }

    private JsonObject appData(User user, String base) {
        JsonObject appData = new JsonObject();
        appData.add("calloVoices", withMediaBase(data.getAsJsonArray("voices"), base));
        appData.add("calloAmbiences", withMediaBase(data.getAsJsonArray("ambiences"), base));
        appData.add("calloVoiceEmoticons", withMediaBase(data.getAsJsonArray("emoticons"), base));
        JsonObject config = data.getAsJsonObject("app_configurations").deepCopy();
        // The one-pack offer is made to a user whose credits have run out.
        config.addProperty("showImpulseBuy", config.get("showImpulseBuy").getAsBoolean() && user.credits < callCost());
        appData.add("app_configurations", config);
        appData.add("rechargeBalanceAlert", data.get("rechargeBalanceAlert"));
        appData.add("refer_app_messages", data.get("refer_app_messages"));
        JsonArray impulsePack = new JsonArray();
        impulsePack.add(pack(data.get("impulsePackId").getAsString()));
        appData.add("impulsePack", impulsePack);
        return appData;
    }

    private JsonObject checkBalance(JsonObject in) {
        User user = usersByMsisdn.get(msisdn(text(in, "msisdn")));
        if (user == null)
            return status("remove");
        boolean enough = user.credits >= callCost();
        if (enough)
            user.credits -= callCost();
        JsonObject out = status("success");
        out.addProperty("alertMessage", String.format(data.get("lowBalanceAlert").getAsString(), user.credits));
        out.addProperty("showCreditScreen", !enough);
        return out;
    }

    private JsonObject getPacks(JsonObject in) {
        User user = users.get(text(in, "userId"));
        if (user == null)
            return status("remove");
        String type = "VIP".equalsIgnoreCase(text(in, "sub_status")) ? "subscription" : "pack";
        JsonArray packs = new JsonArray();
        for (JsonElement pack : data.getAsJsonArray("packs")) {
            if (type.equals(text(pack.getAsJsonObject(), "packType")))
                packs.add(pack);
        }
        JsonObject out = status("success");
        out.add("packs", packs);
        out.addProperty("creditBalance", balance(user));
        out.add("rechargeBalanceAlert", data.get("rechargeBalanceAlert"));
        return out;
    }

    private JsonObject initiateTransaction(JsonObject in) {
        User user = users.get(text(in, "userid"));
        if (user == null)
            return status("remove");
        // A subscription paid on the web page comes as the one-time pack "cashfree_<id>".
        JsonObject pack = pack(text(in, "pack_id").replaceFirst("^cashfree_", ""));
        if (pack == null)
            return failed("This pack is not available");
        JsonArray options = pack.getAsJsonArray("paymentOptions");
        String paymentType = text(in, "payment_type");
        if (!options.contains(new JsonPrimitive(paymentType)))
            paymentType = options.get(0).getAsString();
        Transaction transaction = new Transaction();
        transaction.user = user;
        transaction.pack = pack;
        String id = "txn" + nextId++;
        transactions.put(id, transaction);
        JsonObject out = status("success");
        out.addProperty("transactionId", id);
        out.addProperty("payment_type", paymentType);
        return out;
    }

    private JsonObject completePayment(JsonObject in) {
        Transaction transaction = transactions.get(text(in, "orderId"));
        if (transaction == null)
            return failed("Unknown transaction");
        if (transaction.credited)
            return failed("This payment has already been credited");
        if (!in.has("status") || !in.get("status").getAsBoolean()) {
            record("completePayment", in);
            return failed("Payment not completed (" + text(in, "reason") + ")");
        }
        transaction.credited = true;
        User user = transaction.user;
        user.credits += transaction.pack.get("credits").getAsInt();
        JsonObject out = status("success");
        out.addProperty("message", transaction.pack.get("credits").getAsString() + " credits added. Balance: " + balance(user));
        return out;
    }

    private JsonObject notifyAdView(JsonObject in) {
        User user = usersByMsisdn.get(msisdn(text(in, "msisdn")));
        if (user == null)
            return status("remove");
        JsonObject out;
        // Each ad is rewarded once, in order, up to the daily limit.
        if (adsLeft(user) > 0 && in.has("adNumber") && in.get("adNumber").getAsInt() == user.adsToday + 1) {
            JsonObject ads = data.getAsJsonObject("ads");
            user.adsToday++;
            user.credits += ads.get("creditsPerAd").getAsInt();
            out = adTexts();
            out.addProperty("status", "success");
            out.add("creditsRewarded", ads.get("creditsPerAd"));
        } else {
            out = failed("This ad was not rewarded");
        }
        out.addProperty("showAds", adsLeft(user) > 0);
        out.addProperty("nextAdNumber", user.adsToday + 1);
        out.addProperty("creditBalance", balance(user));
        return out;
    }

    /** Rewarded ads the user may still watch today. */
    private int adsLeft(User user) {
        if (!LocalDate.now().equals(user.adDay)) {
            user.adDay = LocalDate.now();
            user.adsToday = 0;
        }
        return data.getAsJsonObject("ads").get("maxPerDay").getAsInt() - user.adsToday;
    }

    /** The text entries of the ads settings. */
    private JsonObject adTexts() {
        JsonObject texts = new JsonObject();
        for (Entry<String, JsonElement> entry : data.getAsJsonObject("ads").entrySet()) {
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString())
                texts.add(entry.getKey(), entry.getValue());
        }
        return texts;
    }

    private JsonObject pack(String packId) {
        for (JsonElement pack : data.getAsJsonArray("packs")) {
            if (packId.equals(text(pack.getAsJsonObject(), "pack_id")))
                return pack.getAsJsonObject();
        }
        return null;
    }

    private int callCost() {
        return data.get("callCost").getAsInt();
    }

    private String balance(User user) {
        return String.format(data.get("creditBalanceText").getAsString(), user.credits);
    }

    private void record(String name, JsonObject in) {
        records.computeIfAbsent(name, k -> new ArrayList<>()).add(in);
        System.out.println("[backend] " + name + ": " + in);
    }

    /** A copy of the items whose "media/..." links are made absolute on base. */
    private static JsonArray withMediaBase(JsonArray items, String base) {
        JsonArray copy = items.deepCopy();
        for (JsonElement item : copy) {
            for (Entry<String, JsonElement> entry : item.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsString().startsWith("media/"))
                    entry.setValue(new JsonPrimitive(base + value.getAsString()));
            }
        }
        return copy;
    }

    /** The phone number in digits; the app sends it Base64-encoded or, in a few calls, plain. */
    private static String msisdn(String value) {
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
            if (decoded.matches("\\+?\\d+"))
                return decoded.replaceAll("\\D", "");
        } catch (IllegalArgumentException e) {
            // not Base64: a plain number
        }
        return value.replaceAll("\\D", "");
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static JsonObject status(String status) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        return out;
    }

    private static JsonObject failed(String reason) {
        JsonObject out = status("failed");
        out.addProperty("reason", reason);
        return out;
    }

    /** A placeholder: a square of one colour (.png) or a one-second tone (.wav), both from the name. */
    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        int hash = name.hashCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(hash & 0xFFFFFF));
            graphics.fillRect(0, 0, 96, 96);
            graphics.dispose();
            ImageIO.write(image, "png", bytes);
            send(exchange, 200, "image/png", bytes.toByteArray());
        } else if (name.endsWith(".wav")) {
            byte[] pcm = new byte[16000];
            double step = 2 * Math.PI * (300 + (hash & 0x1FF)) / 8000;
            for (int i = 0; i < 8000; i++) {
                short sample = (short) (8000 * Math.sin(step * i));
                pcm[2 * i] = (byte) sample;
                pcm[2 * i + 1] = (byte) (sample >> 8);
            }
            AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 8000),
                    AudioFileFormat.Type.WAVE, bytes);
            send(exchange, 200, "audio/wav", bytes.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
