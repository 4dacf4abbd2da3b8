package com.teldaren.forms.model;

/**
 * Interface providing key/value pair storage for a collection of key value pairs.
 *
 */
public interface KeyValueStore {
    /**
     * Stores a key/value pair in the store.
     *
     * @param key
     * 	The key to store.
     * @param value
     * 	The value to store.
     */
    void save(String key, String value);

    /**
     * Updates a key/value pair in the store.
     *
     * @param key
     * 	The key to update.
     * @param value
     * 	The value to store.
     */
    void update(String key, String value);

    /**
     * Loads the stored key/value pairs.
     *
     * @return a formatted string of serialized data.
     * @throws FormException
     * 	Form data could not be loaded.
     */
    String load() throws FormException;
}
