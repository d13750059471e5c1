/*
 * Exercises single documents in one shared local database that is opened once in @BeforeClass. It
 * writes one item of each kind, saves, and reopens by note id and by UNID. It then reads values
 * back as typed arrays and checks item order, type codes, copying of items and deletion. Other
 * tests cover a change that is closed without update, a missing item, UNID parsing and the
 * conversion of dates to text and back.
 */
package com.lanrovan.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrovan.notes.item.Item;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentTest
{
	/**
	 * Opened once for the class and never closed; each test closes the documents it opens.
	 */
	private static Database db ;

	@BeforeClass
	public static void open( ) throws NotesException
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
		Database.createDatabase( null, "documents.nsf" ) ;
		db = Database.openDatabase( null, "documents.nsf" ) ;
	}

	private static void assertStatus( int status, NotesException e )
	{
		// The exception's message is the assertion text, so a wrong status shows what was thrown
		// instead.
		assertTrue( e.getMessage( ), e.is( status ) ) ;
	}

	@Test
	public void writesReadsReopensAndDeletesADocument( ) throws Exception
	{
		Document parent = db.createDocument( ) ;
		parent.update( ) ;
		// The same due date is used alone and as the second element of a date list, so both forms
		// are compared against one value.
		Date due = NativeLibrary.parseDate( "2026/12/24 18:30:00" ) ;
		Date[] dates = { NativeLibrary.parseDate( "2026/01/02" ), due } ;

		Document doc = db.createDocument( ) ;
		// A document not yet saved has note id 0; update gives it a nonzero id, checked below.
		assertEquals( 0, doc.getNoteID( ) ) ;
		doc.setItem( "Count", 3.0 ) ;
		doc.setItem( "Sizes", new double[] { 1, 2.5 } ) ;
		doc.setItem( "Subject", "Hello" ) ;
		doc.setItem( "Tags", new String[] { "red", "blue" } ) ;
		doc.setItem( "Due", due ) ;
		doc.setItem( "Dates", dates ) ;
		// A UNID given as text under $REF is expected to read back as a NOTEREF_LIST of UNIDs,
		// checked below.
		doc.setItem( "$REF", parent.getUNID( ).toString( ) ) ;
		doc.update( ) ;
		int id = doc.getNoteID( ) ;
		assertTrue( id != 0 ) ;
		String unid = doc.getUNID( ).toString( ) ;
		doc.close( ) ;

		Document byId = db.openDocument( id ) ;
		assertEquals( unid, byId.getUNID( ).toString( ) ) ;
		byId.close( ) ;
		Document read = db.openDocument( UNID.parse( unid ) ) ;
		assertEquals( id, read.getNoteID( ) ) ;
		assertTrue( read.isDocument( ) ) ;
		// Item names are matched ignoring case: "count" finds the item set as "Count".
		assertEquals( 3.0, read.getItem( "count" ).getNumber( 0 ), 0 ) ;
		assertArrayEquals( new double[] { 1, 2.5 }, read.getItemAsNumberArray( "Sizes" ), 0 ) ;
		assertEquals( "Hello", read.getItem( "Subject" ).toString( ) ) ;
		assertArrayEquals( new String[] { "red", "blue" }, read.getItemAsTextArray( "Tags" ) ) ;
		// A single date reads back as an array of one element.
		assertArrayEquals( new Date[] { due }, read.getItemAsDateArray( "Due" ) ) ;
		assertArrayEquals( dates, read.getItemAsDateArray( "Dates" ) ) ;
		assertEquals( parent.getUNID( ), read.getItemAsUNIDArray( "$REF" )[0] ) ;
		assertEquals( Item.TYPE_NOTEREF_LIST, read.getItemType( "$REF" ) ) ;
		// A Date[] item is expected to carry the time-range type, not a list type.
		assertEquals( Item.TYPE_TIME_RANGE, read.getItemType( "Dates" ) ) ;
		// The binary form of a text item is expected to be its UTF-8 bytes.
		assertArrayEquals( "Hello".getBytes( StandardCharsets.UTF_8 ), read.getItemBinary( "Subject" ) ) ;
		String[] names = { "Count", "Sizes", "Subject", "Tags", "Due", "Dates", "$REF" } ;
		// Items are expected in the order they were set, each name paired with the type number at
		// the same index of this array.
		int[] types = { 768, 769, 1280, 1281, 1024, 1025, 4 } ;
		ItemInfo[] items = read.getItemList( ) ;
		assertEquals( names.length, items.length ) ;
		for ( int i = 0 ; i < names.length ; i++ )
		{
			assertEquals( names[i], items[i].name ) ;
			assertEquals( types[i], items[i].type ) ;
		}
		assertNotNull( read.getModifiedDate( ) ) ;
		assertNotNull( read.getAccessedDate( ) ) ;

		// An Item read from one item can be set under a new name and reads back with the same
		// values.
		read.setItem( "Colours", read.getItem( "Tags" ) ) ;
		read.setItem( "When", read.getItem( "Due" ) ) ;
		assertArrayEquals( new String[] { "red", "blue" }, read.getItemAsTextArray( "Colours" ) ) ;
		assertEquals( due, read.getItem( "When" ).getDate( 0 ) ) ;
		read.close( ) ;

		// Deletion is by note id; opening the id afterwards must fail with ERR_NOTE_DELETED, not
		// with a missing-note status.
		db.deleteDocument( id ) ;
		try {
			db.openDocument( id ) ;
			fail( "opened a deleted document" ) ;
		} catch ( NotesException e ) {
			assertStatus( NotesException.ERR_NOTE_DELETED, e ) ;
		}
	}

	@Test
	public void aChangeClosedWithoutUpdateIsGone( ) throws NotesException
	{
		Document doc = db.createDocument( ) ;
		doc.setItem( "Subject", "kept" ) ;
		doc.update( ) ;
		int id = doc.getNoteID( ) ;
		// This change follows the last update, so closing without another update must discard it
		// and leave "kept".
		doc.setItem( "Subject", "dropped" ) ;
		doc.close( ) ;
		Document again = db.openDocument( id ) ;
		assertEquals( "kept", again.getItem( "Subject" ).toString( ) ) ;
		again.close( ) ;
	}

	@Test
	public void aMissingItemIsNullOrNotFound( ) throws NotesException
	{
		Document doc = db.createDocument( ) ;
		// A missing item gives null from getItem, while getItemType throws ERR_ITEM_NOT_FOUND for
		// the same name.
		assertNull( doc.getItem( "Nothing" ) ) ;
		try {
			doc.getItemType( "Nothing" ) ;
			fail( "typed a missing item" ) ;
		} catch ( NotesException e ) {
			assertStatus( NotesException.ERR_ITEM_NOT_FOUND, e ) ;
		}
		doc.close( ) ;
	}

	@Test
	public void parsesOnlyLongEnoughHexUNIDs( )
	{
		// Sixteen hex digits are too short and give null; thirty-two characters with one that is
		// not hex throw NumberFormatException instead.
		assertNull( UNID.parse( "0123456789abcdef" ) ) ;
		try {
			UNID.parse( "0123456789abcdef0123456789abcdeX" ) ;
			fail( "parsed a UNID that is not hex" ) ;
		} catch ( NumberFormatException e ) {
		}
	}

	@Test
	public void convertsDatesToTextAndBack( ) throws NotesException
	{
		Date date = NativeLibrary.parseDate( "2025/07/04 09:05:30" ) ;
		// Dates turn into text as year/month/day and 24-hour time with seconds, and that text
		// parses back to an equal Date; free text throws NotesException.
		assertEquals( "2025/07/04 09:05:30", NativeLibrary.convertDateToString( date ) ) ;
		assertEquals( date, NativeLibrary.parseDate( NativeLibrary.convertDateToString( date ) ) ) ;
		try {
			NativeLibrary.parseDate( "next Tuesday" ) ;
			fail( "parsed text that is not a date" ) ;
		} catch ( NotesException e ) {
		}
	}
}
