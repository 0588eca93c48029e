/*
 * Process-wide map from URL to a softly held progress listener, which ProgressResponseBody looks
 * up as a download's body is read. register stores the key lowercased, and the other two methods
 * use the URL exactly as given.
 */
package com.solvano.base.glide;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ProgressListenerRegistry {
    private static ProgressListenerRegistry instance;
    /**
     * Soft references let the collector reclaim a listener under memory pressure, after which
     * getListener returns null.
     */
    private Map<String, SoftReference<ProgressListener>> listeners = new HashMap<>();

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    synchronized public static ProgressListenerRegistry getInstance(){
        if(instance == null){
            instance = new ProgressListenerRegistry();
        }
        return instance;
    }

    private ProgressListenerRegistry(){

    }

    /**
     * Registering the same URL again replaces the earlier listener.
     */
    public void register(String url, ProgressListener l){
        listeners.put(url.toLowerCase(), new SoftReference<>(l));
    }

    public void unregister(String url){
        listeners.remove(url);
    }

    public ProgressListener getListener(String url){
        SoftReference<ProgressListener> progressListener = listeners.get(url);
        if(progressListener != null){
            return progressListener.get();
        }
        return null;
    }
}
