/*
 * Hands a new DownloadProvider instance to the shared ProviderWrapper base when it is constructed.
 */
package com.lanvavik.core.app;

import app.collect.DownloadProvider;
import app.collect.ProviderWrapper;

public class ApolloDownloadProviderWrapper extends ProviderWrapper {
    public ApolloDownloadProviderWrapper() {
        super(new DownloadProvider());
    }
}
