/*
 * Binds loopback on a free port so tests get real URLs; url builds addresses on that port and
 * close stops at once.
 */
package com.aldaza.magicmusic;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** An HTTP server on 127.0.0.1 for the tests: it serves body at /a.mp3, and nothing elsewhere. */
class LocalServer implements AutoCloseable
{
	private final HttpServer server;

	LocalServer(byte[] body) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.mp3", exchange ->
		{
			exchange.getResponseHeaders().set("Content-Length", "" + body.length);
			// For HEAD, -1 sends no body, but the Content-Length header above still gives
			// FileUtils the length; other paths get the server's 404.
			exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
