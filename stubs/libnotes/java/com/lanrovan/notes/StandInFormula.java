/*
 * Parses a formula once, by recursive descent, into a tree of Node lambdas that are then evaluated
 * against a note's items keyed by lower-case name; field turns a result back into an item.
 */
package com.lanrovan.notes;

import com.lanrovan.notes.NotesStandIn.Field;
import com.lanrovan.notes.item.Item;

import java.util.Map;

/**
 * Stand-in for the native notes library's formula engine, not the real one. It parses the subset
 * that the stand-in knows (an optional leading SELECT; "text" and number literals; item names;
 * @All; @Text(x); parentheses; the operators | & = != < > <= >= + - * / ! and unary -) and
 * evaluates it on a note's items. A value is an array of Double and String.
 */
final class StandInFormula
{
	/**
	 * A parsed piece of a formula, evaluated on the items of a note by lower-case name.
	 */
	interface Node
	{
		Object[] eval( Map<String, Field> items ) throws NotesException ;
	}

	private final String text ;
	private int pos = 0 ;

	private StandInFormula( String text )
	{
		this.text = text ;
	}

	/**
	 * Parses the whole text; text outside the subset fails with ERR_FORMULA_COMPILATION.
	 */
	static Node parse( String text ) throws NotesException
	{
		StandInFormula parser = new StandInFormula( text ) ;
		parser.space( ) ;
		if ( text.regionMatches( true, parser.pos, "SELECT", 0, 6 )
				&& text.length( ) > parser.pos + 6 && Character.isWhitespace( text.charAt( parser.pos + 6 ) ) )
			parser.pos += 6 ;
		Node node = parser.or( ) ;
		parser.space( ) ;
		if ( parser.pos < text.length( ) )
			throw error( ) ;
		return( node ) ;
	}

	static Object[] evaluate( Map<String, Field> items, String formula ) throws NotesException
	{
		return( parse( formula ).eval( items ) ) ;
	}

	/**
	 * Whether a note's result is neither 0 nor "".
	 */
	static boolean truth( Object[] values )
	{
		if ( values.length == 0 )
			return( false ) ;
		Object value = values[0] ;
		return( value instanceof Double ? ( Double )value != 0 : !( ( String )value ).isEmpty( ) ) ;
	}

	/**
	 * A result as an item: numbers as NUMBER or NUMBER_RANGE, else texts as TEXT or TEXT_LIST.
	 */
	static Field field( String name, Object[] values )
	{
		boolean numbers = values.length > 0 ;
		for ( Object value : values )
			numbers &= value instanceof Double ;
		int type ;
		Object value ;
		if ( numbers )
		{
			double[] doubles = new double[values.length] ;
			for ( int i = 0 ; i < values.length ; i++ )
				doubles[i] = ( Double )values[i] ;
			type = ( values.length == 1 ? Item.TYPE_NUMBER : Item.TYPE_NUMBER_RANGE ) ;
			value = doubles ;
		}
		else
		{
			String[] texts = new String[Math.max( values.length, 1 )] ;
			texts[0] = "" ;
			for ( int i = 0 ; i < values.length ; i++ )
				texts[i] = text( values[i] ) ;
			type = ( texts.length == 1 ? Item.TYPE_TEXT : Item.TYPE_TEXT_LIST ) ;
			value = texts ;
		}
		return( new Field( name, type, Document.ITEM_SUMMARY, value ) ) ;
	}

	static String text( Object value )
	{
		if ( value instanceof Double )
		{
			double d = ( Double )value ;
			return( d == Math.rint( d ) && !Double.isInfinite( d ) ? Long.toString( ( long )d ) : Double.toString( d ) ) ;
		}
		return( ( String )value ) ;
	}

	private static NotesException error( )
	{
		return( new NotesException( NotesException.ERR_FORMULA_COMPILATION ) ) ;
	}

	private static Object first( Object[] values )
	{
		return( values.length > 0 ? values[0] : "" ) ;
	}

	private static double number( Object value ) throws NotesException
	{
		if ( !( value instanceof Double ) )
			throw new NotesException( "incorrect data type for operator: \"" + value + "\"" ) ;
		return( ( Double )value ) ;
	}

	private static Object[] bool( boolean value )
	{
		return( new Object[] { value ? 1.0 : 0.0 } ) ;
	}

	private static int compare( Object a, Object b )
	{
		if ( a instanceof Double && b instanceof Double )
			return( Double.compare( ( Double )a, ( Double )b ) ) ;
		return( text( a ).compareTo( text( b ) ) ) ;
	}

	private static boolean holds( String op, int c )
	{
		switch ( op )
		{
			case "=" : return( c == 0 ) ;
			case "!=" : return( c != 0 ) ;
			case "<" : return( c < 0 ) ;
			case ">" : return( c > 0 ) ;
			case "<=" : return( c <= 0 ) ;
			default : return( c >= 0 ) ;
		}
	}

	private static Object[] values( Field field )
	{
		if ( field.type == Item.TYPE_NUMBER || field.type == Item.TYPE_NUMBER_RANGE )
		{
			double[] doubles = ( double[] )field.value ;
			Object[] values = new Object[doubles.length] ;
			for ( int i = 0 ; i < doubles.length ; i++ )
				values[i] = doubles[i] ;
			return( values ) ;
		}
		if ( field.type == Item.TYPE_TEXT || field.type == Item.TYPE_TEXT_LIST )
			return( ( ( String[] )field.value ).clone( ) ) ;
		return( new Object[] { NotesStandIn.text( field ) } ) ;
	}

	private void space( )
	{
		while ( pos < text.length( ) && Character.isWhitespace( text.charAt( pos ) ) )
			pos++ ;
	}

