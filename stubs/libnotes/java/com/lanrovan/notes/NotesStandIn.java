/*
 * Every entry point is synchronized and shares one handle counter for databases and notes. A note
 * handle works on a copy of the note that is written back only by jniUpdateDocument. Formulas are
 * kept as their source text and evaluated by StandInFormula, rich text is kept as markup and
 * parsed with a regular expression, and embedded objects are read from the file paths the items
 * name.
 */
package com.lanrovan.notes;

import com.lanrovan.notes.item.Item;
import com.lanrovan.notes.item.LocalTime;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		/**
		 * Saved notes by note id, deleted ones kept with their mark.
		 */
		final TreeMap<Integer, Note> notes = new TreeMap<>( ) ;
		int lastNoteId = 0 ;

		Db( String file )
		{
			this.file = file ;
		}
	}

	/**
	 * One item: single values are kept as arrays of one. A number holds double[], a text String[],
	 * a time LocalTime[], a formula its byte[], a composite its markup String, a NOTEREF_LIST UNID[].
	 */
	static final class Field
	{
		final String name ;
		final int type ;
		final int flags ;
		final Object value ;

		Field( String name, int type, int flags, Object value )
		{
			this.name = name ;
			this.type = type ;
			this.flags = flags ;
			this.value = value ;
		}
	}

	/**
	 * A note: the saved one in Db.notes, or the working copy of an open handle.
	 */
	static final class Note
	{
		final int noteClass ;
		final UNID unid ;
		int id = 0 ;
		boolean deleted = false ;
		/**
		 * Items by lower-case name, in the order set.
		 */
		Map<String, Field> items = new LinkedHashMap<>( ) ;
		LocalTime created = now( ), modified = created, accessed = created ;

		Note( int noteClass, UNID unid )
		{
			this.noteClass = noteClass ;
			this.unid = unid ;
		}

		Note copy( )
		{
			Note note = new Note( noteClass, unid ) ;
			note.id = id ;
			note.deleted = deleted ;
			note.items = new LinkedHashMap<>( items ) ;
			note.created = created ;
			note.modified = modified ;
			note.accessed = accessed ;
			return( note ) ;
		}
	}

	/**
	 * An open note handle: the database handle it was opened through and its working copy.
	 */
	static final class Open
	{
		final int dbhandle ;
		final Db db ;
		final Note note ;

		Open( int dbhandle, Db db, Note note )
		{
			this.dbhandle = dbhandle ;
			this.db = db ;
			this.note = note ;
		}
	}

	/**
	 * Databases by file name, for each server; "" is the local server.
	 */
	private static final Map<String, Map<String, Db>> servers = new LinkedHashMap<>( ) ;
	/**
	 * Open databases (Db) and notes (Open) by handle.
	 */
	private static final Map<Integer, Object> handles = new HashMap<>( ) ;
	private static int lastHandle = 0 ;
	private static final Random random = new Random( ) ;
	/**
	 * Rich-text markup: a comment, a closing tag, an opening tag or text.
	 */
	private static final Pattern MARKUP = Pattern.compile( "<!--(.*?)-->|</\\s*([^\\s>]+)[^>]*>|<([^>]*)>|([^<]+)", Pattern.DOTALL ) ;
	private static final List<String> BLOCKS = Arrays.asList( "div", "p", "ul", "ol", "li", "table", "tr", "td", "h1", "h2", "h3", "h4", "h5", "h6", "hr", "br" ) ;
	private static final List<String> EMPTY = Arrays.asList( "br", "hr", "img" ) ;
	private static final TreeNode[] NONE = new TreeNode[0] ;
	private static final Pattern DATE = Pattern.compile( "(\\d{4})/(\\d{2})/(\\d{2})(?: (\\d{2}):(\\d{2}):(\\d{2}))?" ) ;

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

	private static LocalTime now( )
	{
		return( new LocalTime( new Date( ) ) ) ;
	}

	private static Date date( LocalTime t )
	{
		return( NativeLibrary.newDate( t.dateY, t.dateM, t.dateD, t.timeH, t.timeM, t.timeS, t.timeMS ) ) ;
	}

	private static Open open( int notehandle ) throws NotesException
	{
		Object open = handles.get( notehandle ) ;
		if ( !( open instanceof Open ) )
			throw new NotesException( "invalid note handle " + notehandle ) ;
		return( ( Open )open ) ;
	}

	private static Note note( Db db, int id ) throws NotesException
	{
		Note note = db.notes.get( id ) ;
		if ( note == null )
			throw new NotesException( NotesException.ERR_INVALID_NOTE ) ;
		return( note ) ;
	}

	/**
	 * Opens a working copy of a saved note, which sets its accessed date.
	 */
	private static int openNote( int dbhandle, Note note ) throws NotesException
	{
		if ( note.deleted )
			throw new NotesException( NotesException.ERR_NOTE_DELETED ) ;
		note.accessed = now( ) ;
		return( newHandle( new Open( dbhandle, db( dbhandle ), note.copy( ) ) ) ) ;
	}

	private static int createNote( int dbhandle, int noteClass ) throws NotesException
	{
		Note note = new Note( noteClass, new UNID( random.nextLong( ), random.nextLong( ) ) ) ;
		return( newHandle( new Open( dbhandle, db( dbhandle ), note ) ) ) ;
	}

	static synchronized int jniCreateDocument( int dbhandle ) throws NotesException
	{
		return( createNote( dbhandle, Document.NOTE_CLASS_DOCUMENT ) ) ;
	}

	static synchronized int jniOpenDocument( int dbhandle, int id ) throws NotesException
	{
		return( openNote( dbhandle, note( db( dbhandle ), id ) ) ) ;
	}

	private static Note note( Db db, UNID unid ) throws NotesException
	{
		for ( Note saved : db.notes.values( ) )
			if ( saved.unid.equals( unid ) )
				return( saved ) ;
		throw new NotesException( NotesException.ERR_NOT_FOUND ) ;
	}

	static synchronized int jniOpenDocumentByUNID( int dbhandle, long file, long note ) throws NotesException
	{
		return( openNote( dbhandle, note( db( dbhandle ), new UNID( file, note ) ) ) ) ;
	}

	static synchronized void jniUpdateDocument( int notehandle, int flags ) throws NotesException
	{
		Open open = open( notehandle ) ;
		if ( open.note.id == 0 )
			open.note.id = ++open.db.lastNoteId ;
		open.note.modified = now( ) ;
		open.db.notes.put( open.note.id, open.note.copy( ) ) ;
	}

	static synchronized void jniCloseDocument( int notehandle )
	{
		handles.remove( notehandle ) ;
	}

	static synchronized void jniDeleteDocument( int dbhandle, int id, int flags ) throws NotesException
	{
		note( db( dbhandle ), id ).deleted = true ;
	}

	static synchronized UNID jniGetUniversalNoteID( int notehandle ) throws NotesException
	{
		return( open( notehandle ).note.unid ) ;
	}

	static synchronized int jniGetNoteID( int notehandle ) throws NotesException
	{
		return( open( notehandle ).note.id ) ;
	}

	static synchronized int jniGetNoteClass( int notehandle ) throws NotesException
	{
		return( open( notehandle ).note.noteClass ) ;
	}

	static synchronized Date jniGetModifiedDate( int notehandle ) throws NotesException
	{
		return( date( open( notehandle ).note.modified ) ) ;
	}

	static synchronized Date jniGetAccessedDate( int notehandle ) throws NotesException
	{
		return( date( open( notehandle ).note.accessed ) ) ;
	}

	/**
	 * The item of that name, or null where the note lacks it.
	 */
	private static Field field( int notehandle, String name ) throws NotesException
	{
		return( open( notehandle ).note.items.get( name.toLowerCase( ) ) ) ;
	}

	private static Field existing( int notehandle, String name ) throws NotesException
	{
		Field field = field( notehandle, name ) ;
		if ( field == null )
			throw new NotesException( NotesException.ERR_ITEM_NOT_FOUND ) ;
		return( field ) ;
	}

	/**
	 * Sets an item; a text or text list under $REF is kept as the NOTEREF_LIST of its UNIDs.
	 */
	private static void put( int notehandle, String name, int type, Object value ) throws NotesException
	{
		put( open( notehandle ).note, name, type, value ) ;
	}

	private static void put( Note note, String name, int type, Object value )
	{
		if ( name.equalsIgnoreCase( "$REF" ) && value instanceof String[] )
		{
			String[] texts = ( String[] )value ;
			UNID[] unids = new UNID[texts.length] ;
			for ( int i = 0 ; i < texts.length ; i++ )
				unids[i] = UNID.parse( texts[i] ) ;
			type = Item.TYPE_NOTEREF_LIST ;
			value = unids ;
		}
		int flags = ( type == Item.TYPE_COMPOSITE ? 0 : Document.ITEM_SUMMARY ) ;
		note.items.put( name.toLowerCase( ), new Field( name, type, flags, value ) ) ;
	}

	/**
	 * The item as NativeLibrary's factories build it.
	 */
	private static Item item( Field field )
	{
		Object value = field.value ;
		switch ( field.type )
		{
			case Item.TYPE_NUMBER :
				return( ( Item )NativeLibrary.newItemNumber( field.type, ( ( double[] )value )[0] ) ) ;
			case Item.TYPE_NUMBER_RANGE :
				return( ( Item )NativeLibrary.newItemNumber( field.type, ( ( double[] )value ).clone( ) ) ) ;
			case Item.TYPE_TEXT :
				return( ( Item )NativeLibrary.newItemString( field.type, ( ( String[] )value )[0] ) ) ;
			case Item.TYPE_TEXT_LIST :
				return( ( Item )NativeLibrary.newItemString( field.type, ( ( String[] )value ).clone( ) ) ) ;
			case Item.TYPE_TIME :
				return( ( Item )NativeLibrary.newItemDate( field.type, date( ( ( LocalTime[] )value )[0] ) ) ) ;
			case Item.TYPE_TIME_RANGE :
				LocalTime[] times = ( LocalTime[] )value ;
				Date[] dates = new Date[times.length] ;
				for ( int i = 0 ; i < times.length ; i++ )
					dates[i] = date( times[i] ) ;
				return( ( Item )NativeLibrary.newItemDate( field.type, dates ) ) ;
			case Item.TYPE_FORMULA :
				return( ( Item )NativeLibrary.newItemFormula( field.type, ( byte[] )value ) ) ;
			case Item.TYPE_NOTEREF_LIST :
				return( ( Item )NativeLibrary.newItemUNID( field.type, ( ( UNID[] )value ).clone( ) ) ) ;
			default :
				return( ( Item )NativeLibrary.newItemUnknown( field.type, String.valueOf( value ).length( ) ) ) ;
		}
	}

	/**
	 * The item's text: a formula's source, a composite's markup, else its values as Item joins them.
	 */
	static String text( Field field )
	{
		if ( field.type == Item.TYPE_FORMULA )
			return( jniDecompileFormula( ( byte[] )field.value, false ) ) ;
		if ( field.type == Item.TYPE_COMPOSITE )
			return( ( String )field.value ) ;
		return( item( field ).toString( ) ) ;
	}

	static synchronized ItemInfo[] jniGetItemList( int notehandle ) throws NotesException
	{
		List<ItemInfo> infos = new ArrayList<>( ) ;
		for ( Field field : open( notehandle ).note.items.values( ) )
			infos.add( new ItemInfo( field.name, field.type ) ) ;
		return( infos.toArray( new ItemInfo[0] ) ) ;
	}

	static synchronized int jniGetItemFlags( int notehandle, String name ) throws NotesException
	{
		return( existing( notehandle, name ).flags ) ;
	}

	static synchronized int jniGetItemType( int notehandle, String name ) throws NotesException
	{
		return( existing( notehandle, name ).type ) ;
	}

	static synchronized byte[] jniGetBinaryItem( int notehandle, String name ) throws NotesException
	{
		Field field = existing( notehandle, name ) ;
		if ( field.type == Item.TYPE_FORMULA )
			return( ( ( byte[] )field.value ).clone( ) ) ;
		return( text( field ).getBytes( StandardCharsets.UTF_8 ) ) ;
	}

	static synchronized Item jniGetItem( int notehandle, String name ) throws NotesException
	{
		Field field = field( notehandle, name ) ;
		return( field == null ? null : item( field ) ) ;
	}

	static synchronized void jniSetItemNUMBER( int notehandle, String name, double value ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_NUMBER, new double[] { value } ) ;
	}

	static synchronized void jniSetItemNUMBERRANGE( int notehandle, String name, double[] values ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_NUMBER_RANGE, values.clone( ) ) ;
	}

	static synchronized void jniSetItemTEXT( int notehandle, String name, String value ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_TEXT, new String[] { value } ) ;
	}

	static synchronized void jniSetItemTEXTLIST( int notehandle, String name, String[] values ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_TEXT_LIST, values.clone( ) ) ;
	}

	static synchronized void jniSetItemTIME( int notehandle, String name, LocalTime value ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_TIME, new LocalTime[] { value } ) ;
	}

	static synchronized void jniSetItemTIMERANGE( int notehandle, String name, LocalTime[] values ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_TIME_RANGE, values.clone( ) ) ;
	}

	static synchronized String jniConvertDateTimeToString( LocalTime t )
	{
		return( String.format( "%04d/%02d/%02d %02d:%02d:%02d", t.dateY, t.dateM, t.dateD, t.timeH, t.timeM, t.timeS ) ) ;
	}

	static synchronized LocalTime jniConvertStringToDateTime( String text ) throws NotesException
	{
		Matcher m = DATE.matcher( text ) ;
		if ( !m.matches( ) )
			throw new NotesException( "not a date: " + text ) ;
		int[] f = new int[6] ;
		for ( int i = 0 ; i < 6 ; i++ )
			f[i] = ( m.group( i + 1 ) == null ? 0 : Integer.parseInt( m.group( i + 1 ) ) ) ;
		return( NativeLibrary.newLocalTime( f[0], f[1], f[2], f[3], f[4], f[5], 0 ) ) ;
	}

	static synchronized byte[] jniCompileFormula( String text ) throws NotesException
	{
		StandInFormula.parse( text ) ;
		return( text.getBytes( StandardCharsets.UTF_8 ) ) ;
	}

	static synchronized String jniDecompileFormula( byte[] formula, boolean selection )
	{
		return( new String( formula, StandardCharsets.UTF_8 ) ) ;
	}

	private static Object[] evaluate( Note note, byte[] formula ) throws NotesException
	{
		return( StandInFormula.evaluate( note.items, jniDecompileFormula( formula, false ) ) ) ;
	}

	static synchronized Item jniEvaluateFormula( int notehandle, byte[] formula ) throws NotesException
	{
		return( item( StandInFormula.field( "", evaluate( open( notehandle ).note, formula ) ) ) ) ;
	}

	static synchronized void jniSetItemFORMULA( int notehandle, String name, byte[] formula ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_FORMULA, formula ) ;
	}

	static synchronized int jniCreateView( int dbhandle ) throws NotesException
	{
		return( createNote( dbhandle, Document.NOTE_CLASS_VIEW ) ) ;
	}

	static synchronized int jniCreateForm( int dbhandle ) throws NotesException
	{
		return( createNote( dbhandle, Document.NOTE_CLASS_FORM ) ) ;
	}

	static synchronized int jniGetDatabaseHandle( int notehandle ) throws NotesException
	{
		return( open( notehandle ).dbhandle ) ;
	}

	/**
	 * The texts of a text or text list item; none where the note lacks it.
	 */
	private static String[] texts( Note note, String name )
	{
		Field field = note.items.get( name.toLowerCase( ) ) ;
		return( field != null && field.value instanceof String[] ? ( String[] )field.value : new String[0] ) ;
	}

	/**
	 * The saved, undeleted notes of a class, by note id ascending.
	 */
	private static List<Note> saved( Db db, int noteClass )
	{
		List<Note> notes = new ArrayList<>( ) ;
		for ( Note note : db.notes.values( ) )
			if ( !note.deleted && note.noteClass == noteClass )
				notes.add( note ) ;
		return( notes ) ;
	}

	private static int[] ids( List<Note> notes )
	{
		int[] ids = new int[notes.size( )] ;
		for ( int i = 0 ; i < ids.length ; i++ )
			ids[i] = notes.get( i ).id ;
		return( ids ) ;
	}

	/**
	 * The form or view that its $TITLE names.
	 */
	private static Note named( Db db, int noteClass, String name ) throws NotesException
	{
		for ( Note note : saved( db, noteClass ) )
		{
			String[] title = texts( note, "$TITLE" ) ;
			if ( title.length > 0 && title[0].equals( name ) )
				return( note ) ;
		}
		throw new NotesException( NotesException.ERR_NOT_FOUND ) ;
	}

	/**
	 * The documents that a view's $Formula selects, or all without a view or formula.
	 */
	private static List<Note> documents( Db db, Note view ) throws NotesException
	{
		Field formula = ( view == null ? null : view.items.get( "$formula" ) ) ;
		List<Note> documents = new ArrayList<>( ) ;
		for ( Note note : saved( db, Document.NOTE_CLASS_DOCUMENT ) )
			if ( formula == null || StandInFormula.truth( evaluate( note, ( byte[] )formula.value ) ) )
				documents.add( note ) ;
		return( documents ) ;
	}

	static synchronized int[] jniGetViews( int dbhandle ) throws NotesException
	{
		return( ids( saved( db( dbhandle ), Document.NOTE_CLASS_VIEW ) ) ) ;
	}

	static synchronized int[] jniGetForms( int dbhandle ) throws NotesException
	{
		return( ids( saved( db( dbhandle ), Document.NOTE_CLASS_FORM ) ) ) ;
	}

	static synchronized int jniGetView( int dbhandle, String name ) throws NotesException
	{
		return( named( db( dbhandle ), Document.NOTE_CLASS_VIEW, name ).id ) ;
	}

	static synchronized int jniGetForm( int dbhandle, String name ) throws NotesException
	{
		return( named( db( dbhandle ), Document.NOTE_CLASS_FORM, name ).id ) ;
	}

	static synchronized int[] jniGetDocuments( int dbhandle, int fromview, byte[] formula, String viewtitle ) throws NotesException
	{
		Db db = db( dbhandle ) ;
		Note view = null ;
		if ( fromview != 0 )
			view = note( db, fromview ) ;
		else if ( viewtitle != null )
			view = named( db, Document.NOTE_CLASS_VIEW, viewtitle ) ;
		List<Note> selected = new ArrayList<>( ) ;
		for ( Note note : documents( db, view ) )
			if ( formula == null || StandInFormula.truth( evaluate( note, formula ) ) )
				selected.add( note ) ;
		return( ids( selected ) ) ;
	}

	static synchronized void jniGetViewFormat( int viewhandle, ViewFormat format ) throws NotesException
	{
		Note view = open( viewhandle ).note ;
		String[] columns = texts( view, "$Columns" ) ;
		String[] titles = texts( view, "$ColumnTitles" ) ;
		for ( int i = 0 ; i < columns.length ; i++ )
		{
			String name = ( columns[i].matches( "[\\p{L}_$][\\p{L}\\p{N}_$]*" ) ? columns[i] : "$" + i ) ;
			format.addColumn( name, i < titles.length ? titles[i] : "", columns[i].getBytes( StandardCharsets.UTF_8 ) ) ;
		}
	}

	/**
	 * Whether a column's values hold the key: texts ignoring case, numbers by value.
	 */
	private static boolean matches( Object[] values, Item key )
	{
		Object k = ( key.length( ) > 0 ? key.get( 0 ) : null ) ;
		for ( Object value : values )
			if ( k instanceof Double ? k.equals( value ) : value instanceof String && ( ( String )value ).equalsIgnoreCase( ( String )k ) )
				return( true ) ;
		return( false ) ;
	}

	static synchronized int[] jniGetDocumentsByKey( int dbhandle, int viewid, Item[] keys ) throws NotesException
	{
		Db db = db( dbhandle ) ;
		Note view = note( db, viewid ) ;
		String[] columns = texts( view, "$Columns" ) ;
		List<Note> found = new ArrayList<>( ) ;
		for ( Note note : documents( db, view ) )
		{
			boolean all = true ;
			for ( int i = 0 ; i < keys.length && all ; i++ )
				all = i < columns.length && matches( StandInFormula.evaluate( note.items, columns[i] ), keys[i] ) ;
			if ( all )
				found.add( note ) ;
		}
		if ( found.isEmpty( ) )
			throw new NotesException( NotesException.ERR_NOT_FOUND ) ;
		return( ids( found ) ) ;
	}

	static synchronized void jniNoteComputeWithForm( int notehandle, int formhandle ) throws NotesException
	{
		Open open = open( notehandle ) ;
		Note note = open.note ;
		Note form ;
		if ( formhandle != 0 )
			form = open( formhandle ).note ;
		else
		{
			String[] name = texts( note, "Form" ) ;
			form = named( open.db, Document.NOTE_CLASS_FORM, name.length > 0 ? name[0] : null ) ;
		}
		for ( Field field : form.items.values( ) )
			if ( field.type == Item.TYPE_FORMULA && !field.name.startsWith( "$" ) )
				note.items.put( field.name.toLowerCase( ), StandInFormula.field( field.name, evaluate( note, ( byte[] )field.value ) ) ) ;
		String[] lists = { "$Names", "$Readers", "$Authors" } ;
		int[] flags = { Document.ITEM_NAMES, Document.ITEM_READERS, Document.ITEM_READWRITERS } ;
		for ( int i = 0 ; i < lists.length ; i++ )
			for ( String name : texts( form, lists[i] ) )
			{
				Field field = note.items.get( name.toLowerCase( ) ) ;
				if ( field != null )
					note.items.put( name.toLowerCase( ), new Field( field.name, field.type, field.flags | flags[i], field.value ) ) ;
			}
	}

	/**
	 * The words of a document's text, text list and composite items, in lower case.
	 */
	private static Set<String> words( Note note )
	{
		Set<String> words = new HashSet<>( ) ;
		for ( Field field : note.items.values( ) )
			if ( field.type == Item.TYPE_TEXT || field.type == Item.TYPE_TEXT_LIST || field.type == Item.TYPE_COMPOSITE )
			{
				String text = ( field.type == Item.TYPE_COMPOSITE ? text( field ).replaceAll( "<[^>]*>", " " ) : String.join( " ", ( String[] )field.value ) ) ;
				words.addAll( Arrays.asList( text.toLowerCase( ).split( "[^\\p{L}\\p{N}]+" ) ) ) ;
			}
		return( words ) ;
	}

	static synchronized int[] jniSearchText( int dbhandle, int options, String query, int max ) throws NotesException
	{
		List<String> wanted = Arrays.asList( query.toLowerCase( ).trim( ).split( "\\s+" ) ) ;
		List<Note> found = new ArrayList<>( ) ;
		for ( Note note : saved( db( dbhandle ), Document.NOTE_CLASS_DOCUMENT ) )
			if ( ( max == 0 || found.size( ) < max ) && words( note ).containsAll( wanted ) )
				found.add( note ) ;
		return( ids( found ) ) ;
	}

	static synchronized void jniSetItemCOMPOSITE( int notehandle, String name, String markup ) throws NotesException
	{
		put( notehandle, name, Item.TYPE_COMPOSITE, markup ) ;
	}

	private static String unescape( String text )
	{
		return( text.replace( "&lt;", "<" ).replace( "&gt;", ">" ).replace( "&quot;", "\"" ).replace( "&amp;", "&" ) ) ;
	}

	private static Matcher attribute( String tag, String name )
	{
		Matcher m = Pattern.compile( "(\\b" + name + "\\s*=\\s*)\"([^\"]*)\"", Pattern.CASE_INSENSITIVE ).matcher( tag ) ;
		return( m.find( ) ? m : null ) ;
	}

	private static String attributeValue( String tag, String name )
	{
		Matcher m = attribute( tag, name ) ;
		return( m == null ? null : unescape( m.group( 2 ) ) ) ;
	}

	private static String withAttribute( String tag, String name, String value )
	{
		Matcher m = attribute( tag, name ) ;
		if ( m == null )
			return( tag ) ;
		value = value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ) ;
		return( tag.substring( 0, m.start( 2 ) ) + value + tag.substring( m.end( 2 ) ) ) ;
	}

	/**
	 * An opening tag's text without a closing '/', and its name in lower case.
	 */
	private static String[] tag( String text )
	{
		text = text.trim( ) ;
		if ( text.endsWith( "/" ) )
			text = text.substring( 0, text.length( ) - 1 ).trim( ) ;
		return( new String[] { text, text.split( "\\s+" )[0].toLowerCase( ) } ) ;
	}

	private static String markup( Note note, String name )
	{
		Field field = ( name == null ? null : note.items.get( name.toLowerCase( ) ) ) ;
		return( field != null && field.type == Item.TYPE_COMPOSITE ? ( String )field.value : "" ) ;
	}

	/**
	 * The src of each img tag of a rich-text item, in order.
	 */
	private static List<String> images( String markup )
	{
		List<String> images = new ArrayList<>( ) ;
		Matcher m = MARKUP.matcher( markup ) ;
		while ( m.find( ) )
			if ( m.group( 3 ) != null && tag( m.group( 3 ) )[1].equals( "img" ) )
				images.add( attributeValue( m.group( 3 ), "src" ) ) ;
		return( images ) ;
	}

	private static String contentType( String path )
	{
		String type = URLConnection.guessContentTypeFromName( path ) ;
		return( type == null ? "application/octet-stream" : type ) ;
	}

	/**
	 * An element being read: its tag text, name and the nodes inside it.
	 */
	static final class Element
	{
		final String text, name ;
		final List<TreeNode> children = new ArrayList<>( ) ;

		Element( String text, String name )
		{
			this.text = text ;
			this.name = name ;
		}
	}

	/**
	 * Ends the innermost open element: its closing tag goes last inside it, and it goes to its parent.
	 */
	private static void finish( Deque<Element> elements )
	{
		Element element = elements.pop( ) ;
		element.children.add( new TreeNode( TreeNode.T_TAG, false, BLOCKS.contains( element.name ), "/" + element.name, NONE ) ) ;
		elements.peek( ).children.add( new TreeNode( TreeNode.T_TAG, BLOCKS.contains( element.name ), false, element.text,
				element.children.toArray( NONE ) ) ) ;
	}

	static synchronized TreeNode jniTranslateRichText( int notehandle, String name, String contenttype, ResourceNameTranslator rnt ) throws NotesException
	{
		Note note = open( notehandle ).note ;
		Deque<Element> elements = new ArrayDeque<>( ) ;
		Element body = new Element( "body", "body" ) ;
		elements.push( body ) ;
		int images = 0 ;
		Matcher m = MARKUP.matcher( ( String )existing( notehandle, name ).value ) ;
		while ( m.find( ) )
		{
			if ( m.group( 1 ) != null )
				elements.peek( ).children.add( new TreeNode( TreeNode.T_COMMENT, false, false, m.group( 1 ), NONE ) ) ;
			else if ( m.group( 4 ) != null )
				elements.peek( ).children.add( new TreeNode( TreeNode.T_TEXT, false, false, unescape( m.group( 4 ) ), NONE ) ) ;
			else if ( m.group( 2 ) != null )
			{
				String closing = m.group( 2 ).toLowerCase( ) ;
				for ( Element element : elements )
					if ( element != body && element.name.equals( closing ) )
					{
						while ( elements.peek( ) != element )
							finish( elements ) ;
						finish( elements ) ;
						break ;
					}
			}
			else
			{
				String[] tag = tag( m.group( 3 ) ) ;
				String text = tag[0] ;
				if ( rnt != null && tag[1].equals( "img" ) )
				{
					String source = attributeValue( text, "src" ) ;
					text = withAttribute( text, "src", rnt.encodeObjectResourceName( note.unid + "-GRAPHIC-" + ++images, "",
							contentType( source == null ? "" : source ) ) ) ;
				}
				if ( rnt != null && tag[1].equals( "a" ) )
				{
					String href = attributeValue( text, "href" ) ;
					if ( href != null && href.matches( "\\p{XDigit}{32}" ) )
						text = withAttribute( text, "href", rnt.encodeDocumentResourceName( href.substring( 0, 16 ) + "-" + href.substring( 16 ) ) ) ;
				}
				if ( EMPTY.contains( tag[1] ) )
					elements.peek( ).children.add( new TreeNode( TreeNode.T_TAG, BLOCKS.contains( tag[1] ), BLOCKS.contains( tag[1] ), text, NONE ) ) ;
				else
					elements.push( new Element( text, tag[1] ) ) ;
			}
		}
		while ( elements.peek( ) != body )
			finish( elements ) ;
		body.children.add( new TreeNode( TreeNode.T_TAG, false, false, "/body", NONE ) ) ;
		return( new TreeNode( TreeNode.T_TAG, false, true, "body", body.children.toArray( NONE ) ) ) ;
	}

	/**
	 * A note's embedded files by object id: each attachment of the file field, then each graphic
	 * of the rich-text field.
	 */
	private static Map<String, String> objects( Note note, String filefield, String rtfield )
	{
		Map<String, String> objects = new LinkedHashMap<>( ) ;
		for ( String path : ( filefield == null ? new String[0] : texts( note, filefield ) ) )
			objects.put( note.unid + "-ATTACHMENT-" + new File( path ).getName( ), path ) ;
		List<String> images = images( markup( note, rtfield ) ) ;
		for ( int i = 0 ; i < images.size( ) ; i++ )
			objects.put( note.unid + "-GRAPHIC-" + ( i + 1 ), images.get( i ) ) ;
		return( objects ) ;
	}

	static synchronized Resource[] jniFindResources( int notehandle, String filefield, String rtfield, ResourceNameTranslator rnt ) throws NotesException
	{
		Note note = open( notehandle ).note ;
		List<Resource> resources = new ArrayList<>( ) ;
		for ( Map.Entry<String, String> object : objects( note, filefield, rtfield ).entrySet( ) )
		{
			File file = new File( object.getValue( ) ) ;
			boolean attachment = object.getKey( ).startsWith( note.unid + "-ATTACHMENT-" ) ;
			String original = ( attachment ? file.getName( ) : "" ) ;
			String type = contentType( file.getName( ) ) ;
			BasicFileAttributes attributes ;
			try {
				attributes = Files.readAttributes( file.toPath( ), BasicFileAttributes.class ) ;
			} catch ( IOException e ) {
				throw new NotesException( NotesException.ERR_NOT_FOUND ) ;
			}
			resources.add( new Resource( rnt == null ? object.getKey( ) : rnt.encodeObjectResourceName( object.getKey( ), original, type ),
					type, file.getName( ), attachment ? Resource.TYPE_ATTACHMENT : Resource.TYPE_GRAPHIC, ( int )attributes.size( ),
					date( new LocalTime( new Date( attributes.creationTime( ).toMillis( ) ) ) ),
					date( new LocalTime( new Date( attributes.lastModifiedTime( ).toMillis( ) ) ) ) ) ) ;
		}
		return( resources.toArray( new Resource[0] ) ) ;
	}

	static synchronized byte[] jniReadResource( int dbhandle, String filefield, String rtfield, String resourcename ) throws NotesException
	{
		try {
			Note note = note( db( dbhandle ), UNID.parse( resourcename ) ) ;
			String path = objects( note, filefield, rtfield ).get( resourcename ) ;
			if ( path != null && !note.deleted )
				return( Files.readAllBytes( new File( path ).toPath( ) ) ) ;
		} catch ( IOException | NumberFormatException e ) {
		}
		throw new NotesException( NotesException.ERR_NOT_FOUND ) ;
	}

	static synchronized DatabaseDocument jniOpenDatabaseDocument( String protocol, String server, String name ) throws NotesException
	{
		int slash = name.lastIndexOf( '/' ) ;
		int dbhandle = jniOpenDatabase( protocol, server, name.substring( 0, slash ) ) ;
		int notehandle = openNote( dbhandle, note( db( dbhandle ), UNID.parse( name.substring( slash + 1 ) ) ) ) ;
		return( new DatabaseDocument( dbhandle, notehandle ) ) ;
	}
}
