package ru.caldalia.playground.utils;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONArray;

import ru.caldalia.playground.api.Api;

public class JSONParser {
	/**
	 * Asks the site's game search for query. The answer is a JSON array of games (label, value,
	 * release, estimate, image); null when the request or the parse fails.
	 */
	public static JSONArray getJSON(String query) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(Api.site("https://www.playground.ru/api/game.search?query=" + URLEncoder.encode(query, "UTF-8")));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk;
			while((bufferedStrChunk = bufferedReader.readLine()) != null){
				stringBuilder.append(bufferedStrChunk);
			}
			bufferedReader.close();
			httpClient.getConnectionManager().shutdown();
			return new JSONArray(stringBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
