/*
 * Sets up views.nsf once: two Memo documents and one Task, plus a "Memos" view that selects Form =
 * "Memo" with the columns Subject and Price * 2. The tests find note ids by listing all, by
 * selection formula, by view plus formula, by view title and by full-text search. They also read
 * the view's column format, find documents by column keys, and check a form that computes, flags
 * and titles a document.
 */
package com.lanrovan.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrovan.notes.item.Item;
import com.lanrovan.notes.item.ItemNumber;
import com.lanrovan.notes.item.ItemString;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewTest
{
	private static Database db ;
	/**
	 * Note ids in creation order; the expected arrays list them in that same order.
	 */
	private static int apple, pear, task, view ;

	/**
	 * Updating first gives the note its id, which is read before the handle is closed.
	 */
	private static int save( Document doc ) throws NotesException
	{
		doc.update( ) ;
		int id = doc.getNoteID( ) ;
		doc.close( ) ;
		return( id ) ;
	}

	private static int document( String form, String subject, double price ) throws NotesException
	{
		Document doc = db.createDocument( ) ;
		doc.setItem( "Form", form ) ;
		doc.setItem( "Subject", subject ) ;
		doc.setItem( "Price", price ) ;
		return( save( doc ) ) ;
	}

	@BeforeClass
	public static void open( ) throws NotesException
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
		Database.createDatabase( null, "views.nsf" ) ;
		db = Database.openDatabase( null, "views.nsf" ) ;
		apple = document( "Memo", "Red apple", 3 ) ;
		pear = document( "Memo", "Green pear", 4 ) ;
		task = document( "Task", "Pick the apple", 4 ) ;

		Document doc = db.createView( ) ;
		doc.setItem( "$TITLE", "Memos" ) ;
		doc.setItem( "$Formula", Formula.newFormula( "SELECT Form = \"Memo\"" ) ) ;
		doc.setItem( "$Columns", new String[] { "Subject", "Price * 2" } ) ;
		doc.setItem( "$ColumnTitles", new String[] { "Subject", "Double price" } ) ;
		view = save( doc ) ;
	}

	@Test
	public void findsDocumentsByFormulaViewAndFullText( ) throws NotesException
	{
		// Only documents are listed, not the view note, in ascending note id order.
		assertArrayEquals( new int[] { apple, pear, task }, db.getDocuments( ) ) ;
		assertArrayEquals( new int[] { pear, task }, db.getDocuments( "SELECT Price = 4" ) ) ;
		// The view keeps the two memos and the formula keeps prices above 3, so the apple at 3 and
		// the task outside the view both drop out.
		assertArrayEquals( new int[] { pear }, db.getDocuments( view, Formula.newFormula( "Price > 3" ), null ) ) ;
		// A view id of 0 means none is given, so the view is looked up by its title instead.
		assertArrayEquals( new int[] { apple, pear }, db.getDocuments( 0, null, "Memos" ) ) ;
		// The search ignores case and needs every word: "APPLE" finds both subjects with apple,
		// while "apple pick" finds only the task.
		assertArrayEquals( new int[] { apple, task }, db.searchText( "APPLE" ) ) ;
		assertArrayEquals( new int[] { task }, db.searchText( "apple pick" ) ) ;
	}

	@Test
	public void aViewHasItsColumnsAndFindsByKey( ) throws NotesException
	{
		assertArrayEquals( new int[] { view }, db.getViews( ) ) ;
		assertEquals( view, db.getView( "Memos" ) ) ;
		Document doc = db.openDocument( view ) ;
		assertTrue( doc.isView( ) ) ;
		assertFalse( doc.isDocument( ) ) ;
		ViewFormat format = doc.getViewFormat( ) ;
		doc.close( ) ;
		assertEquals( 2, format.getColumnCount( ) ) ;
		assertEquals( "Subject", format.getColumnName( 0 ) ) ;
		// A column whose formula is not a plain name is named "$" plus its index, so the second
		// column is "$1".
		assertEquals( "$1", format.getColumnName( 1 ) ) ;
		assertEquals( "Double price", format.getColumnTitle( 1 ) ) ;
		assertEquals( "Price * 2", format.getColumnFormula( 1 ).decompile( false ) ) ;

		Item green = new ItemString( "green PEAR", Item.TYPE_TEXT ) ;
		// Keys match columns in order, text ignoring case: "green PEAR" matches the pear's
		// Subject, and 8 matches its Price * 2 of 4 * 2, while 6 matches nothing and gives an
		// empty array.
		assertArrayEquals( new int[] { pear }, db.getDocumentsByKey( view, new Item[] { green } ) ) ;
		Item eight = new ItemNumber( 8, Item.TYPE_NUMBER ) ;
		assertArrayEquals( new int[] { pear }, db.getDocumentsByKey( view, new Item[] { green, eight } ) ) ;
		Item six = new ItemNumber( 6, Item.TYPE_NUMBER ) ;
		assertArrayEquals( new int[0], db.getDocumentsByKey( view, new Item[] { green, six } ) ) ;
		// the task has the subject but is not in the view
		Item task = new ItemString( "Pick the apple", Item.TYPE_TEXT ) ;
		assertArrayEquals( new int[0], db.getDocumentsByKey( view, new Item[] { task } ) ) ;
	}

	@Test
	public void aFormTitlesAndComputesItsDocuments( ) throws NotesException
	{
		Document form = db.createForm( ) ;
		form.setItem( "$TITLE", "Order" ) ;
		form.setItem( "$WINDOWTITLE", Formula.newFormula( "\"Order: \" + Subject" ) ) ;
		form.setItem( "Status", Formula.newFormula( "\"Open\"" ) ) ;
		form.setItem( "Total", Formula.newFormula( "Price * Qty" ) ) ;
		// These lists name the document items that computeWithForm marks as authors, readers and
		// names, checked below with isAuthors, isReaders and isNames.
		form.setItem( "$Authors", new String[] { "Owner" } ) ;
		form.setItem( "$Readers", new String[] { "Team" } ) ;
		form.setItem( "$Names", new String[] { "Copy" } ) ;
		assertTrue( form.isForm( ) ) ;
		int id = save( form ) ;
		// No other test creates a form, so this one is the only form listed.
		assertArrayEquals( new int[] { id }, db.getForms( ) ) ;
		assertEquals( id, db.getForm( "Order" ) ) ;

		Document doc = db.createDocument( ) ;
		doc.setItem( "Form", "Order" ) ;
		doc.setItem( "Subject", "Plums" ) ;
		doc.setItem( "Price", 2 ) ;
		doc.setItem( "Qty", 3 ) ;
		doc.setItem( "Owner", "Ann" ) ;
		doc.setItem( "Team", "Sales" ) ;
		doc.setItem( "Copy", "Bob" ) ;
		// The form is found through the document's Form item. Its formula items give Status "Open"
		// and Total 2 * 3 = 6.0, while $WINDOWTITLE is not copied, though getTitle still evaluates
		// it to "Order: Plums".
		doc.computeWithForm( ) ;
		assertEquals( "Open", doc.getItem( "Status" ).toString( ) ) ;
		assertEquals( 6.0, doc.getItem( "Total" ).getNumber( 0 ), 0 ) ;
		assertNull( doc.getItem( "$WINDOWTITLE" ) ) ;
		assertTrue( doc.isAuthors( "Owner" ) ) ;
		assertTrue( doc.isReaders( "Team" ) ) ;
		assertTrue( doc.isNames( "Copy" ) ) ;
		assertFalse( doc.isAuthors( "Team" ) ) ;
		assertFalse( doc.isNames( "Subject" ) ) ;
		assertEquals( "Order: Plums", doc.getTitle( ) ) ;
		doc.close( ) ;

		Document plain = db.createDocument( ) ;
		// A document with no Form item has no title, so getTitle gives null.
		assertNull( plain.getTitle( ) ) ;
		plain.close( ) ;
	}
}
