package com.cymeza.in.lib;

/**
 * The enum ForceLoadType.
 */
public enum ForceLoadType {

    /** The ALWAYS. */
    ALWAYS(0),
    /** The FULL_CONTENT. */
    FULL_CONTENT(1),
    /** The DISABLE. */
    DISABLE(2);
    
    /** The value. */
    private int value;
    
    /**
     * Instantiates a new force load type.
     *
     * @param value the value
     */
    ForceLoadType(int value){
        this.value = value;    
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public int getValue() {
        // Returns the stored code unchanged. The codes follow declaration order, ALWAYS 0 to
        // DISABLE 2.
        return Integer.valueOf(value);
    }
}
