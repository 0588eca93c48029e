package com.solvano.base.glide;

import androidx.annotation.NonNull;

import e.b0;
import e.t;
import e.w;
import e.z;

import java.io.IOException;

public class ProgressClientFactory {

    private static w client;

    /**
     * Builds a new response from the original, with its body wrapped so reads report progress
     * under downloadUrl.
     */
    private static b0 wrapWithProgress(b0 original, String downloadUrl){
        b0.a_2 bdr = original.k();
        bdr.a(new ProgressResponseBody(original.a(), downloadUrl));
        return bdr.a();
    }

    /**
     * Built on the first call; later calls return the same instance.
     */
    public static w getClient(){
        if(client == null){
            w.b_2 builder = new w.b_2();
            builder.b(new t() {
                @Override
                public b0 intercept(@NonNull a_2 chain) throws IOException {
                    z request = chain.S();
                    b0 originalResponse = chain.a(request);
                    // The request's h() value, as a string, is the key used to find the progress
                    // listener.
                    return wrapWithProgress(originalResponse, request.h().toString());
                }
            });
            client = builder.a();
        }
        return client;
    }
}
