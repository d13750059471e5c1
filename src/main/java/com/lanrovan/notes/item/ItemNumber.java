package com.lanrovan.notes.item;

/**
 * Holds one or more double values under the type the caller passes in, such as TYPE_NUMBER or
 * TYPE_NUMBER_RANGE.
 */
public class ItemNumber extends Item {

    
    
    private double[] _value;

    
    /**
     * Retrieves name of item type
     * 
     * @return  "Number"
     */
    public String getTypeName() {
        return "Number";
    }
    
    
    /**
     * Constructor
     * 
     * @param   value   scalar value
     * @param   type    one of TYPE_NUMBER
     */
    public ItemNumber(double value, int type) {
        super(type);
        // A single value is wrapped in a one-element array.
        _value = new double[1];
        _value[0] = value;
    }
    
    
    /**
     * Constructor
     * 
     * @param   value   vector of values
     * @param   type    one of TYPE_NUMBER
     */
    public ItemNumber(double[] value, int type) {
        super(type);
        // The array is kept by reference. A null array gives length() 0 and makes getNumber return
        // 0.0.
        _value = value;
    }

    
    /**
     * Retrieves number of values
     * 
     * @return  size of item
     */
    public int length() {
        return _value != null ? _value.length : 0;
    }
    
    
    /**
     * Retrieves generic i-th value
     * 
     * @param   i   value index
     * @return  value as object
     */
    public Object get(int i) {
        // Boxes the value as a Double, and the index is not checked.
        return new Double(_value[i]);
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return  values vector
     */
    public double[] getNumberArray() {
        return _value;
    }

    
    /**
     * Converts i-th value to string
     * 
     * @return  string representation of value
     */
    protected final String toString(int i) {
        // Double.toString always shows a fraction, so 3 becomes "3.0".
        return Double.toString(_value[i]);
    }
    
    
}
