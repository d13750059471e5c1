/*
 * Checks the database lifecycle against the library whose folder the notes.lib.dir system property
 * names: creating on the local and on a named server, listing each server's databases, titling,
 * reopening into a second handle, closing twice and deleting. It also checks that failed opens
 * carry the right status and message prefix. Each test uses its own file names, so the tests do
 * not depend on each other's databases.
 */
package com.lanrovan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest
{
	@BeforeClass
	public static void load( )
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
	}

	/**
	 * Each DatabaseInfo's toString is expected to be the file name, a tab, then the title, for
	 * example "list-hub.nsf\tHub mail", or "list-local.nsf\t" when the title is empty.
	 */
	private static List<String> databases( String server ) throws NotesException
	{
		List<String> list = new ArrayList<>( ) ;
		for ( DatabaseInfo info : Database.getDatabases( server ) )
			list.add( info.toString( ) ) ;
		return( list ) ;
	}

	@Test
	public void listsServersAndTheirDatabases( ) throws NotesException
	{
		Database.createDatabase( null, "list-local.nsf" ) ;
		// Creating a database on "Hub" is expected to be enough to make getServers list that
		// server.
		Database.createDatabase( "Hub", "list-hub.nsf" ) ;
		Database db = Database.openDatabase( "Hub", "list-hub.nsf" ) ;
		db.setTitle( "Hub mail" ) ;
		db.close( ) ;

		assertTrue( Arrays.asList( NativeLibrary.getServers( ) ).contains( "Hub" ) ) ;
		assertTrue( databases( "Hub" ).contains( "list-hub.nsf\tHub mail" ) ) ;
		assertTrue( databases( null ).contains( "list-local.nsf\t" ) ) ;
		// The local listing must not show the hub's database, so each server keeps its own set of
		// files.
		assertTrue( !databases( null ).contains( "list-hub.nsf\tHub mail" ) ) ;
	}

	@Test
	public void createsOpensReopensRetitlesClosesAndDeletes( ) throws NotesException
	{
		// An empty server name is expected to act as the local one, since the later delete and
		// open with null find this file.
		Database.createDatabase( "", "life.nsf" ) ;
		Database db = Database.openDatabase( "", "life.nsf" ) ;
		assertEquals( "", db.getTitle( ) ) ;
		db.setTitle( "Life" ) ;
		assertEquals( "Life", db.getTitle( ) ) ;

		// reopen gives a separate Database with its own handle and makes it CurrentDB; the title
		// set through the first handle is visible through the second.
		Database second = db.reopen( ) ;
		assertNotSame( db, second ) ;
		assertTrue( db._dbhandle != second._dbhandle ) ;
		assertSame( second, Database.CurrentDB ) ;
		assertEquals( "Life", second.getTitle( ) ) ;

		db.close( ) ;
		// A second close of the same Database is expected not to throw, and closing the first
		// handle leaves the reopened one usable.
		db.close( ) ;
		assertEquals( "Life", second.getTitle( ) ) ;
		second.close( ) ;

		Database.deleteDatabase( null, "life.nsf" ) ;
		assertTrue( !databases( null ).contains( "life.nsf\tLife" ) ) ;
		assertFails( NotesException.ERR_NOEXIST, null, "life.nsf" ) ;
	}

	private static void assertFails( int status, String server, String file )
	{
		try {
			Database.openDatabase( server, file ) ;
			fail( "opened " + file ) ;
		} catch ( NotesException e ) {
			assertTrue( e.is( status ) ) ;
			// The message must begin with "[STATUS:", the status number, "] ", and the message
			// itself is the assertion text when this fails.
			assertTrue( e.getMessage( ), e.getMessage( ).startsWith( "[STATUS:" + status + "] " ) ) ;
		}
	}

	@Test
	public void openingAMissingDatabaseOrServerFails( )
	{
		assertFails( NotesException.ERR_NOEXIST, null, "missing.nsf" ) ;
		assertFails( NotesException.ERR_SERVER_NOT_FOUND, "Nowhere", "missing.nsf" ) ;
	}
}
