package com.lanrovan.notes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native notes library, not the real one. stubs/libnotes/libnotes.c hands each
 * native method of NativeLibrary to the static method of the same name and signature here.
 * Servers, databases and their notes live in memory for the life of the process.
 */
final class NotesStandIn
{
	/**
	 * One database of a server.
	 */
	static final class Db
	{
		final String file ;
		String title = "" ;

		Db( String file )
		{
			this.file = file ;
		}
	}

	/**
	 * Databases by file name, for each server; "" is the local server.
	 */
	private static final Map<String, Map<String, Db>> servers = new LinkedHashMap<>( ) ;
	/**
	 * Open databases (Db) by handle.
	 */
	private static final Map<Integer, Object> handles = new HashMap<>( ) ;
	private static int lastHandle = 0 ;

	static
	{
		servers.put( "", new TreeMap<String, Db>( ) ) ;
	}

	private NotesStandIn( )
	{
	}

	private static int newHandle( Object target )
	{
		handles.put( ++lastHandle, target ) ;
		return( lastHandle ) ;
	}

	private static Map<String, Db> server( String server ) throws NotesException
	{
		Map<String, Db> dbs = servers.get( server == null ? "" : server ) ;
		if ( dbs == null )
			throw new NotesException( NotesException.ERR_SERVER_NOT_FOUND ) ;
		return( dbs ) ;
	}

	private static Db db( String server, String file ) throws NotesException
	{
		Db db = server( server ).get( file ) ;
		if ( db == null )
			throw new NotesException( NotesException.ERR_NOEXIST ) ;
		return( db ) ;
	}

	private static Db db( int dbhandle ) throws NotesException
	{
		Object db = handles.get( dbhandle ) ;
		if ( !( db instanceof Db ) )
			throw new NotesException( "invalid database handle " + dbhandle ) ;
		return( ( Db )db ) ;
	}

	static synchronized void jniInitThread( )
	{
	}

	static synchronized void jniTermThread( )
	{
	}

	static synchronized String jniGetMessage( int status )
	{
		if ( status == NotesException.ERR_NOEXIST ) return( "File does not exist" ) ;
		if ( status == NotesException.ERR_SERVER_NOT_FOUND ) return( "Server not found" ) ;
		if ( status == NotesException.ERR_NOT_FOUND ) return( "Entry not found" ) ;
		if ( status == NotesException.ERR_FORMULA_COMPILATION ) return( "Formula error" ) ;
		if ( status == NotesException.ERR_ITEM_NOT_FOUND ) return( "Item not found" ) ;
		if ( status == NotesException.ERR_NOTE_DELETED ) return( "Note has been deleted" ) ;
		if ( status == NotesException.ERR_INVALID_NOTE ) return( "Invalid note id" ) ;
		return( "Error " + status ) ;
	}

	static synchronized String[] jniGetServers( String protocol )
	{
		List<String> names = new ArrayList<>( servers.keySet( ) ) ;
		names.remove( "" ) ;
		return( names.toArray( new String[0] ) ) ;
	}

	static synchronized DatabaseInfo[] jniGetDatabases( String protocol, String server ) throws NotesException
	{
		List<DatabaseInfo> infos = new ArrayList<>( ) ;
		for ( Db db : server( server ).values( ) )
			infos.add( new DatabaseInfo( db.file, db.title ) ) ;
		return( infos.toArray( new DatabaseInfo[0] ) ) ;
	}

	static synchronized void jniCreateDatabase( String protocol, String server, String file ) throws NotesException
	{
		Map<String, Db> dbs = servers.computeIfAbsent( server == null ? "" : server, name -> new TreeMap<>( ) ) ;
		if ( dbs.containsKey( file ) )
			throw new NotesException( "database exists: " + file ) ;
		dbs.put( file, new Db( file ) ) ;
	}

	static synchronized int jniOpenDatabase( String protocol, String server, String file ) throws NotesException
	{
		return( newHandle( db( server, file ) ) ) ;
	}

	static synchronized int jniReopenDatabase( int dbhandle ) throws NotesException
	{
		return( newHandle( db( dbhandle ) ) ) ;
	}

	static synchronized void jniCloseDatabase( int dbhandle )
	{
		handles.remove( dbhandle ) ;
	}

	static synchronized void jniDeleteDatabase( String protocol, String server, String file ) throws NotesException
	{
		db( server, file ) ;
		server( server ).remove( file ) ;
	}

	static synchronized String jniGetDatabaseTitle( int dbhandle ) throws NotesException
	{
		return( db( dbhandle ).title ) ;
	}

	static synchronized void jniSetDatabaseTitle( int dbhandle, String title ) throws NotesException
	{
		db( dbhandle ).title = title ;
	}
}