	/**
	 * Takes the first of the operators that stands next, or gives null.
	 */
	private String take( String... ops )
	{
		space( ) ;
		for ( String op : ops )
			if ( text.startsWith( op, pos ) )
			{
				pos += op.length( ) ;
				return( op ) ;
			}
		return( null ) ;
	}

	private Node or( ) throws NotesException
	{
		Node left = and( ) ;
		while ( take( "|" ) != null )
		{
			Node l = left, r = and( ) ;
			left = items -> bool( truth( l.eval( items ) ) | truth( r.eval( items ) ) ) ;
		}
		return( left ) ;
	}

	private Node and( ) throws NotesException
	{
		Node left = comparison( ) ;
		while ( take( "&" ) != null )
		{
			Node l = left, r = comparison( ) ;
			left = items -> bool( truth( l.eval( items ) ) & truth( r.eval( items ) ) ) ;
		}
		return( left ) ;
	}

	private Node comparison( ) throws NotesException
	{
		Node left = sum( ) ;
		String op ;
		while ( ( op = take( "<=", ">=", "!=", "=", "<", ">" ) ) != null )
		{
			Node l = left, r = sum( ) ;
			String o = op ;
			left = items -> {
				Object[] a = l.eval( items ), b = r.eval( items ) ;
				for ( Object x : a )
					for ( Object y : b )
						if ( holds( o, compare( x, y ) ) )
							return( bool( true ) ) ;
				return( bool( false ) ) ;
			} ;
		}
		return( left ) ;
	}

	/**
	 * Here and in product, only the first value of each operand takes part in + - * /, so a list
	 * gives one value. The real formula engine instead combines lists element by element.
	 */
	private Node sum( ) throws NotesException
	{
		Node left = product( ) ;
		String op ;
		while ( ( op = take( "+", "-" ) ) != null )
		{
			Node l = left, r = product( ) ;
			if ( op.equals( "-" ) )
				left = items -> new Object[] { number( first( l.eval( items ) ) ) - number( first( r.eval( items ) ) ) } ;
			else
				left = items -> {
					Object a = first( l.eval( items ) ), b = first( r.eval( items ) ) ;
					if ( a instanceof Double && b instanceof Double )
						return( new Object[] { ( Double )a + ( Double )b } ) ;
					return( new Object[] { text( a ) + text( b ) } ) ;
				} ;
		}
		return( left ) ;
	}

	private Node product( ) throws NotesException
	{
		Node left = unary( ) ;
		String op ;
		while ( ( op = take( "*", "/" ) ) != null )
		{
			Node l = left, r = unary( ) ;
			boolean times = op.equals( "*" ) ;
			left = items -> {
				double a = number( first( l.eval( items ) ) ), b = number( first( r.eval( items ) ) ) ;
				return( new Object[] { times ? a * b : a / b } ) ;
			} ;
		}
		return( left ) ;
	}

	private Node unary( ) throws NotesException
	{
		if ( take( "!" ) != null )
		{
			Node operand = unary( ) ;
			return( items -> bool( !truth( operand.eval( items ) ) ) ) ;
		}
		if ( take( "-" ) != null )
		{
			Node operand = unary( ) ;
			return( items -> new Object[] { -number( first( operand.eval( items ) ) ) } ) ;
		}
		return( primary( ) ) ;
	}

	private Node primary( ) throws NotesException
	{
		space( ) ;
		if ( take( "(" ) != null )
			return( closed( or( ) ) ) ;
		if ( take( "\"" ) != null )
		{
			int end = text.indexOf( '"', pos ) ;
			if ( end < 0 )
				throw error( ) ;
			Object[] literal = { text.substring( pos, end ) } ;
			pos = end + 1 ;
			return( items -> literal ) ;
		}
		int start = pos ;
		if ( pos < text.length( ) && Character.isDigit( text.charAt( pos ) ) )
		{
			while ( pos < text.length( ) && ( Character.isDigit( text.charAt( pos ) ) || text.charAt( pos ) == '.' ) )
				pos++ ;
			try {
				Object[] literal = { Double.valueOf( text.substring( start, pos ) ) } ;
				return( items -> literal ) ;
			} catch ( NumberFormatException e ) {
				throw error( ) ;
			}
		}
		boolean function = ( take( "@" ) != null ) ;
		String name = name( ) ;
		if ( !function )
			return( items -> {
				Field field = items.get( name.toLowerCase( ) ) ;
				return( field == null ? new Object[] { "" } : values( field ) ) ;
			} ) ;
		if ( name.equalsIgnoreCase( "All" ) )
			return( items -> bool( true ) ) ;
		if ( name.equalsIgnoreCase( "Text" ) && take( "(" ) != null )
		{
			Node operand = closed( or( ) ) ;
			return( items -> {
				Object[] values = operand.eval( items ).clone( ) ;
				for ( int i = 0 ; i < values.length ; i++ )
					values[i] = text( values[i] ) ;
				return( values ) ;
			} ) ;
		}
		throw error( ) ;
	}

	private Node closed( Node node ) throws NotesException
	{
		if ( take( ")" ) == null )
			throw error( ) ;
		return( node ) ;
	}

	private String name( ) throws NotesException
	{
		int start = pos ;
		while ( pos < text.length( ) && ( Character.isLetterOrDigit( text.charAt( pos ) )
				|| text.charAt( pos ) == '_' || text.charAt( pos ) == '$' ) )
			pos++ ;
		if ( pos == start || Character.isDigit( text.charAt( start ) ) )
			throw error( ) ;
		return( text.substring( start, pos ) ) ;
	}
}
