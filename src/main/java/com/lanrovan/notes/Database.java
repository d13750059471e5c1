/*
 * Wraps one native database handle and forwards each operation to a NativeLibrary jni call with
 * it. Static methods open, create and delete databases by server and path, choosing the protocol
 * with getProtocol, and list a server's databases. Instance methods pass _dbhandle to native code
 * and wrap each returned note handle in a new Document, which must be closed on its own. close
 * zeroes the handle, and each constructor call also records the new instance in CurrentDB.
 */
package com.lanrovan.notes;

import com.lanrovan.notes.item.Item;

public class Database extends NativeLibrary
{
	/**
	 * Notes Database Handle
	 */
	protected int _dbhandle = 0 ;
	
	/**
	 * Every Database constructor call sets this, so it always holds the most recently constructed
	 * instance, including those made by reopen and DatabaseDocument. encodeDocumentResourceName
	 * opens documents through it only before any Document.translateRichText.
	 */
	public static Database CurrentDB = null ;
	
	/**
	 * 内部的コンストラクタ
	 */
	protected Database( int dbhandle )
	{
		_dbhandle = dbhandle ;
		CurrentDB = this ;
	}
	
	protected void finalize( ) throws Throwable
	{
		// Runs close when the object is collected, so a database the caller forgot to close is
		// still released; an earlier explicit close makes this a no-op.
		close( ) ;
		super.finalize( ) ;
	}
	
	public Database reopen( ) throws NotesException
	{
		// The new instance holds its own handle, so both it and this one need closing, and
		// CurrentDB now points to the new one.
		int handle = jniReopenDatabase( _dbhandle ) ;
		return ( new Database( handle ) ) ;
	}
	 
	protected static String getProtocol( String server )
	{
		// Any non-empty server name selects TCPIP, while null or an empty string gives a null
		// protocol: getProtocol("") returns null and getProtocol("hub") returns "TCPIP".
		if( server != null && server.length( ) > 0 )
			return "TCPIP" ;
		return null ;
	}
	
	public static Database openDatabase( String server, String dbname ) throws NotesException
	{
		int handle = jniOpenDatabase( getProtocol( server ), server, dbname ) ;
		return( new Database( handle ) ) ;
	}

	public static void createDatabase( String server, String dbname ) throws NotesException
	{
		// Only creates the database; call openDatabase to get a handle to it.
		jniCreateDatabase( getProtocol( server ), server, dbname ) ;
	}
	
	public static void deleteDatabase( String server, String dbname ) throws NotesException
	{
		jniDeleteDatabase( getProtocol( server ), server, dbname ) ;
	}
	
	public void close( ) throws NotesException
	{
		// A zero handle marks a database never opened or already closed. close skips native code
		// then, so repeated calls and the call from finalize close at most once. The other
		// instance methods do not test it.
		if ( _dbhandle != 0 )
		{
			jniCloseDatabase( _dbhandle ) ;
			_dbhandle = 0 ;
		}
	}
	
	public Document createDocument( ) throws NotesException
	{
		int handle = jniCreateDocument( _dbhandle ) ;
		return( new Document( handle ) ) ;
	}
	
	public void deleteDocument( int note ) throws NotesException
	{
		jniDeleteDocument( _dbhandle, note, 0 ) ;
	}
	
	public Document createView( ) throws NotesException
	{
		int handle = jniCreateView( _dbhandle ) ;
		return( new Document( handle ) ) ;
	}
	
	public Document createForm( ) throws NotesException
	{
		int handle = jniCreateForm( _dbhandle ) ;
		return( new Document( handle ) ) ;
	}
	
	/**
	 * 文書を開く
	 * @param id - ドキュメントのノートID
	 * @return
	 * @throws NotesException
	 */
	public Document openDocument( int id ) throws NotesException
	{
		int handle = jniOpenDocument( _dbhandle, id ) ;
		return( new Document( handle ) ) ;
	}
	
	public Document openDocument( UNID id ) throws NotesException
	{
		// The UNID's file and note parts are passed separately, and a null id throws
		// NullPointerException before any native call.
		int handle = jniOpenDocumentByUNID( _dbhandle, id.file, id.note ) ;
		return( new Document( handle ) ) ;
	}
	
