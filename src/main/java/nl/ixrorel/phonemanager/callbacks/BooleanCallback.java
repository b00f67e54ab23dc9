/*
 * Callback that receives a single boolean result through onResult.
 */
package nl.ixrorel.phonemanager.callbacks;

public interface BooleanCallback {
    void onResult(boolean value);
}
