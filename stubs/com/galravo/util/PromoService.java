package com.galravo.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the promo web service that WSConsumeHelper.callInternalPr calls: a local HTTP
 * server at the address of the string resource pr_service_url. GET /pr?appId=ID answers the list
 * given for that app id, GET /img/NAME the image bytes given under that name, and anything else
 * 404.
 */
public class PromoService {
	private final String address;
	private final HttpServer server;
	private final Map<String, String> lists = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	public PromoService(String address) throws IOException {
		this.address = address;
		URI uri = URI.create(address);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange ex) throws IOException {
				URI req = ex.getRequestURI();
				byte[] body = null;
				if ("/pr".equals(req.getPath()) && req.getQuery() != null && req.getQuery().startsWith("appId=")) {
					String list = lists.get(req.getQuery().substring(6));
					if (list != null)
						body = list.getBytes("UTF-8");
				} else if (req.getPath().startsWith("/img/")) {
					body = images.get(req.getPath().substring(5));
				}
				ex.getResponseHeaders().set("Connection", "close");
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, body.length);
					OutputStream os = ex.getResponseBody();
					os.write(body);
					os.close();
				}
				ex.close();
			}
		});
		server.start();
	}

	/** The list the service answers for appId, entries joined by "@__@". */
	public void putList(String appId, String list) {
		lists.put(appId, list);
	}

	/** Serves the bytes under name and returns their URL. */
	public String putImage(String name, byte[] bytes) {
		images.put(name, bytes);
		return imageUrl(name);
	}

	/** The URL an image of that name has on this service, whether it was given or not. */
	public String imageUrl(String name) {
		return address + "/img/" + name;
	}

	public void stop() {
		server.stop(0);
	}
}