	/**
	 * データベースに含まれるすべてのビューを調べ、 そのノートIDの配列を返す
	 * @return
	 * @throws NotesException
	 */
	public final int[] getViews( ) throws NotesException
	{
		return( jniGetViews( _dbhandle ) ) ;
	}
	
	/**
	 * このデータベースに格納されているフォームを調べ、 そのノートIDの配列を返す
	 * @return
	 * @throws NotesException
	 */
	public final int[] getForms( ) throws NotesException
	{
		return( jniGetForms( _dbhandle ) ) ;
	}

	/**
	 * このデータベースに格納されているビューのノートIDを返す
	 * @param viewname
	 * @return
	 * @throws NotesException
	 */
	public final int getView( String viewname ) throws NotesException
	{
		return( jniGetView( _dbhandle, viewname ) ) ;
	}

	/**
	 * このデータベースに格納されているフォームのノートIDを返す
	 * @param formname
	 * @return
	 * @throws NotesException
	 */
	public final int getForm( String formname ) throws NotesException
	{
		return( jniGetForm( _dbhandle, formname ) ) ;
	}

	/**
	 * このデータベースに格納されている文書を調べ、 
	 * フィルタを使って抽出したドキュメントのノートIDの配列を返す
	 * @param fromview
	 * @param formula
	 * @param viewtitle
	 * @return
	 * @throws NotesException
	 */
	public final int[] getDocuments( int fromview, Formula formula, String viewtitle ) throws NotesException
	{
		byte[] f = null ;
		// A null formula sends null bytes, so the search is not filtered by formula; otherwise the
		// compiled bytes from Formula.get are sent.
		if ( formula != null )
			f = formula.get( ) ; 
		return( jniGetDocuments( _dbhandle, fromview, f, viewtitle ) ) ;
	}

	public final int[] getDocuments( String formula ) throws NotesException
	{
		// Compiles the text formula and searches with view 0 and no view title, the same view
		// value the no-argument getDocuments uses.
		return getDocuments( 0, Formula.newFormula( formula ), null ) ;
	}

	public final int[] getDocumentsByKey( int view, Item[] keys ) throws NotesException
	{
		try 
		{
			return( jniGetDocumentsByKey( _dbhandle, view, keys ) ) ;
		
		} catch ( NotesException ne ) 
		{
			// A failure whose message starts with "[STATUS:1028]" becomes an empty result, and
			// every other NotesException propagates.
			if ( ne.getMessage( ).startsWith( "[STATUS:1028]" ) )
				return new int[0] ;
			
			throw ne ;
		}
	}

	/**
	 * このデータベースに格納されている文書を調べ、 ノートIDの配列を返す
	 * @return
	 * @throws NotesException
	 */
	public final int[] getDocuments( ) throws NotesException
	{
		return( jniGetDocuments( _dbhandle, 0, null, null ) ) ;
	}
	
	/**
	 * 全文インデックス
	 * @param query
	 * @return
	 * @throws NotesException
	 */
	public final int[] searchText( String query ) throws NotesException
	{
		return( jniSearchText( _dbhandle, 0, query, 0 ) ) ;
	}

	public final String getTitle( ) throws NotesException
	{
		return( jniGetDatabaseTitle( _dbhandle ) ) ;
	}
	
	public final void setTitle( final String title ) throws NotesException
	{
		jniSetDatabaseTitle( _dbhandle, title ) ;
	}
	
	public byte[] readEmbeddedObject( String filefieldname, String richtextfieldname, String resourcename ) throws NotesException
	{
		return( jniReadResource( _dbhandle, filefieldname, richtextfieldname, resourcename ) ) ;
	}

	/**
	 * サーバーのデータベースの一覧を得る
	 * 
	 * @param server
	 * @return
	 * @throws NotesException
	 */
	public static DatabaseInfo[]  getDatabases( String server ) throws NotesException
	{
		// The protocol is fixed here, unlike getProtocol, so even a null or empty server is
		// queried with TCPIP.
		String protocol = "TCPIP" ;
		return( jniGetDatabases( protocol, server ) ) ;
	}	

}
