/*
 * Loads a flat JSON object from a configured URL once, during construction, and keeps each
 * top-level key with its string value in a map. getAppLinks then builds AppLink objects from keys
 * named by a prefix, a 1-based index and a lowercased AppLinkKey name. With a null URL nothing is
 * fetched, the map stays empty and getAppLinks returns an empty list.
 */
package com.albedor.android.wemlin.tickets.model.applink;

import com.esotericsoftware.minlog.Log;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpException;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.wemlin.tickets.stations.HttpTextFetcher;
import com.albedor.android.wemlin.tickets.service.messaging.models.TrilingualText;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for online configuration service
 */
public final class OnlineConfigService extends HttpTextFetcher {

	/** maps ID to values */
	private Map<String, String> values = new HashMap<String, String>();

	/** the url to get it */
	private String url;

	public OnlineConfigService(HttpExecutor2 httpExecutor, String url) throws HttpGeneralException {
		super(httpExecutor);
		this.url = url;
		if (this.url != null) {
			Log.debug("OnlineConfigurationService", "Loading online config for " + this);
			try {
				// fetch is inherited from HttpTextFetcher and runs synchronously inside the
				// constructor, so building this object waits for the network call.
				String response = fetch(this.url);
				Log.debug("OnlineConfigurationService", "Loaded config json: " + response);
				parseJson(response);
			} catch (RuntimeException e) {
				// Unchecked exceptions are caught too, so every failure during fetch or parse
				// reaches the caller as an HttpGeneralException.
				throw new HttpGeneralException(e);
			} catch (JSONException e) {
				throw new HttpGeneralException(e);
			} catch (HttpException e) {
				throw new HttpGeneralException(e);
			} catch (SerializationException e) {
				throw new HttpGeneralException(e);
			} catch (IOException e) {
				throw new HttpGeneralException(e);
			} catch (URISyntaxException e) {
				throw new HttpGeneralException(e);
			}
		}
	}

	private void parseJson(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Only top-level keys are read; each is stored in the map under its own name.
			values.put(key, object.getString(key));
		}

	}

	public String getValue(String id) {
		return values.get(id);
	}

	public static enum AppLinkKey {
		URL, GENERIC_LINK, PACKAGE, MARKET_URL, ACTION, INTENT_PARAMETERS, PARAMETER_STATION, NAME_EN, NAME_FR, NAME_DE
	}

	public static enum AppLinkType {
		ANDROID, GENERIC
	}

	private String getAppLinkValue(int index, OnlineConfigService.AppLinkKey key) {
		return getAppLinkValueForType(index, key, OnlineConfigService.AppLinkType.ANDROID);
	}

	private String getAppLinkValueForType(int index, OnlineConfigService.AppLinkKey key, OnlineConfigService.AppLinkType linkType) {
		// For index 2 and MARKET_URL with ANDROID the key is "schedule_app_android_2_market_url";
		// for NAME_EN with GENERIC it is "schedule_app_2_name_en".
		return getValue((AppLinkType.ANDROID.equals(linkType) ? "schedule_app_android" : "schedule_app") + "_" + index + "_"
				+ key.name().toLowerCase(Locale.ROOT));
	}

	/**
	 * Returns the app links, based on the available data.
	 * 
	 * @return the app links, or an empy list if no app links are defined.
	 */
	public List<AppLink> getAppLinks() {
		List<AppLink> result = new ArrayList<AppLink>();
		String countString = getValue("schedule_app_android_count");
		if (!org.apache.commons.lang.StringUtils.isEmpty(countString)) {
			// A count that is not a number makes parseInt throw NumberFormatException; zero or a
			// negative count yields no links.
			int count = Integer.parseInt(countString);
			for (int i = 1; i <= count; i++) {
				// The names use the generic "schedule_app" prefix, while the other values use the
				// Android prefix.
				String name_en = getAppLinkValueForType(i, AppLinkKey.NAME_EN, AppLinkType.GENERIC);
				String name_de = getAppLinkValueForType(i, AppLinkKey.NAME_DE, AppLinkType.GENERIC);
				String name_fr = getAppLinkValueForType(i, AppLinkKey.NAME_FR, AppLinkType.GENERIC);
				String packageName = getAppLinkValue(i, AppLinkKey.PACKAGE);
				String marketUrl = getAppLinkValue(i, AppLinkKey.MARKET_URL);
				String action = getAppLinkValue(i, AppLinkKey.ACTION);
				String parameters = getAppLinkValue(i, AppLinkKey.INTENT_PARAMETERS);
				String url = getAppLinkValue(i, AppLinkKey.URL);
				// When no "url" key exists for this index, the "generic_link" value is used
				// instead.
				if (url == null) {
					url = getAppLinkValue(i, AppLinkKey.GENERIC_LINK);
				}
				String stationParameterName = getAppLinkValue(i, AppLinkKey.PARAMETER_STATION);
				TrilingualText name = new TrilingualText(name_en, name_de, name_fr);
				// AppLink requires either a url or a package name, so an index with neither key
				// makes this constructor throw IllegalArgumentException.
				AppLink appLink = new AppLink(name, url, packageName, marketUrl, action, parameters, stationParameterName);
				result.add(appLink);
			}
		}
		return result;
	}

}
