/*
 * Holds a Database and a Document opened together by one native call; close, called directly or
 * from finalize, closes the document before its database.
 */
package com.lanrovan.notes;

public class DatabaseDocument
{
	Database _database ;
	Document _document ;

	protected DatabaseDocument( int dbhandle, int dochandle )
	{
		// Building the Database here also makes it Database.CurrentDB.
		_database = new Database( dbhandle ) ;
		_document = new Document( dochandle ) ;
	}
	
	public static DatabaseDocument open( String server, String dbName ) throws NotesException
	{
		String protocol = Database.getProtocol( server ) ;
		
		return NativeLibrary.jniOpenDatabaseDocument( protocol, server, dbName ) ;
	}
	
	public void close( ) throws NotesException
	{
		_document.close( ) ;
		_database.close( ) ;
	}

	protected void finalize( ) throws Throwable
	{
		close( ) ;
		super.finalize( ) ;
	}

	public Database getDatabase( )
	{
		return( _database ) ;
	}
	
	public Document getDocument( )
	{
		return( _document ) ;
	}
	
}
