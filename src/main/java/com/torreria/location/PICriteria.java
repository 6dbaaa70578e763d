package com.torreria.location;

/** What a caller asks of a location provider. */
public class PICriteria {
    private final int precision;

    public PICriteria(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }
}
