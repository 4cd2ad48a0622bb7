package com.norvitra.littlestarschool.utilities;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous calls to the school's server; the screens run them in their AsyncTasks.
 */
public class ServiceHandler {
    public static final int GET = 1;
    public static final int POST = 2;
    /**
     * The one setting that points the app at another server, such as the stand-in in stubs/:
     * its scheme, host and port replace those of every address; unset, addresses stay as written.
     */
    public static final String SERVER_PROPERTY = "school.server";

    /**
     * One shared client, so all calls share its connection pool. It waits 30 s to connect and 30 s
     * on each read.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
            return url;
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    public String makeServiceCall(String url, int method, RequestBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(serverUrl(url));
        // Any method other than POST is sent as GET, and the body is then ignored.
        if (method == POST)
            builder.post(body);
        try (Response response = client.newCall(builder.build()).execute()) {
            // The body is read in full before try-with-resources closes the response.
            return response.body() != null ? response.body().string() : null;
        }
    }
}
