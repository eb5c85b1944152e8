/*
 * Stand-in for the app's server, which is not in the project. Start it with
 * `java -Dfile.encoding=UTF-8 stubs/server/Server.java [port]` (8080; 0 for any free port).
 * Accounts are kept by token (sign-in is not rebuilt); the console stands for the SMS gateway.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    static final String OK = "200", BAD = "400", PHONE_GET = "1003"; // the app's ErrorCodeRules
    static final byte[] KEY = "tyscandroid-aes1".getBytes(UTF_8); // the app's AES key
    static final Map<String, String> codes = new HashMap<>(); // phone -> SMS code
    static final Map<String, String> owners = new HashMap<>(); // phone -> token
    static Path folder;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(System.out, true, "UTF-8"));
        folder = Files.createTempDirectory("feedback");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 400, BAD, "请求有误：" + e);
            }
        });
        server.start();
        System.out.println("listening on http://localhost:" + server.getAddress().getPort() + "/, pictures go to " + folder);
    }

    static void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        if (path.equals("/mine/feedback")) {
            feedback(exchange, body);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String token = form.getOrDefault("token", ""), route = path + " " + form.get("sign");
        if (path.equals("/changeMobile/sms")) {
            String phone = decrypt(form.get("phone")), code = String.format("%06d", new SecureRandom().nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": code " + code);
            reply(exchange, 200, OK, "验证码已发送");
        } else if (route.equals("/mine/changeMns 1")) {
            String phone = decrypt(form.get("mns"));
            if (!decrypt(form.get("captcha")).equals(codes.get(phone))) {
                reply(exchange, 400, BAD, "验证码错误");
            } else if (owners.containsKey(phone) && !owners.get(phone).equals(token)) {
                reply(exchange, 409, PHONE_GET, "该手机号已绑定其他账号");
            } else {
                codes.remove(phone);
                owners.values().remove(token);
                owners.put(phone, token);
                System.out.println("phone of " + token + ": " + phone);
                reply(exchange, 200, OK, "绑定成功");
            }
        } else if (route.equals("/mine/changeMns 2")) {
            System.out.println("nickname of " + token + ": " + form.get("mns"));
            reply(exchange, 200, OK, "修改成功");
        } else {
            reply(exchange, 404, BAD, "没有这个接口：" + route);
        }
    }

    /** Multipart: text parts are printed, file parts saved to the folder. */
    static void feedback(HttpExchange exchange, String body) throws Exception {
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n") + 4;
            Matcher header = disposition.matcher(part);
            if (start < 4 || !header.find()) {
                continue;
            }
            byte[] content = part.substring(start, part.length() - 2).getBytes(ISO_8859_1);
            String name = new String(header.group(1).getBytes(ISO_8859_1), UTF_8);
            if (header.group(2) == null) {
                System.out.println("feedback " + name + ": " + new String(content, UTF_8));
            } else {
                Path file = Files.write(Files.createTempFile(folder, name + "-", "-" + header.group(2)), content);
                System.out.println("feedback " + name + ": " + content.length + " bytes saved to " + file);
            }
        }
        reply(exchange, 200, OK, "反馈成功");
    }

    static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String code, String msg) throws java.io.IOException {
        byte[] json = ("{\"code\":\"" + code + "\",\"msg\":\"" + msg.replace("\"", "'") + "\"}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }
}
