package places;

import ai.u_2;

import app.chat.TimeFormatter;

import ci.f_2;
import ci.t_2;

import com.info.mymessenger.placespicker.model.PlacesResponse;

import java.io.IOException;

import jh.c0_2;
import jh.h0_2;
import jh.y_2;
import jh.z_2;

import kotlinx.coroutines.v0_2;

import ug.Intrinsics;

public interface PlacesWebService {
    public static final Provider provider = Provider.INSTANCE;

    /**
     * The relative path has no leading slash. Under standard URL resolution it is therefore
     * appended to the base path ending in "/venues/" instead of replacing it.
     */
    @f_2("search/")
    v0_2<PlacesResponse> searchVenues(@t_2("ll") String searchedLocation);

    static final class Provider {
        static final Provider INSTANCE = new Provider();

        private Provider() {
        }

        private static final h0_2 addCredentials(z_2.a_2 chain) throws IOException {
            // The credentials and the version date are fetched again every time this runs. Nothing
            // is cached here.
            y_2 url = chain.f().i().p().b("client_id", FoursquareCredentials.getClientId()).b("client_secret", FoursquareCredentials.getClientSecret()).b("v", TimeFormatter.apiVersionDate()).c();
            return chain.c(chain.f().g().m(url).b());
        }

        /**
         * Each call builds a new client and a new service. Callers should keep the returned
         * service instead of calling this for every request.
         */
        public final PlacesWebService createService() {
            z_2 interceptor = chain -> addCredentials(chain);
            c0_2 client = new c0_2.b_2().a(interceptor).b();
            Object service = new u_2.b_2().g(client).c("https://api.foursquare.com/v2/venues/").a(qb.a_2.a.a()).b(bi.a_2.f()).e().b(PlacesWebService.class);
            Intrinsics.d(service, "Builder()\n                    .client(okHttpClient)\n                    .baseUrl(BASE_URL)\n                    .addCallAdapterFactory(CoroutineCallAdapterFactory())\n                    .addConverterFactory(GsonConverterFactory.create())\n                    .build()\n                    .create(PlacesWebService::class.java)");
            return (PlacesWebService) service;
        }
    }
}
