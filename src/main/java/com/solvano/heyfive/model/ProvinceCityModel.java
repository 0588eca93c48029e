/*
 * Pairs a state string with its array of city names, filled through public fields.
 */
package com.solvano.heyfive.model;

public class ProvinceCityModel {
    public String state;
    public String[] cities;
}
