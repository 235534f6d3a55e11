package com.example.taxipro;

/**
 * A concrete subclass, so its generic superclass records Map<String, String>.
 */
class StringMapTypeToken extends d3.a_2<java.util.Map<String, String>> {
    public StringMapTypeToken() {
    }
}
