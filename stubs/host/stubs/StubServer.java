// Stand-in for two servers that can't be had here, on 127.0.0.1 (the JDK's HTTP server):
// WeChat's web API (sns/..., a sign-in service) and the app's own pay and login server (billing and sign-in).
// Answers are computed from the requests; every account is unpaid until a test's own makePaid call.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves both APIs from one loopback handler that sends /sns/ paths to the WeChat-style answers
 * and every other path to the app server's answers, with tokens, accounts and paid ids kept in
 * shared concurrent collections.
 */
public class StubServer {
	private final HttpServer http;
	private final String payKey;
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
	private final Set<String> accounts = ConcurrentHashMap.newKeySet();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	/** what each request asked: its path and parameters */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** access tokens from sns/oauth2/access_token are expired at once, so that the app must refresh them */
	public volatile boolean expireTokens;

	public StubServer(String payKey) throws IOException {
		this.payKey = payKey;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** a test's own call: the account (openid) or device has paid */
	public void makePaid(String id) {
		paid.add(id);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String params = query != null ? query : body;
		requests.add(path + "?" + params);
		String answer = path.startsWith("/sns/") ? wxApi(path, params(params)) : appServer(path, params);
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String wxApi(String path, Map<String, String> p) {
		switch (path) {
		case "/sns/oauth2/access_token":
			// Any non-null code is accepted, as often as it is sent, and appid and secret go
			// unchecked, unlike WeChat, where a code works only once and the app's credentials
			// must match.
			return p.get("code") == null ? error(40029) : token("o" + md5(p.get("code")).substring(0, 27), !expireTokens);
		case "/sns/auth":
			// Only the access token is looked up here, whereas WeChat's sns/auth also checks that
			// the token belongs to the given openid.
			return accessTokens.containsKey(p.get("access_token")) ? error(0) : error(42001);
		case "/sns/oauth2/refresh_token":
			String openid = refreshTokens.get(p.get("refresh_token"));
			return openid == null ? error(40030) : token(openid, true);
		case "/sns/userinfo":
			openid = accessTokens.get(p.get("access_token"));
			return openid == null ? error(40001) : "{\"openid\":\"" + openid + "\",\"nickname\":\"微信用户\",\"sex\":0,"
					+ "\"province\":\"\",\"city\":\"\",\"country\":\"\",\"headimgurl\":\"" + url() + "head/" + openid + "\"}";
		}
		return null;
	}

	private String token(String openid, boolean valid) {
		String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
		if (valid)
			accessTokens.put(access, openid);
		refreshTokens.put(refresh, openid);
		return "{\"access_token\":\"" + access + "\",\"expires_in\":7200,\"refresh_token\":\"" + refresh
				+ "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\"}";
	}

	private static String error(int code) {
		return "{\"errcode\":" + code + ",\"errmsg\":\"" + (code == 0 ? "ok" : "error") + "\"}";
	}

	// the app's server takes requests signed with the pay key, by GxPay.createSign's rule
	private String appServer(String path, String body) {
		int at = body.lastIndexOf("&sign=");
		boolean signed = at > 0 && md5(body.substring(0, at) + "&key=" + payKey).equalsIgnoreCase(body.substring(at + 6));
		Map<String, String> p = params(body);
		String action = p.get("Action"), openid = p.containsKey("openId") ? p.get("openId") : p.get("openid");
		switch (path) {
		case "/miz_login.jsp":
			if (!signed)
				return "0";
			if ("getstatus".equals(action))
				return paid.contains(openid) || paid.contains(p.get("deviceid")) ? "1" : "0";
			if (!"loginV".equals(action) || openid == null || openid.length() == 0)
				return "0";
			accounts.add(openid);
			return "1";
		case "/wx_do.jsp":
			if (!signed || !"wxprepayiii".equals(action))
				return "{\"desc\":\"sign or action error\"}";
			String order = md5(p.get("orderNum"));
			if ("NATIVE".equals(p.get("tradeType")))
				return "{\"stateCode\":\"0\",\"codeUrl\":\"weixin://wxpay/bizpayurl?pr=" + order.substring(0, 12) + "\"}";
			return "{\"stateCode\":\"0\",\"data\":{\"appId\":\"" + p.get("appid") + "\",\"partnerId\":\"" + p.get("partnerid")
					+ "\",\"prepayId\":\"wx" + order + "\",\"nonceStr\":\"" + UUID.randomUUID().toString().replace("-", "")
					+ "\",\"packageValue\":\"Sign=WXPay\"}}";
		case "/test/unreg/accunregii.jsp":
			if (!signed || !accounts.remove(openid))
				return "0";
			paid.remove(openid);
			return "1";
		}
		return null;
	}

	private static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
