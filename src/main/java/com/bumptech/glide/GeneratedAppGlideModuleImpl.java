/*
 * Forwards Glide's option and component setup to a single TataGlideModule instance. It also
 * supplies the factory that decides which RequestManager subclass Glide creates. Every callback
 * delegates to the same held module, so any state that module keeps is shared across setup steps.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.solvano.base.glide.TataGlideModule;
import com.solvano.base.glide.TataRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor makes for an app's @GlideModule, kept by hand like the
 * Tata* request classes it goes with: Glide looks it up by name, applies TataGlideModule through
 * it, and gets every RequestManager from it as a TataRequestManager, which GlideProvider casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once with this object, so applyOptions, registerComponents and
     * isManifestParsingEnabled all reach the same module instance.
     */
    private final TataGlideModule appGlideModule = new TataGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no library module is filtered out of Glide's setup.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide calls this whenever it needs a manager for a lifecycle, so every manager it hands
        // out is a TataRequestManager built from the same four arguments.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new TataRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
