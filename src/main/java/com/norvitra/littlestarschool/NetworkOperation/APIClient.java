/*
 * Builds a Retrofit implementation of the given interface, with Gson for bodies and a base address
 * that ServiceHandler.serverUrl derives from BASE_URL. Each call creates a new OkHttp client and
 * Retrofit instance, so nothing is shared between services.
 */
package com.norvitra.littlestarschool.NetworkOperation;

import android.text.TextUtils;

import com.norvitra.littlestarschool.utilities.ServiceHandler;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

/**
 * Retrofit on the same server as ServiceHandler, with basic authentication when a user name and
 * password are given.
 */
public class APIClient {
    public static final String BASE_URL = "https://www.school-api.example/apiV5/";

    public static <S> S createService(Class<S> serviceClass, String username, String password) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The header is added only when both name and password are non-empty. The callers shown
        // pass two empty strings, so their requests go out without an Authorization header.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            final String authToken = Credentials.basic(username, password);
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Every outgoing request gets the same precomputed Basic value, and header()
                    // replaces any Authorization header already set on it.
                    Request request = chain.request().newBuilder().header("Authorization", authToken).build();
                    return chain.proceed(request);
                }
            });
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServiceHandler.serverUrl(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }
}
