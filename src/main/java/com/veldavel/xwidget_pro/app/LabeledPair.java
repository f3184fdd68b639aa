package com.veldavel.xwidget_pro.app;

/**
 * Labeled pair of integer values
 */
public class LabeledPair {
    /**
     * Label (may be changed later)
     */
    public String label;
    /**
     * Value to return when boolean parameter passed to select is true
     */
    public final int trueValue;
    /**
     * Value to return when boolean parameter passed to select is false
     */
    public final int falseValue;
    /**
     * Construct an instance
     * @param label label string
     * @param trueValue value if select(true) called
     * @param falseValue value if select(false) called
     */
    public LabeledPair(String label, int trueValue, int falseValue) {
        // No checks: a null label is accepted and the two values may be equal.
        this.label = label;
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }
    /**
     * Return trueValue if parameter is true, falseValue otherwise
     * @param check value to check
     * @return trueValue if parameter is true, falseValue otherwise;
     */
    public int select(boolean check) {
        return check ? trueValue : falseValue;
    }
    /**
     * Return label string
     */
    @Override
    public String toString() {
        // Returns null when the label is null.
        return label;
    }
}
