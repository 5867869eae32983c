/*
 * Downloads message JSON from a URL through the inherited fetch and parses it with Gson into the
 * public messages field. The static loadMessages is the only way to create an instance, and it
 * reports each caught failure as HttpGeneralException.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpException;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessagesModel;
import com.albedor.android.wemlin.tickets.stations.HttpTextFetcher;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;

/**
 * Wemlin messaging service. Reads messages from an URL.
 */
public final class MessagesService extends HttpTextFetcher {

    /**
     * Dates in the JSON must be year-month-day, a literal T, then hours:minutes:seconds, with no
     * time-zone part.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    public MessagesModel messages;

    private MessagesService(HttpExecutor2 httpClient) {
        super(httpClient);
    }

    public static MessagesService loadMessages(String url, HttpExecutor2 httpClient)
        throws HttpGeneralException {
        MessagesService s = new MessagesService(httpClient);
        try {
            String json = s.fetch(url);
            s.messages = gson.fromJson(new StringReader(json), MessagesModel.class);
            return s;
        } catch (RuntimeException ex) {
            throw new HttpGeneralException(ex);
        } catch (HttpException ex) {
            throw new HttpGeneralException(ex);
        } catch (SerializationException ex) {
            throw new HttpGeneralException(ex);
        } catch (IOException ex) {
            throw new HttpGeneralException(ex);
        } catch (URISyntaxException ex) {
            throw new HttpGeneralException(ex);
        }
    }

}
