package com.lanrovan.notes.item;

import com.lanrovan.notes.Formula;
import com.lanrovan.notes.UNID;

import java.util.Date;

public class Item  {
    
    
    
    private int _type;

    
	/**
	 * The class code sits in the high byte, and the low byte picks a single value (0x00) or a list
	 * or range (0x01).
	 */
	private final static int CLASS_NOCOMPUTE   = 0x0000;
	private final static int CLASS_ERROR       = 0x0100;
	private final static int CLASS_UNAVAILABLE = 0x0200;
	private final static int CLASS_NUMBER      = 0x0300;
	private final static int CLASS_TIME        = 0x0400;
	private final static int CLASS_TEXT        = 0x0500;
	private final static int CLASS_FORMULA     = 0x0600;
	private final static int CLASS_USERID      = 0x0700;

	
    public final static int TYPE_ERROR			 = CLASS_ERROR | 0x00;
    public final static int TYPE_UNAVAILABLE     = CLASS_UNAVAILABLE | 0x00;
    public final static int TYPE_TEXT            = CLASS_TEXT | 0x00;
    /**
     * For example, 0x0500 | 0x01 gives 0x0501.
     */
    public final static int TYPE_TEXT_LIST       = CLASS_TEXT | 0x01;
    public final static int TYPE_NUMBER          = CLASS_NUMBER | 0x00;
    public final static int TYPE_NUMBER_RANGE    = CLASS_NUMBER | 0x01;
    public final static int TYPE_TIME            = CLASS_TIME | 0x00;
    public final static int TYPE_TIME_RANGE      = CLASS_TIME | 0x01;
    public final static int TYPE_FORMULA         = CLASS_FORMULA | 0x00;
    public final static int TYPE_USERID          = CLASS_USERID | 0x00;

    
    /**
     * These codes are all below 0x0100, so none of them shares a value with the class-based codes
     * above, which start at 0x0100.
     */
    public final static int TYPE_INVALID_OR_UNKNOWN = 0x0000;
    public final static int TYPE_COMPOSITE          = 0x0001;
    public final static int TYPE_COLLATION          = 0x0002;
    public final static int TYPE_OBJECT             = 0x0003;
    public final static int TYPE_NOTEREF_LIST       = 0x0004;
    public final static int TYPE_VIEW_FORMAT        = 0x0005;
    public final static int TYPE_ICON               = 0x0006;
    public final static int TYPE_NOTELINK_LIST      = 0x0007;
    public final static int TYPE_SIGNATURE          = 0x0008;
    public final static int TYPE_SEAL               = 0x0009;
    public final static int TYPE_SEALDATA           = 0x000a;
    public final static int TYPE_SEAL_LIST          = 0x000b;
    public final static int TYPE_HIGHLIGHTS         = 0x000c;
    public final static int TYPE_WORKSHEET_DATA     = 0x000d;
    public final static int TYPE_USERDATA           = 0x000e;
    public final static int TYPE_QUERY              = 0x000f;
    public final static int TYPE_ACTION             = 0x0010;
    public final static int TYPE_ASSISTANT_INFO     = 0x0011;
    public final static int TYPE_VIEWMAP_DATASET    = 0x0012;
    public final static int TYPE_VIEWMAP_LAYOUT     = 0x0013;
    public final static int TYPE_LSOBJECT           = 0x0014;

    public final static int TYPE_HTML				= 0x0015;
    public final static int TYPE_SCHED_LIST		    = 0x0016;


    public final static int TYPE_CALENDAR_FORMAT    = 0x0018;
    
    
    /**
     * Constructor
     * 
     * @param    type    item-type identifier
     */
	public Item(int type) {
        // The type is stored as given, with no check against the constants.
        setType(type);
    }
    
    
	/**
	 * Changes type identifier
	 * 
	 * @param	type	new type
	 */
	protected final void setType(int type) {
        _type = type;
    }
    
    
    /**
     * Retrieves item type identifier
     * 
     * @return	type of item
     */
    public final int type() {
        return _type;
    }
    
    
    /**
     * Retrieves number of values item contains
     *
     * @return	number of values
     */
    public int length() {
        // The base item holds no values. Subclasses override this, get(), and the array getter for
        // their own kind of value.
        return 0;
    }
    
    
	/**
	 * Indicates whether item's type equals specified value
	 * 
	 * @param	type	type to check
	 * @return	boolean
	 */
	public final boolean isType(int type) {
		if (type() == type)
			return true;
		else
			return false;
	}


