/*
 * Fetches a JSON array of from/to station connections and groups them into a map from each origin
 * id to the ids reachable from it. Loading runs through the static load method, which fetches,
 * parses and converts the grouped sets to arrays. Any failure reaches the caller as
 * HttpGeneralException.
 */
package com.albedor.android.wemlin.tickets.stations;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpException;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class StationsWithinReachService extends HttpTextFetcher {

	private MessageLogger log;
	/**
	 * Holds only origins with at least one connection, so a lookup for any other id returns null.
	 * Array order follows hash-set iteration and is not specified.
	 */
	public Map<String, String[]> reachableStations;

	private StationsWithinReachService(HttpExecutor2 a_httpClient,
			MessageLogger a_messageLogger) {
		super(a_httpClient);
		this.log = a_messageLogger;
	}

	/**
	 * Returns a new instance of {@link StationsWithinReachService} loaded
	 * with data parsed from given url.
	 * 
	 * @return a new instance of {@link StationsWithinReachService}
	 * @throws HttpGeneralException
	 *             on any error
	 */
	public static StationsWithinReachService load(String a_urlOfStations,
			HttpExecutor2 a_httpClient, MessageLogger a_messageLogger)
			throws HttpGeneralException {
		StationsWithinReachService service = new StationsWithinReachService(
				a_httpClient, a_messageLogger);
		try {
			String json = service.fetch(a_urlOfStations);

			Preconditions.checkNotNull(json);

			service.reachableStations = service.parseReachable(json);

			new StringBuilder().append(service.reachableStations.size())
					.append(" stations within reach read from json");
			return service;
		} catch (RuntimeException a_e) {
			throw new HttpGeneralException(a_e);
		} catch (IOException a_e) {
			throw new HttpGeneralException(a_e);
		} catch (HttpException a_e) {
			throw new HttpGeneralException(a_e);
		} catch (SerializationException a_e) {
			throw new HttpGeneralException(a_e);
		} catch (URISyntaxException a_e) {
			throw new HttpGeneralException(a_e);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String[]> parseReachable(String a_json)
			throws IOException {
		// Sets are used during parsing so a repeated from/to pair is stored once.
		Map<String, Set<String>> reachable = new HashMap<String, Set<String>>(
				1300);
		try {
			JSONParser parser = new JSONParser();
			// The document must be a top-level array of objects; a top-level object causes a
			// ClassCastException here.
			JSONArray connectionsAll = (JSONArray) parser
					.parse(a_json);

			for (int i = 0, count = connectionsAll.size(); i < count; i++) {
				Map<String, Object> connection = (Map<String, Object>) connectionsAll
						.get(i);

				String from = (String) connection.get("from");
				String to = (String) connection.get("to");

				// The first connection for an origin creates its set; later connections add to it.
				Set<String> set = reachable.get(from);
				if (set == null) {
					set = new HashSet<String>(10);
					reachable.put(from, set);
				}

				set.add(to);
			}
		} catch (ParseException a_e) {
			log.logError(
					"StationsWithinReachService",
					"Failed to parse station in reach object", a_e);
			// The error is logged and rethrown without its cause; load then wraps it in
			// HttpGeneralException.
			throw new IOException("Error loading station rteach");

		} catch (RuntimeException a_e) {
			log.logError(
					"StationsWithinReachService",
					"Failed to parse station in reach object", a_e);
			throw new IOException("Error loading station rteach");
		}

		return toStringArrays(reachable);
	}

	/**
	 * Copies each set into an array of exactly its size. For example, {A → {B, C}} becomes {A →
	 * [B, C]} in some unspecified order.
	 */
	private static Map<String, String[]> toStringArrays(
			Map<String, Set<String>> a_map) {
		Map<String, String[]> result = new HashMap<String, String[]>(
				a_map.size());
		Set<Entry<String, Set<String>>> entrySet = a_map.entrySet();
		for (Entry<String, Set<String>> entry : entrySet) {
			Set<String> set = entry.getValue();
			int size = set.size();
			String[] array = new String[size];
			set.toArray(array);
			result.put(entry.getKey(), array);
		}
		return result;
	}

}
