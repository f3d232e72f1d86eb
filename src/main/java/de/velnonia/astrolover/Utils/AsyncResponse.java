package de.velnonia.astrolover.Utils;

/**
 * Callback interface for http requests
 */
public interface AsyncResponse {
    /**
     * Receives the response text, or "offline" when the request throws.
     */
    void processFinish(Object output);
}
