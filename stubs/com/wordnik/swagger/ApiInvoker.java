// Stands in for swagger-codegen's android client runtime (ApiInvoker): JSON over HttpURLConnection with Jackson 2.
package com.wordnik.swagger;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiInvoker {

	private static final ApiInvoker INSTANCE = new ApiInvoker();
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final Map<String, String> defaultHeaderMap = new HashMap<String, String>();

	public static ApiInvoker getInstance() {
		return INSTANCE;
	}

	public void addDefaultHeader(String key, String value) {
		defaultHeaderMap.put(key, value);
	}

	public String escapeString(String str) {
		try {
			// URLEncoder gives "+" for a space, and this stub returns that as it is;
			// swagger-codegen's ApiInvoker also replaces each "+" with "%20" before the value goes
			// into the query string.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * containerType "list" gives a List of cls; a String result is the JSON string without its
	 * quotes.
	 */
	public static Object deserialize(String json, String containerType, Class cls)
			throws ApiException {
		try {
			if ("list".equalsIgnoreCase(containerType)) {
				JavaType type = MAPPER.getTypeFactory().constructCollectionType(List.class, cls);
				return MAPPER.readValue(json, type);
			} else if (String.class.equals(cls)) {
				if (json != null && json.length() > 1 && json.startsWith("\"") && json.endsWith("\"")) {
					return json.substring(1, json.length() - 1);
				}
				return json;
			} else {
				return MAPPER.readValue(json, cls);
			}
		} catch (IOException e) {
			throw new ApiException(500, e.getMessage());
		}
	}

	public static String serialize(Object obj) throws ApiException {
		try {
			return obj != null ? MAPPER.writeValueAsString(obj) : null;
		} catch (IOException e) {
			throw new ApiException(500, e.getMessage());
		}
	}

	/**
	 * Returns the response body, or null when it is empty. A non-2xx status throws
	 * ApiException(status, body); an I/O failure throws ApiException(500, message).
	 */
	public String invokeAPI(String host, String path, String method,
			Map<String, String> queryParams, Object body,
			Map<String, String> headerParams, String contentType) throws ApiException {
		StringBuilder url = new StringBuilder(host).append(path);
		String separator = "?";
		for (Map.Entry<String, String> param : queryParams.entrySet()) {
			if (param.getValue() != null) {
				url.append(separator).append(escapeString(param.getKey())).append("=")
						.append(escapeString(param.getValue()));
				separator = "&";
			}
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			for (Map.Entry<String, String> header : headerParams.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				byte[] bytes = serialize(body).getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}

			int code = connection.getResponseCode();
			String response = read(code >= 400 ? connection.getErrorStream()
					: connection.getInputStream());
			if (code < 200 || code >= 300) {
				throw new ApiException(code, response);
			}
			return response.length() > 0 ? response : null;
		} catch (IOException e) {
			throw new ApiException(500, e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
