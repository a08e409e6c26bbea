/*
 * Shares one lazily created holder whose untyped jsonConfig field callers set and read after
 * getInstance.
 */
package de.lordetor.common;

/**
 * Holds the config JSON (de.lordetor.requests.config.JsonConfig) that ConfigRequestTask loads.
 */
public final class JsonConfigHolder {

    public Object jsonConfig;
    public static JsonConfigHolder instance;

    /**
     * This constructor does not set the shared instance field; only getInstance assigns it.
     */
    public JsonConfigHolder(Object o) {
        jsonConfig = o;
    }

    public JsonConfigHolder() {
    }

    public synchronized static JsonConfigHolder getInstance() {
        if (null == instance) {
            instance = new JsonConfigHolder();
        }
        return instance;
    }
}
