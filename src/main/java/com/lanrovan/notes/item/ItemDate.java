package com.lanrovan.notes.item;

import java.util.Date;

/**
 * Holds one or more Date values under the type the caller passes in.
 */
public class ItemDate extends Item {
    
    
    
    private Date[] _value;

    
    /**
     * Retrieves name of item type
     * 
     * @return  "DateTime"
     */
    public String getTypeName() {
        return "DateTime";
    }
    
    
    /**
     * Constructor
     * 
     * @param   value   scalar value
     * @param   type    one of TYPE_TIME
     */
    public ItemDate(Date value, int type) {
        super(type);
        // A single value is wrapped in a one-element array, so length() is 1 even when value is
        // null.
        _value = new Date[1];
        _value[0] = value;
    }
    
    
    /**
     * Constructor
     * 
     * @param   value   vector of values
     * @param   type    one of TYPE_TIME
     */
    public ItemDate(Date[] value, int type) {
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
        return _value == null ? 0 : _value.length;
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
    public Date[] getDateArray() {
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
