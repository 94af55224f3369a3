package com.ibm.mce.sdk.attributes;

import com.ibm.mce.sdk.api.attribute.AttributesClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Attributes client whose long running operations run on the given executor.
 */
public class AttributesClientImpl implements AttributesClient {

    private final Executor executor;

    public AttributesClientImpl() {
        this(Executors.newSingleThreadExecutor());
    }

    public AttributesClientImpl(Executor executor) {
        this.executor = executor;
    }
}
