/*
 * Builds one shared OkHttp client whose network interceptor wraps each response body in a
 * ProgressResponseBody tagged with the request's URL string. Reading that body then reports
 * progress to whatever listener the registry holds for the URL. The client is created on the first
 * getClient call and reused afterwards.
 */
package com.solvano.base.glide;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ProgressClientFactory {

    private static OkHttpClient client;

    /**
     * Copies the response and swaps only its body, so the status and headers pass through
     * unchanged.
     */
    private static Response wrapWithProgress(Response original, String downloadUrl){
        Response.Builder bdr = original.newBuilder();
        bdr.body(new ProgressResponseBody(original.body(), downloadUrl));
        return bdr.build();
    }

    public static OkHttpClient getClient(){
        if(client == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(@NonNull Chain chain) throws IOException {
                    Request request = chain.request();
                    Response originalResponse = chain.proceed(request);
                    // The request's url, as a string, is the key used to find the progress
                    // listener.
                    return wrapWithProgress(originalResponse, request.url().toString());
                }
            });
            client = builder.build();
        }
        return client;
    }
}
