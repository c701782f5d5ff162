package com.xd.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in routes for the account area on the SDK's gateway: sign-in, the user, bind and unbind,
 * one-time codes, token refresh, account deletion and customer service, plus the pages they lead
 * to. Accounts live in memory. A union login signs in to (or creates) the account of its
 * credential and answers a MAC token; every other account path takes the MAC Authorization header
 * that the SDK signs with that token and checks it. Errors use the gateway's body
 * {code, msg, detail, data}.
 *
 * POST /api/login/v1/verification/code/send — {type:"EMAIL",email} or {type:"SMS",phoneNumber,areaCode};
 *   makes a 6-digit code for the account ({@link #lastCode}: the player's inbox).
 * POST /api/login/v1/union?eventSessionId= — a union token: TapTap {type:1,token:kid,secret:macKey,scope},
 *   Apple {type:2,token,code}, Steam {type:3,token,grantType}, email {type:4,token:email,secret:code},
 *   phone {type:5,token:"area number",secret:code}.
 * GET /api/account/v2/info — the user; 40311 with the cooling-off texts while the account is being deleted.
 * POST /api/login/v1/token/refresh — {token, isUpdated}: a new token once the old one is an hour old.
 * POST /api/account/v1/bind — a union token of another sign-in: {status}.
 * POST /api/account/v1/unbind/verification/code/send, POST /api/account/v1/unbind — {type, content:code}.
 * POST /api/account/v1/apply/code — {scope}: a one-time web session code.
 * POST /api/account/v1/cancel-delete — ends the deletion: true.
 * POST /api/account/v1/delete — the account-deletion page's own request: starts the 7-day cooling-off.
 * POST /api/support/v1/url, POST /api/support/v1/anonymous/url?anonymousId= — {type, params}: {url, isXD}.
 * GET /account-deletion, /personal-info, /support/* — the pages.
 */
public final class AccountRoutes {

    /** The login entry types (LoginEntryType) and their names. */
    private static final String[] TYPE_NAMES = {"Guest", "TapTap", "Apple", "Steam", "Email", "Phone"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern MAC = Pattern.compile("MAC id=\"([^\"]*)\",ts=\"([^\"]*)\",nonce=\"([^\"]*)\",mac=\"([^\"]*)\"");

    private static final class Account {
        final String id;
        final int loginType;
        final List<String> credentials = new ArrayList<>();
        boolean deleting;

        Account(String id, int loginType) {
            this.id = id;
            this.loginType = loginType;
        }
    }

    private static final class Token {
        final String kid = random(16);
        final String macKey = random(24);
        final Account account;
        final long issuedAt = System.currentTimeMillis();

        Token(Account account) {
            this.account = account;
        }
    }

    /** Account by credential ("4:mail@example", "5:852 91234567", "1:kid", ...). */
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Token> tokens = new LinkedHashMap<>();
    /** The last code sent to each address ("mail@example", "852 91234567", "unbind:<user>:<type>"). */
    private static final Map<String, String> codes = new LinkedHashMap<>();
    private static int nextId = 100001;

    private AccountRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("POST", "/api/login/v1/verification/code/send", req -> sendCode(req));
        s.route("POST", "/api/login/v1/union", req -> union(req));
        s.route("GET", "/api/account/v2/info", req -> withUser(req, AccountRoutes::info));
        s.route("POST", "/api/login/v1/token/refresh", req -> withToken(req, AccountRoutes::refresh));
        s.route("POST", "/api/account/v1/bind", req -> withUser(req, AccountRoutes::bind));
        s.route("POST", "/api/account/v1/unbind/verification/code/send", req -> withUser(req, AccountRoutes::sendUnbindCode));
        s.route("POST", "/api/account/v1/unbind", req -> withUser(req, AccountRoutes::unbind));
        s.route("POST", "/api/account/v1/apply/code", req -> withUser(req, (r, t) -> applyCode(r)));
        s.route("POST", "/api/account/v1/cancel-delete", req -> withToken(req, (r, t) -> {
            synchronized (accounts) {
                t.account.deleting = false;
            }
            return StandInServer.Response.json(200, "true");
        }));
        s.route("POST", "/api/account/v1/delete", req -> withUser(req, (r, t) -> {
            synchronized (accounts) {
                t.account.deleting = true;
            }
            return StandInServer.Response.json(200, "true");
        }));
        s.route("POST", "/api/support/v1/url", req -> withUser(req, (r, t) -> support(s, r, "user=" + t.account.id)));
        s.route("POST", "/api/support/v1/anonymous/url", req -> support(s, req, "anonymousId=" + req.param("anonymousId")));
        s.route("GET", "/account-deletion", req -> page("Account deletion", "Delete the account signed in through the SDK."));
        s.route("GET", "/personal-info", req -> page("Personal info", "Role " + req.param("roleName") + " on server " + req.param("serverId")));
        s.route("GET", "/support/*", req -> page("Customer service", req.path.substring("/support/".length()) + "?" + req.query));
    }

    /** The last one-time code sent to an email address or an "area number" phone: the player's inbox. */
    public static String lastCode(String address) {
        synchronized (accounts) {
            return codes.get(address.toLowerCase(Locale.US));
        }
    }

    // region sign-in

    private static StandInServer.Response sendCode(StandInServer.Request req) {
        String address = address(req.json());
        if (address == null) return error(400, 40001, "invalid phone number or email");
        synchronized (accounts) {
            codes.put(address, code());
        }
        return codeSent();
    }

    private static StandInServer.Response union(StandInServer.Request req) {
        JsonObject body = req.json();
        String credential = credential(body);
        if (credential == null) return error(400, 40000, "invalid union token");
        synchronized (accounts) {
            Account account = accounts.get(credential);
            if (account == null) {
                account = new Account(String.valueOf(nextId++), body.get("type").getAsInt());
                account.credentials.add(credential);
                accounts.put(credential, account);
            }
            Token token = new Token(account);
            tokens.put(token.kid, token);
            return StandInServer.Response.json(200, accessToken(token));
        }
    }

    private static StandInServer.Response info(StandInServer.Request req, Token token) {
        Account account = token.account;
        if (account.deleting) {
            JsonObject data = new JsonObject();
            data.addProperty("title", "Account being deleted");
            data.addProperty("content", "Your account " + account.id + " will be deleted after a 7-day cooling-off period. Continue to keep it.");
            data.addProperty("negativeButton", "Cancel");
            data.addProperty("positiveButton", "Keep account");
            return error(400, 40311, "account is in the deletion cooling-off period", data);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", "player" + account.id);
        user.addProperty("nickName", "Player " + account.id);
        user.addProperty("loginType", account.loginType);
        user.addProperty("loginTypeEntryName", TYPE_NAMES[account.loginType]);
        JsonArray bound = new JsonArray();
        for (String credential : account.credentials) {
            bound.add(TYPE_NAMES[Integer.parseInt(credential.substring(0, credential.indexOf(':')))].toLowerCase(Locale.US));
        }
        user.add("boundAccounts", bound);
        return StandInServer.Response.json(200, user);
    }

    private static StandInServer.Response refresh(StandInServer.Request req, Token token) {
        JsonObject result = new JsonObject();
        synchronized (accounts) {
            boolean old = System.currentTimeMillis() - token.issuedAt > 3_600_000L;
            Token current = token;
            if (old) {
                current = new Token(token.account);
                tokens.put(current.kid, current);
                tokens.remove(token.kid);
            }
            result.add("token", accessToken(current));
            result.addProperty("isUpdated", old);
        }
        return StandInServer.Response.json(200, result);
    }

    // endregion

    // region bind

    private static StandInServer.Response bind(StandInServer.Request req, Token token) {
        String credential = credential(req.json());
        if (credential == null) return error(400, 40000, "invalid union token");
        synchronized (accounts) {
            Account owner = accounts.get(credential);
            boolean free = owner == null || owner == token.account;
            if (free && owner == null) {
                token.account.credentials.add(credential);
                accounts.put(credential, token.account);
            }
            return status(free);
        }
    }

    private static StandInServer.Response sendUnbindCode(StandInServer.Request req, Token token) {
        int type = "SMS".equals(string(req.json(), "type")) ? 5 : 4;
        synchronized (accounts) {
            if (find(token.account, type) == null) return error(400, 40004, "no such sign-in bound");
            codes.put("unbind:" + token.account.id + ":" + type, code());
        }
        return codeSent();
    }

    private static StandInServer.Response unbind(StandInServer.Request req, Token token) {
        JsonObject body = req.json();
        int type = body.has("type") ? body.get("type").getAsInt() : -1;
        synchronized (accounts) {
            String code = codes.get("unbind:" + token.account.id + ":" + type);
            if (code == null || !code.equals(string(body, "content"))) return error(400, 40022, "invalid verification code");
            String credential = find(token.account, type);
            boolean removed = credential != null && token.account.credentials.size() > 1;
            if (removed) {
                token.account.credentials.remove(credential);
                accounts.remove(credential);
            }
            return status(removed);
        }
    }

    // endregion

    private static StandInServer.Response applyCode(StandInServer.Request req) {
        JsonObject result = new JsonObject();
        result.addProperty("scope", string(req.json(), "scope"));
        result.addProperty("code", random(12));
        return StandInServer.Response.json(200, result);
    }

    private static StandInServer.Response support(StandInServer s, StandInServer.Request req, String who) {
        String type = string(req.json(), "type");
        JsonObject result = new JsonObject();
        result.addProperty("url", s.baseUrl() + "/support/" + (type == null || type.isEmpty() ? "home" : type) + "?" + who);
        result.addProperty("isXD", true);
        return StandInServer.Response.json(200, result);
    }

    // region helpers

    private interface TokenHandler {
        StandInServer.Response handle(StandInServer.Request req, Token token);
    }

    /** Checks the MAC Authorization header as SignHelper makes it: 401 when it is missing or wrong. */
    private static StandInServer.Response withToken(StandInServer.Request req, TokenHandler handler) throws Exception {
        String authorization = req.header("Authorization");
        Matcher m = authorization == null ? null : MAC.matcher(authorization);
        if (m == null || !m.matches()) return error(401, 401, "no access token");
        Token token;
        synchronized (accounts) {
            token = tokens.get(m.group(1));
        }
        if (token == null) return error(401, 401, "access token expired");
        String host = req.header("Host");
        int colon = host == null ? -1 : host.lastIndexOf(':');
        String uri = req.path + (req.query.isEmpty() ? "" : "?" + req.query);
        String normalized = m.group(2) + "\n" + m.group(3) + "\n" + req.method.toUpperCase(Locale.US) + "\n" + uri + "\n"
                + (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.US) + "\n" + (colon < 0 ? "80" : host.substring(colon + 1)) + "\n\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(token.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(m.group(4))) return error(401, 401, "bad request signature");
        return handler.handle(req, token);
    }

    /** As withToken, for the paths that need a user who may use the account (not one being deleted). */
    private static StandInServer.Response withUser(StandInServer.Request req, TokenHandler handler) throws Exception {
        return withToken(req, (r, token) -> token.account.deleting && !r.path.endsWith("/info")
                ? error(400, 40311, "account is in the deletion cooling-off period") : handler.handle(r, token));
    }

    /** The account a code goes to, from {type:"EMAIL",email} or {type:"SMS",phoneNumber,areaCode}. */
    private static String address(JsonObject body) {
        String type = string(body, "type");
        if ("EMAIL".equals(type)) {
            String email = string(body, "email");
            return email != null && email.contains("@") ? email.toLowerCase(Locale.US) : null;
        }
        if ("SMS".equals(type)) {
            String number = string(body, "phoneNumber");
            String area = string(body, "areaCode");
            return number != null && number.matches("\\d{5,15}") && area != null && !area.isEmpty() ? area + " " + number : null;
        }
        return null;
    }

    /** "type:identity" of a union token, or null when its fields do not hold (a wrong code too). */
    private static String credential(JsonObject body) {
        if (!body.has("type")) return null;
        int type = body.get("type").getAsInt();
        String token = string(body, "token");
        if (token == null || token.isEmpty()) return null;
        switch (type) {
            case 1:
                return isEmpty(string(body, "secret")) ? null : "1:" + token;
            case 2:
                return isEmpty(string(body, "code")) ? null : "2:" + token;
            case 3:
                return "3:" + token;
            case 4:
            case 5: {
                String address = type == 4 ? token.toLowerCase(Locale.US) : token;
                String code;
                synchronized (accounts) {
                    code = codes.get(address);
                }
                return code != null && code.equals(string(body, "secret")) ? type + ":" + address : null;
            }
            default:
                return null;
        }
    }

    private static String find(Account account, int type) {
        for (String credential : account.credentials) {
            if (credential.startsWith(type + ":")) return credential;
        }
        return null;
    }

    private static JsonObject accessToken(Token token) {
        JsonObject result = new JsonObject();
        result.addProperty("kid", token.kid);
        result.addProperty("tokenType", "mac");
        result.addProperty("macKey", token.macKey);
        result.addProperty("macAlgorithm", "hmac-sha-1");
        return result;
    }

    private static StandInServer.Response codeSent() {
        JsonObject result = new JsonObject();
        result.addProperty("sendStatus", "SENT");
        result.addProperty("resendTime", 60);
        return StandInServer.Response.json(200, result);
    }

    private static StandInServer.Response status(boolean status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return StandInServer.Response.json(200, result);
    }

    private static StandInServer.Response page(String title, String text) {
        return StandInServer.Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    private static StandInServer.Response error(int status, int code, String msg) {
        return error(status, code, msg, null);
    }

    private static StandInServer.Response error(int status, int code, String msg, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.addProperty("detail", msg);
        if (data != null) body.add("data", data);
        return StandInServer.Response.json(status, body);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String code() {
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000));
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // endregion
}
