/*
 * Pairs a state string with its array of career names, filled through public fields.
 */
package com.solvano.heyfive.model;

public class IndustryCareerModel {
    public String state;
    public String[] career;
}
