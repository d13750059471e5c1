package com.lanrovan.notes.item;

import com.lanrovan.notes.UNID;

/**
 * The type is whatever the caller passes in. Unlike the other value items, it has no getTypeName.
 */
public class ItemUNID extends Item {

    
    
    private UNID[] _value;
    
    
    /**
     * Constructor for UNID value
     * 
     * @param   value   scalar value
     * @param   type    one of TYPE_*
     */
    public ItemUNID(UNID value, int type) {
        super(type);
        // A single value is wrapped in a one-element array, so length() is 1 even when value is
        // null.
        _value = new UNID[1];
        _value[0] = value;
    }
    
    
    /**
     * Constructor for array of unid's
     * 
     * @param   value   vector of values
     * @param   type    one of TYPE_*
     */
    public ItemUNID(UNID[] value, int type) {
        super(type);
        // The array is kept by reference, not copied, and a null array gives length() 0.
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
        // The index is not checked, so an out-of-range i throws ArrayIndexOutOfBoundsException.
        return _value[i];
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return  values vector
     */
    public UNID[] getUNIDArray() {
        return _value;
    }
    
    
    /**
     * Converts i-th value to string
     * 
     * @return  string representation of value
     */
    protected final String toString(int i) {
        // A null element makes this throw NullPointerException.
        return _value[i].toString();
    }
    
    
}
