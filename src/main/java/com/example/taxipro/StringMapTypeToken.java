/*
 * Gson type token that captures Map<String, String>, so JSON can be read into that generic type.
 */
package com.example.taxipro;

class StringMapTypeToken extends com.google.gson.reflect.TypeToken<java.util.Map<String, String>> {
    public StringMapTypeToken() {
    }
}
