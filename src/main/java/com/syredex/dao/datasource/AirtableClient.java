package com.syredex.dao.datasource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.BasicHttpClientResponseHandler;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * Thin HTTP wrapper for one Airtable table. Each call opens and closes its own client.
 * BasicHttpClientResponseHandler throws an HttpResponseException, which is an IOException, for any
 * status of 300 or above.
 */
public class AirtableClient {
	private static final String API_KEY = "YOUR_AIRTABLE_API_KEY";
	private static final String BASE_ID = "YOUR_AIRTABLE_BASE_ID";
	/**
	 * Request paths are built as URL, then BASE_ID, "/", and the table name, plus "/" and the
	 * record id for updates. The system property airtable.url replaces the Airtable address.
	 */
	private static final String URL = System.getProperty("airtable.url", "https://api.airtable.com/v0/");
	private final String tableName;

	public AirtableClient(String tableName) {
		this.tableName = tableName;
	}

	public void post(String body) throws IOException {
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			HttpPost httpPost = new HttpPost(URL + BASE_ID + "/" + tableName);
			httpPost.setHeader("Authorization", "Bearer " + API_KEY);
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setEntity(new StringEntity(body));

			httpClient.execute(httpPost, new BasicHttpClientResponseHandler());
		}
	}

	/**
	 * Airtable lists a table a page at a time, with the offset of the next page while one follows.
	 * The records of every page are returned as one response.
	 */
	public String get() throws IOException {
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			JsonObject response = null;
			String offset = "";
			do {
				HttpGet httpGet = new HttpGet(URL + BASE_ID + "/" + tableName + offset);
				httpGet.setHeader("Authorization", "Bearer " + API_KEY);
				JsonObject page = JsonParser.parseString(httpClient.execute(httpGet, new BasicHttpClientResponseHandler())).getAsJsonObject();
				if (response == null) {
					response = page;
				} else {
					response.getAsJsonArray("records").addAll(page.getAsJsonArray("records"));
				}
				offset = page.has("offset") ? "?offset=" + URLEncoder.encode(page.get("offset").getAsString(), StandardCharsets.UTF_8) : null;
			} while (offset != null);
			response.remove("offset");
			return response.toString();
		}
	}

	/**
	 * Only the fields present in the body are changed on the record.
	 */
	public void patch(final String id, final String body) throws IOException {
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			HttpPatch httpPatch = new HttpPatch(URL + BASE_ID + "/" + tableName + "/" + id);
			httpPatch.setHeader("Authorization", "Bearer " + API_KEY);
			httpPatch.setHeader("Content-Type", "application/json");
			httpPatch.setEntity(new StringEntity(body));
			httpClient.execute(httpPatch, new BasicHttpClientResponseHandler());
		}
	}
}