    /**
     * Retrieves generic object which represents i-th value of item
     *
     * @param   i    index of value
     * @return  object
     */
    public Object get(int i) {
        // The base item returns null for every index.
        return null;
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return	values array
     */
    public double[] getNumberArray() {
        // The base array getters return empty arrays, so the matching getNumber, getDate and
        // similar calls always fall back to their default here.
        return new double[0];
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return	values array
     */
    public Date[] getDateArray() {
        return new Date[0];
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return	values array
     */
    public String[] getStringArray() {
        return new String[0];
    }
    
    
    /**
     * Retrieves vector of values
     * 
     * @return	values array
     */
    public Formula[] getFormulaArray() {
        return new Formula[0];
    }

    
    /**
     * Retrieves vector of values
     * 
     * @return	values array
     */
    public UNID[] getUNIDArray() {
        return new UNID[0];
    }

    
    /**
	 * Retrieves i-th value
	 * 
	 * @param	i	value index
	 * @return	value
	 */
	public final double getNumber(int i) {
		double[] values = getNumberArray();
		// A null array or an index out of range gives 0.0 instead of throwing, so a missing value
		// reads the same as a stored zero.
		if (values != null && i >= 0 && i < values.length)
			return values[i];
		else
			return 0.0;
	}
    
    
    /**
     * Retrieves i-th value
     * 
     * @param   i   value index
     * @return  value
     */
    public final Date getDate(int i) {
        Date[] values = getDateArray();
        // A null array or an index out of range gives null instead of throwing.
        if (values != null && i >= 0 && i < values.length)
            return values[i];
        else
            return null;
    }
    
    
    /**
     * Retrieves i-th value
     * 
     * @param   i   value index
     * @return  value
     */
    public final String getString(int i) {
        String[] values = getStringArray();
        // A null array or an index out of range gives null instead of throwing.
        if (values != null && i >= 0 && i < values.length)
            return values[i];
        else
            return null;
    }
    
    
    /**
     * Retrieves i-th value
     * 
     * @param   i   value index
     * @return  value
     */
    public final Formula getFormula(int i) {
        Formula[] values = getFormulaArray();
        // A null array or an index out of range gives null instead of throwing.
        if (values != null && i >= 0 && i < values.length)
            return values[i];
        else
            return null;
    }
    
    
    /**
     * Retrieves i-th value
     * 
     * @param   i   value index
     * @return  value
     */
    public final UNID getUNID(int i) {
        UNID[] values = getUNIDArray();
        // A null array or an index out of range gives null instead of throwing.
        if (values != null && i >= 0 && i < values.length)
            return values[i];
        else
            return null;
    }
    
    
	/**
	 * Converts i-th value to string
	 * 
	 * @param	i	value index
	 * @return	string
	 */
	protected String toString(int i) {
	    return "";
	}
	

	/**
	 * Converts whole item to string
	 * 
	 * @return	string
	 */
	public final String toString() {
	    // Values are joined by single spaces with no trailing space. An empty item gives "", and
	    // numbers 1 and 2.5 give "1.0 2.5".
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < length(); i++) {
	        if (i > 0)
	            sb.append(' ');
	        sb.append(toString(i));
	    }
	    return sb.toString();
	}
	
	
	/**
	 * Retrieves i-th value as local time
	 * 
	 * @param	i	value index
	 * @return	time value
	 */
	protected final LocalTime getLocalTime(int i) {
		// i must select an existing date value, because getDate gives null otherwise.
		return new LocalTime(getDate(i));
	}
	
	
}
