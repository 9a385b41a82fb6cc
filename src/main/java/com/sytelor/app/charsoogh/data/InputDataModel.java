/*
 * Describes one form input by meta key, type and value, with is_force and is_numeric flags as
 * text. Every field defaults to an empty string.
 */
package com.sytelor.app.charsoogh.data;

public class InputDataModel {
    public String meta_key = "";
    public String type = "" ;
    public String value = "";
    public String is_force = "";
    public String is_numeric = "";

    public InputDataModel(String meta_key , String type, String value , String is_force , String is_numeric) {
        super();
        this.meta_key = meta_key;
        this.type = type;
        this.value = value;
        this.is_force = is_force;
        this.is_numeric = is_numeric;
    }

    public InputDataModel() {
        super();
    }

    // the value as the site takes it: a number without its grouping
    public String sentValue() {
        // Only an is_numeric of "yes", in any case, strips commas, so "1,250,000" is sent as
        // "1250000". Any other flag returns the value unchanged.
        return is_numeric.equalsIgnoreCase("yes") ? value.replace(",", "") : value;
    }
}
