/*
 * Volley auth failure with a fixed message that carries the RouteSessionHolder it concerns.
 */
package com.example.taxipro;

public final class RequestOwnerChangedException extends com.android.volley.AuthFailureError {
    public final RouteSessionHolder owner;

    public RequestOwnerChangedException(RouteSessionHolder owner) {
        super("Request owner changed");
        this.owner = owner;
    }
}
