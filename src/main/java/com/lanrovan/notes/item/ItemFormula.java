package com.lanrovan.notes.item;

import com.lanrovan.notes.Formula;
import com.lanrovan.notes.NotesException;

/**
 * The type is always TYPE_FORMULA, whichever constructor is used.
 */
public class ItemFormula extends Item {
    
    
    
    Formula[] _value;

    
    /**
     * Retrieves name of item type
     * 
     * @return  "Formula"
     */
    public String getTypeName() {
        return "Formula";
    }
    
    
    /**
     * Every constructor stores exactly one formula, so length() is 1.
     */
    private void set(Formula f) {
        _value = new Formula[1];
        _value[0] = f;
    }
    
    
    /**
     * Constructor
     * 
     * @param   formula   formula value
     */
    public ItemFormula(Formula formula) {
        super(TYPE_FORMULA);
        set(formula);
    }
    
    
    /**
     * Constructor
     * 
     * @param   formula   formula data
     */
    public ItemFormula(byte[] formula) {
        // Builds the single formula from raw formula bytes.
        super(TYPE_FORMULA);
        set(Formula.newFormula(formula));
    }

    
    /**
     * Constructor
     * 
     * @param   formula   formula text
     */
    public ItemFormula(String formula) throws NotesException {
        // Building from text can fail, and that failure reaches the caller as NotesException.
        super(TYPE_FORMULA);
        set(Formula.newFormula(formula));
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
        // The index is not checked, so only i equal to 0 is valid.
        return _value[i];
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return  values vector
     */
    public Formula[] getFormulaArray() {
        // Returns the internal array itself, so changes to it change this item.
        return _value;
    }
    

    /**
     * Converts i-th value to string
     * 
     * @return  string representation of value
     */
    protected final String toString(int i) {
        return _value[i].toString();
    }
    
    
}
