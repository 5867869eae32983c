/*
 * Fetches a JSON station list over HTTP, parses it into station records, sorts them, and exposes
 * them as an unmodifiable list, along with the entry flagged as main. Instances are created only
 * through the static load method, which runs the fetch and parse steps in order. Every failure
 * during loading reaches the caller as HttpGeneralException.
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
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents all stations read from a json-file after fetching.
 */
public final class StationListService extends HttpTextFetcher {

	private com.albedor.android.wemlin.tickets.model.MessageLogger log;
	/**
	 * Replaced by a sorted, unmodifiable list when load succeeds; until then it is an empty
	 * mutable list.
	 */
	public List<StationInfo> stations = new ArrayList<StationInfo>();
	/**
	 * Stays null when no entry has "main" set to true; when several do, the last in file order
	 * wins.
	 */
	public StationInfo mainStation;

	private StationListService(HttpExecutor2 a_httpClient,
			MessageLogger a_messageLogger) {
		super(a_httpClient);
		this.log = a_messageLogger;
	}

	/**
	 * Returns a new instance of {@link StationListService} loaded with data
	 * parsed from given url.
	 * 
	 * @return a new instance of {@link StationListService}
	 * @throws HttpGeneralException
	 *             on any error
	 */
	public static StationListService load(String a_urlOfStations,
			HttpExecutor2 a_httpClient, MessageLogger a_messageLogger)
			throws HttpGeneralException {
		StationListService service = new StationListService(a_httpClient,
				a_messageLogger);
		try {
			String json = service.fetch(a_urlOfStations);

			Preconditions.checkNotNull(json);

			List<StationInfo> initList = service.parseStations(json);
			// Sorts by the stations' own natural ordering.
			Collections.sort(initList);

			service.stations = Collections.unmodifiableList(initList);

			new StringBuilder().append(service.stations.size())
					.append(" stations read from json");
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
	private List<StationInfo> parseStations(String a_json) throws IOException {
		// Presized for a large list; it still grows past 1300 entries.
		List<StationInfo> newList = new ArrayList<StationInfo>(1300);
		try {
			JSONParser parser = new JSONParser();
			// Expects a top-level object with a "locations" array. A missing array or a wrong
			// shape causes a runtime error, which the handler below turns into IOException.
			Map<Object, Object> map = (Map<Object, Object>) parser
					.parse(a_json);
			JSONArray locations = (JSONArray) map
					.get("locations");

			for (int i = 0, count = locations.size(); i < count; i++) {
				Map<String, Object> stationEntry = (Map<String, Object>) locations
						.get(i);

				// Both values stay -1 when "coordinates" is absent, which the finder reads as no
				// position.
				double x = -1;
				double y = -1;

				Map<Object, Object> coordiantes = (Map<Object, Object>) stationEntry
						.get("coordinates");

				if (coordiantes != null) {
					Object xObject = coordiantes.get("x");
					if (xObject instanceof Double) {
						x = (Double) xObject;
					} else {
						// JSON integers are not parsed as Double, so any non-Double value is
						// parsed from its text. A missing "x" or "y" causes a
						// NullPointerException, and the whole load fails.
						x = Double.parseDouble(xObject.toString());
					}
					Object yObject = coordiantes.get("y");
					if (yObject instanceof Double) {
						y = (Double) yObject;
					} else {
						y = Double.parseDouble(yObject.toString());
					}
				}

				String id = (String) stationEntry.get("id");
				String name = (String) stationEntry.get("name");
				String place = (String) stationEntry.get("place");
				String linked = (String) stationEntry.get("zone");

				StationInfo info = new StationInfo(id, name, place, x, y,
						linked);

				Boolean isMain = (Boolean) stationEntry.get("main");
				if (isMain != null && isMain) {
					mainStation = info;
					new StringBuilder("Found main station: ")
							.append(info.toString());
				}

				newList.add(info);
			}
		} catch (ParseException a_e) {
			log.logError(
					"StationListService", "Failed to parse station object", a_e);
			// The parse error is logged, but the thrown IOException carries no cause.
			throw new IOException("Error loading stations");
		} catch (RuntimeException a_r) {
			log.logError(
					"StationListService", "Failed to parse station object", a_r);
			throw new IOException("Error loading stations");
		}
		return newList;
	}
}
