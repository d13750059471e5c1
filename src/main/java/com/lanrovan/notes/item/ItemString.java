package com.lanrovan.notes.item;

/**
 * Holds one or more strings under the type the caller passes in, such as TYPE_TEXT or
 * TYPE_TEXT_LIST.
 */
public class ItemString extends Item {

    
    
    private String[] _value;

    
    /**
     * Retrieves name of item type
     * 
     * @return  "String"
     */
    public String getTypeName() {
        return "String";
    }
    
    
    /**
     * Constructor
     * 
     * @param   value   string value
     * @param   type    one of TYPE_TEXT
     */
    public ItemString(String value, int type) {
        super(type);
        // A null value still gives length() 1, and converting this item to text then throws.
        _value = new String[1];
        _value[0] = value;
    }
    
    
    /**
     * Constructor
     * 
     * @param   value   vector of values
     * @param   type    one of TYPE_TEXT
     */
    public ItemString(String[] value, int type) {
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
    public String[] getStringArray() {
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
