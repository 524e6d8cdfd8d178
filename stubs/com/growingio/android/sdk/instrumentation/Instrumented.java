// Stand-in for the GrowingIO analytics SDK (its servers are not available here): marker annotation.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {}
