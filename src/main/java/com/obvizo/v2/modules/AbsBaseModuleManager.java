package com.obvizo.v2.modules;

import android.util.Log;

/**
 * Base of the module managers: a module is on when its bridge class, named by
 * {@link #getBridgeClassName()}, is in the build. The bridge is created once, by reflection, with
 * its no-argument constructor.
 */
public abstract class AbsBaseModuleManager<T> {

    private T bridgeImplementation;
    private boolean bridgeLookedUp;

    protected abstract String getModuleName();

    protected abstract String getBridgeClassName();

    public boolean isModuleActivated() {
        return getBridgeImplementation() != null;
    }

    /**
     * The module's bridge, or null when the module is off (its bridge class is not there or cannot
     * be created).
     */
    @SuppressWarnings("unchecked")
    public synchronized T getBridgeImplementation() {
        if (!bridgeLookedUp) {
            // This is set before the attempt so a failed lookup is never retried. A module that is
            // off stays off, and later calls return null at once.
            bridgeLookedUp = true;
            try {
                // The constructor must take no arguments and be accessible. Otherwise the
                // reflective call throws, and the module is off.
                bridgeImplementation = (T) Class.forName(getBridgeClassName()).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // A missing class is the expected way for a module to be off, so it logs at info.
                // Other failures log a warning with the exception.
                Log.i(getModuleName(), "module off: no " + getBridgeClassName());
            } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                Log.w(getModuleName(), "module off: " + getBridgeClassName() + " cannot be created", e);
            }
        }
        return bridgeImplementation;
    }
}
