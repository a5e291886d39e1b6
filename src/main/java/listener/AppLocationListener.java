/*
 * Callback for the first successful location fix; it takes no arguments.
 */
package listener;

public interface AppLocationListener {
    void onLocationFirstSuccess();
}
