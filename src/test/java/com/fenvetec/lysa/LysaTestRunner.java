package com.fenvetec.lysa;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Leaves org.apache.http to httpclient 4.5 (android-all's copy is partial) and the league server
 * stand-in to the JVM, so that it serves one port set for every sandbox.
 */
public class LysaTestRunner extends RobolectricTestRunner {
    public LysaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("leagueserver.")
                .build();
    }
}
