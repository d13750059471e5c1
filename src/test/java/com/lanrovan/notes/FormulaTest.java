package com.lanrovan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrovan.notes.item.Item;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FormulaTest
{
	private static Database db ;
	/**
	 * Never updated and shared by every test, so an item one test sets, such as Total, stays for
	 * the tests that run after it.
	 */
	private static Document doc ;

	@BeforeClass
	public static void open( ) throws NotesException
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
		Database.createDatabase( null, "formulas.nsf" ) ;
		db = Database.openDatabase( null, "formulas.nsf" ) ;
		doc = db.createDocument( ) ;
		doc.setItem( "Subject", "Pears" ) ;
		doc.setItem( "Price", 2.5 ) ;
		doc.setItem( "Qty", 4 ) ;
		doc.setItem( "Tags", new String[] { "fruit", "green" } ) ;
	}

	@AfterClass
	public static void close( ) throws NotesException
	{
		doc.close( ) ;
		db.close( ) ;
	}

	@Test
	public void compilesAndDecompilesAFormula( ) throws NotesException
	{
		String text = "SELECT Form = \"Memo\" & @All" ;
		assertEquals( text, Formula.newFormula( text ).decompile( true ) ) ;
		Formula formula = new Formula( ) ;
		assertTrue( formula.compile( "Qty * 2" ) ) ;
		assertEquals( "Qty * 2", formula.decompile( false ) ) ;
	}

	/**
	 * The formula is the assertion message, so a wrong result type names the formula that gave it.
	 */
	private static String evaluate( String formula, int type ) throws NotesException
	{
		Item item = doc.evaluateFormula( formula ) ;
		assertEquals( formula, type, item.type( ) ) ;
		return( item.toString( ) ) ;
	}

	@Test
	public void evaluatesTextNumbersOperatorsAndComparisons( ) throws NotesException
	{
		// 2.5 * 4 evaluates to a number whose text is "10.0", while @Text of the same product
		// gives "10" with no decimals.
		assertEquals( "10.0", evaluate( "Price * Qty", Item.TYPE_NUMBER ) ) ;
		assertEquals( "Pears: 10", evaluate( "Subject + \": \" + @Text(Price * Qty)", Item.TYPE_TEXT ) ) ;
		// A true comparison yields the number 1, so both 2.5 < 4 and the Subject test must hold
		// for "1.0".
		assertEquals( "1.0", evaluate( "Price < Qty & Subject = \"Pears\"", Item.TYPE_NUMBER ) ) ;
		// a list compares true when one of its values does
		assertEquals( "1.0", evaluate( "Tags = \"green\"", Item.TYPE_NUMBER ) ) ;
	}

	private static String evaluate( Formula formula ) throws NotesException
	{
		return( doc.evaluateFormula( formula ).toString( ) ) ;
	}

	@Test
	public void keepsAFormulaItem( ) throws NotesException
	{
		doc.setItem( "Total", Formula.newFormula( "Price * Qty" ) ) ;
		assertEquals( Item.TYPE_FORMULA, doc.getItemType( "Total" ) ) ;
		Formula total = doc.getItemAsFormula( "Total" ) ;
		assertEquals( "Price * Qty", total.decompile( false ) ) ;
		assertEquals( "10.0", evaluate( total ) ) ;
	}

	@Test
	public void aFormulaOutsideTheSubsetDoesNotCompile( )
	{
		try {
			// newFormula compiles at once, so an unknown @function fails here with
			// ERR_FORMULA_COMPILATION before any evaluation.
			Formula.newFormula( "@Unknown(Price)" ) ;
			fail( "compiled a formula outside the subset" ) ;
		} catch ( NotesException e ) {
			assertTrue( e.is( NotesException.ERR_FORMULA_COMPILATION ) ) ;
		}
	}
}
