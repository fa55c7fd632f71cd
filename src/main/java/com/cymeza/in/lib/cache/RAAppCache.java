package com.cymeza.in.lib.cache;

import android.os.Bundle;
import android.util.Log;

import java.util.Stack;

/**
 * This class manage all cache in the app internally
 */
public class RAAppCache {
    private static final String TAG = RAAppCache.class.getSimpleName();
    private final Stack<Bundle> cacheState = new Stack<Bundle>();

    /**
     * This flag is not guarded by the stack lock.
     */
    private boolean isBack = false;

    /**
     * Place a state of the application to RAAppCache
     *
     * @param stateBundle The state asked captured.
     */
    public void push(Bundle stateBundle) {
        synchronized (cacheState) {
            try {
                cacheState.push(stateBundle);
            } catch (Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage(), null);
                // Pushes a null instead so each push still leaves one entry for a later pop.
                cacheState.push(null);
            }
        }
    }

    /**
     * Retrieve the previous state place on RAAppCache
     *
     * @return The state requested.
     */
    public Bundle pop() {
        synchronized (cacheState) {
            try {
                // An empty stack yields null, the same as a stored null entry, so callers cannot
                // tell the two apart.
                if (cacheState.isEmpty()) {
                    return null;
                }

                return cacheState.pop();
            } catch (Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage(), null);
                return null;
            }
        }
    }

    public boolean getIsBack() {
        return isBack;
    }

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }
}
