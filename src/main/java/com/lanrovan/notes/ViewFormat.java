/*
 * Keeps an ordered list of view columns, each a name, title and raw formula bytes, appended by
 * addColumn and read back by zero-based index. Every getter goes through getColumn, and
 * getColumnFormula builds a new Formula from the stored bytes on each call.
 */
package com.lanrovan.notes;

import java.util.ArrayList;

public class ViewFormat {
    
    
    
    private static class Column {
        
        String  _name;
        String  _title;
        byte[]  _formula;
        
        
        public Column(String name, String title, byte[] formula) {
            _name = name;
            _title = title;
            _formula = formula;
        }
        
    }

    
    ArrayList   _columns = new ArrayList();
    
    
    protected void addColumn(String name, String title, byte[] formula) {
        _columns.add(new Column(name, title, formula));
    }
    
    
    /**
     * An index outside 0 to getColumnCount()-1 makes ArrayList.get throw.
     */
    private Column getColumn(int index) {
        return (Column)_columns.get(index);
    }
    
    
    public int getColumnCount() {
        return _columns.size();
    }
    
    
    public String getColumnName(int index) {
        Column c = getColumn(index);
        return c._name;
    }
    
    
    public String getColumnTitle(int index) {
        Column c = getColumn(index);
        return c._title;
    }
    

    public Formula getColumnFormula(int index) {
        Column c = getColumn(index);
        return new Formula(c._formula);
    }
    
    
}
