/*
 * Declares a Retrofit API for venue search and builds its client. Provider.createService makes an
 * OkHttpClient whose interceptor adds the client id, client secret and a version parameter to
 * every request. It then builds a Retrofit instance with a coroutine call adapter, so searchVenues
 * returns a Deferred, and a Gson converter that parses the body into PlacesResponse.
 */
package places;

import app.chat.TimeFormatter;

import com.info.mymessenger.placespicker.model.PlacesResponse;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import java.io.IOException;

import kotlinx.coroutines.Deferred;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlacesWebService {
    public static final Provider provider = Provider.INSTANCE;

    /**
     * The relative path is resolved against the base URL, and ll carries the searched location
     * exactly as passed.
     */
    @GET("search/")
    Deferred<PlacesResponse> searchVenues(@Query("ll") String searchedLocation);

    static final class Provider {
        static final Provider INSTANCE = new Provider();

        private Provider() {
        }

        private static final Response addCredentials(Interceptor.Chain chain) throws IOException {
            // Rebuilds from the outgoing URL, so the path and the existing query, including ll,
            // are kept and the three parameters are appended; the version value is fetched from
            // TimeFormatter on each request.
            HttpUrl url = chain.request().url().newBuilder().addQueryParameter("client_id", FoursquareCredentials.getClientId()).addQueryParameter("client_secret", FoursquareCredentials.getClientSecret()).addQueryParameter("v", TimeFormatter.apiVersionDate()).build();
            // Proceeds with a copy of the request that differs only in its URL.
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }

        public final PlacesWebService createService() {
            Interceptor interceptor = chain -> addCredentials(chain);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            // Setting the places.baseUrl system property before this call replaces the default
            // base URL; Retrofit rejects a base URL that does not end in a slash. Each call builds
            // a new client and a new Retrofit instance.
            return new Retrofit.Builder().client(client).baseUrl(System.getProperty("places.baseUrl", "https://api.foursquare.com/v2/venues/")).addCallAdapterFactory(CoroutineCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(PlacesWebService.class);
        }
    }
}
