/*
 * Creates Retrofit proxies for API interfaces, with Gson converting bodies. create() serves the
 * main server through a custom OkHttp client. createV2 serves a second server through Retrofit's
 * default client and backs both public shortcut methods. Each call builds a new Retrofit instance.
 */
package de.aldara.simpleshoppinglist.util.api;

import de.aldara.simpleshoppinglist.util.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    public static <T> T create(Class<T> api) {
        // The pool keeps at most one idle connection and evicts it after 1 ms, so connections are
        // in effect not reused. The interceptor forwards each request and returns the response
        // unchanged.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(1, 1, TimeUnit.MILLISECONDS))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        okhttp3.Request request = chain.request();
                        Response response = chain.proceed(request);
                        response.header("Content-Length");
                        return response;
                    }
                });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.server("https://shopping-list.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        return retrofit.create(api);
    }

    /**
     * Retrofit's default client is used here, so create()'s pool and interceptor do not apply.
     */
    private static <T> T createV2(Class<T> api) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.server("https://api.shopping-list.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(api);
    }

    public static RecipeScrapeApi recipeScrapeApi() {
        return createV2(RecipeScrapeApi.class);
    }

    public static ShareRecipeApi shareRecipeApi() { return createV2(ShareRecipeApi.class); }
}
