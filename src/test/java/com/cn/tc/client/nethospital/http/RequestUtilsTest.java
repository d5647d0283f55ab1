/*
 * Each test starts a loopback HTTP server on a free port, points Configuration.HTTP_HOST at it and
 * sends a GET, a form POST or a multipart upload through RequestUtils. The handler writes a
 * one-line record of each request (method, URI, the global_user_id header and the body) into
 * received. It answers every path with one fixed JSON reply, except /broken, which gets an HTML
 * body. Results come back only through a RequestResultListener that stores the text in an
 * AtomicReference. await polls that reference while running the main looper, then parses the text
 * with DecryptionUtils.transtoObject.
 */
package com.cn.tc.client.nethospital.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RequestUtils GET, POST and upload against a local server; replies go through DecryptionUtils and JsonUtils. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

	private HttpServer server;
	/**
	 * Holds the latest request only and is overwritten by each new one, so a test reads it right
	 * after its own await returns.
	 */
	private final AtomicReference<String> received = new AtomicReference<String>();

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build HTTP_HOST. A
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// The header value is recorded so tests can see that RequestUtils sends the stored
				// global_user_id with each request; it appears as null when the header is missing.
				received.set(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
						+ ex.getRequestHeaders().getFirst("global_user_id") + " " + in);
				String reply = ex.getRequestURI().getPath().equals("/broken") ? "<html>502</html>"
						: "{\"status\":{\"error_code\":0,\"error_msg\":\"\"},\"bizobj\":{\"file_url\":\"http://x/1.jpg\",\"name\":\"张三\"}}";
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				// The length is the UTF-8 byte count, not the character count: each Chinese
				// character in the reply takes three bytes.
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		Configuration.HTTP_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Stored before any request, so the recorded header in getAndPostReachServerAndParse reads
		// 1001.
		HospitalApplication.mSharedPref.putSharePrefString("global_user_id", "1001");
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	/** Runs the main looper until the listener got the reply, then parses it as the screens do. */
	private static JSONObject await(AtomicReference<String> reply) throws InterruptedException {
		// The wait is capped at 15 seconds. If no reply arrives, the loop ends with null and the
		// assertion below fails.
		long deadline = System.currentTimeMillis() + 15000;
		while (reply.get() == null && System.currentTimeMillis() < deadline) {
			// Idling runs whatever the request code has posted to the main looper, which is where
			// the listener gets called. The sleep gives the network thread time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The reply serves as the assertion message, so a failed request shows the "fail: " text
		// in the test output.
		assertFalse(reply.get(), reply.get() == null || reply.get().startsWith("fail"));
		// An unparsable body such as the HTML one comes back as null here, which
		// unparsableReplyGivesNull relies on.
		return DecryptionUtils.transtoObject(reply.get());
	}

	private static RequestResultListener into(final AtomicReference<String> reply) {
		return new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				reply.set(response);
			}

			@Override
			public void onResponseFail(String response) {
				// The "fail: " prefix lets one string carry both outcomes, and await tells them
				// apart by that prefix.
				reply.set("fail: " + response);
			}
		};
	}

	@Test
	public void getAndPostReachServerAndParse() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", "张三");
		AtomicReference<String> reply = new AtomicReference<String>();
		// HttpParams.getURL adds the map as a query string. The server sees the name value
		// percent-encoded from UTF-8 as %E5%BC%A0%E4%B8%89.
		RequestUtils.CreateGetRequest(HttpParams.getURL(Configuration.HTTP_HOST + "index/index", params), into(reply));
		JSONObject json = await(reply);
		assertEquals(0, JsonUtils.getStatus(json).getStatus_code());
		assertEquals("张三", JsonUtils.getBIZOBJ_JSONObject(json).getString("name"));
		// A GET has no body, so the recorded line ends with the header value and one trailing
		// space.
		assertEquals("GET /index/index?name=%E5%BC%A0%E4%B8%89 1001 ", received.get());

		// Cleared so await waits for the POST reply instead of returning the GET reply at once.
		reply.set(null);
		params.put("version", Configuration.HTTP_VERSION);
		RequestUtils.CreatePostRequest(Configuration.HTTP_HOST + "user/login", params, into(reply));
		assertEquals(0, JsonUtils.getStatus(await(reply)).getStatus_code());
		assertTrue(received.get(), received.get().startsWith("POST /user/login 1001 "));
		// The trailing & requires another encoded field (version) to follow name in the form body.
		assertTrue(received.get(), received.get().contains("name=%E5%BC%A0%E4%B8%89&"));
	}

	@Test
	public void uploadSendsMultipart() throws Exception {
		File file = File.createTempFile("voice", ".amr");
		FileOutputStream out = new FileOutputStream(file);
		out.write("AMR-DATA".getBytes(StandardCharsets.UTF_8));
		out.close();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("file_type", "amr");
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		AtomicReference<String> reply = new AtomicReference<String>();
		RequestUtils.CreateFilePostRequest(Configuration.HTTP_HOST + "public/uploadIMFile", params, files, into(reply));
		assertEquals("http://x/1.jpg", JsonUtils.getBIZOBJ_JSONObject(await(reply)).getString("file_url"));
		String body = received.get();
		// In multipart, a plain field's value follows its headers after a blank line and ends with
		// CRLF, hence the match on \r\n\r\namr\r\n.
		assertTrue(body, body.contains("name=\"file_type\"") && body.contains("\r\n\r\namr\r\n"));
		// The file part carries the temp file's generated name as filename, and its raw bytes
		// appear in the body as written.
		assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\"") && body.contains("AMR-DATA"));
	}

	@Test
	public void unparsableReplyGivesNull() throws Exception {
		AtomicReference<String> reply = new AtomicReference<String>();
		// /broken still answers with status 200, so the listener reports success and only the
		// parsing in await fails.
		RequestUtils.CreateGetRequest(Configuration.HTTP_HOST + "broken", into(reply));
		assertNull(await(reply));
		// The raw HTML is handed over unchanged; only the parse gives null.
		assertEquals("<html>502</html>", reply.get());
	}
}
