/*
 * Plain mutable holder for a map point's coordinates, label, code and stops.
 */
package com.example.taxipro;

import java.util.ArrayList;

public final class MarkerEntry {
    public double latitude;
    public double longitude;
    public String label;
    public String code;
    public ArrayList stops;
}
