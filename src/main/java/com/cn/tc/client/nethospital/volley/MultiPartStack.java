/*
 * A Volley HttpStack that writes multipart/form-data POST bodies itself for requests implementing
 * MultiPartRequestInterface and hands every other request to HurlStack. It opens the connection
 * through HurlStack's createConnection and writes all string parts, then each file in 4 KB chunks,
 * then the closing boundary. It then wraps the connection's status, body stream and headers in an
 * Apache HttpResponse for Volley's network layer to read.
 */
package com.cn.tc.client.nethospital.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * 上传队列用的 HttpStack：MultiPartRequestInterface 请求写成 multipart/form-data，其余走 HurlStack。
 */
public class MultiPartStack extends HurlStack {

	private static final String LINE_END = "\r\n";

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequestInterface)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartRequestInterface multiPart = (MultiPartRequestInterface) request;
		// The boundary changes with the clock time of each request.
		String boundary = "----VolleyBoundary" + System.currentTimeMillis();

		HttpURLConnection connection = createConnection(new URL(request.getUrl()));
		connection.setConnectTimeout(request.getTimeoutMs());
		connection.setReadTimeout(request.getTimeoutMs());
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// Request headers go in first and additionalHeaders override any duplicates. Content-Type
		// is set afterwards so that neither can replace the multipart type and its boundary.
		Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream out = connection.getOutputStream();
		for (Map.Entry<String, String> part : multiPart.getStringUploads().entrySet()) {
			// Each string part is a boundary line, a disposition naming the map key as the field,
			// a text type, a blank line, the UTF-8 value and a CRLF.
			write(out, "--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + part.getKey() + "\""
					+ LINE_END + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END + part.getValue()
					+ LINE_END);
		}
		for (Map.Entry<String, File> part : multiPart.getFileUploads().entrySet()) {
			File file = part.getValue();
			write(out, "--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + part.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
			// File bytes are copied unchanged; finally closes the file even if the network write
			// throws.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			// A CRLF ends the file data before the next boundary.
			write(out, LINE_END);
		}
		// The closing delimiter is the boundary followed by two dashes. Closing the stream
		// finishes the request body before the response is read.
		write(out, "--" + boundary + "--" + LINE_END);
		out.close();

		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
				connection.getResponseCode(), connection.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream body;
		try {
			// getInputStream throws IOException for HTTP error statuses, so the error stream then
			// supplies the body for Volley to read.
			body = connection.getInputStream();
		} catch (IOException e) {
			body = connection.getErrorStream();
		}
		entity.setContent(body);
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// The status line comes back under a null key and is skipped; only the first value of
			// a repeated header is kept.
			if (header.getKey() != null) {
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
