/*
 * Wraps one native note handle and forwards reads and writes of its items to NativeLibrary jni
 * calls. The getItemAs methods fetch an Item with getItem and convert it. The setItem overloads
 * pick a native setter by value type, and setItem(Item) dispatches from the item's type to those
 * overloads. Class and field tests mask the native class or flag value with the constants declared
 * here. getTitle chains the form name, the form's window title formula and an evaluation against
 * this note.
 */
package com.lanrovan.notes;

import com.lanrovan.notes.item.Item;
import com.lanrovan.notes.item.LocalTime;

import java.util.Date;

public class Document extends NativeLibrary
{	
	/**
	 * Bit flags tested with & against getNoteClass; NOTE_CLASS_DATA is the same bit as
	 * NOTE_CLASS_DOCUMENT.
	 */
	public static int NOTE_CLASS_DOCUMENT	 = 1 ;
	public static int NOTE_CLASS_DATA		 = NOTE_CLASS_DOCUMENT ;
	public static int NOTE_CLASS_INFO		 = 2 ;
	public static int	NOTE_CLASS_FORM		   = 4 ;
	public static int	NOTE_CLASS_VIEW		   = 8 ;
	public static int	NOTE_CLASS_ICON		  = 16 ;
	public static int	NOTE_CLASS_DESIGN		  = 32 ;
	public static int	NOTE_CLASS_ACL			  = 64 ;
	public static int	NOTE_CLASS_HELP_INDEX	= 128 ;
	public static int	NOTE_CLASS_HELP		 = 256 ;
	public static int	NOTE_CLASS_FILTER		 = 512 ;
	public static int	NOTE_CLASS_FIELD		= 1024 ;
	public static int	NOTE_CLASS_REPLFORMULA = 2048 ;
	public static int	NOTE_CLASS_PRIVATE	  = 4096 ;
	
	/**
	 * notehandle
	 */
	private int _notehandle ;
	
	/**
	 * Leaves the note handle at 0, the same value close stores after releasing a note.
	 */
	public Document( )
	{
		
	}
	
	public Document( int notehandle )
	{
		_notehandle = notehandle ;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// close runs here as well, and unlike Database.close it calls native code even when the
		// handle is already 0.
		close( ) ;
		super.finalize( ) ;
	}
	
	public int getHandle( )
	{
		return( _notehandle ) ;
	}
	
	/**
	 * close an open document
	 * @throws NotesException
	 */
	public void close( ) throws NotesException
	{
		jniCloseDocument( _notehandle ) ;
		_notehandle = 0 ;
	}
	
	public void update( ) throws NotesException
	{
		jniUpdateDocument( _notehandle, 0 ) ;
	}

	public UNID getUNID( ) throws NotesException
	{
		return( jniGetUniversalNoteID( _notehandle ) ) ;
	}
	
	public int getNoteID( ) throws NotesException
	{
		return( jniGetNoteID( _notehandle ) ) ;
	}
	
	public int getNoteClass( ) throws NotesException
	{
		return( jniGetNoteClass( _notehandle ) ) ;
	}
	
	public boolean isDocument( ) throws NotesException
	{
		// Each class test checks one bit, so a note can pass several: class 5 (1 | 4) makes
		// isDocument and isForm true and isView false.
		if ( ( getNoteClass( ) & NOTE_CLASS_DOCUMENT ) != 0 ) {
			return( true ) ;
		}
		return( false ) ;
	}

	public boolean isView( ) throws NotesException
	{
		if ( ( getNoteClass( ) & NOTE_CLASS_VIEW ) != 0 ) {
			return( true ) ;
		}
		return( false ) ;
	}

	public boolean isForm( ) throws NotesException
	{
		if ( ( getNoteClass( ) & NOTE_CLASS_FORM ) != 0 ) {
			return( true ) ;
		}
		return( false ) ;
	}

	public void computeWithForm( final Document form ) throws NotesException
	{
		// The form's handle comes from NOTEHANDLE; the no-argument overload passes null for the
		// form.
		jniNoteComputeWithForm( _notehandle, NOTEHANDLE( form ) ) ;
	}
	
	public void computeWithForm( ) throws NotesException
	{
		computeWithForm( null ) ;
	}

	public Resource[] findResources( String filefieldname, String richtextfieldname, ResourceNameTranslator rnt ) throws NotesException
	{
		// The translator, null in the two-argument overload, is handed to native code together
		// with both field names.
		return( jniFindResources( _notehandle, filefieldname, richtextfieldname, rnt ) ) ;	
	}

	public Resource[] findResources( String filefieldname, String richtextfieldname ) throws NotesException
	{
		return( jniFindResources( _notehandle, filefieldname, richtextfieldname, null ) ) ;	
	}

	public int getItemType( final String fieldname ) throws NotesException
	{
		return( jniGetItemType( _notehandle, fieldname ) ) ;
	}
	
	public ItemInfo[] getItemList( ) throws NotesException
	{
		ItemInfo[] items = jniGetItemList( _notehandle ) ;
		// A null list from native code becomes an empty array, so callers can loop without a null
		// check.
		if ( items == null ){
			items = new ItemInfo[0] ;
		}
		return( items ) ;
	}

	public Item getItem( final String fieldname ) throws NotesException
	{
		return( jniGetItem( _notehandle, fieldname ) ) ;
	}

	public boolean isNames( String fieldname ) throws NotesException 
	{
		// Each name test masks getItemFlags: flags 0x0420 make isAuthors and isReaders true and
		// isNames false.
		if( ( getItemFlags( fieldname ) & ITEM_NAMES ) != 0 ){
			return true ;
		}
		return false ;
	}

	public boolean isReaders( String fieldname ) throws NotesException 
	{
		if( ( getItemFlags( fieldname ) & ITEM_READERS ) != 0 ){
			return true ;
		}
		return false ;
	}
	
	public boolean isAuthors( String fieldname ) throws NotesException 
	{
		if( ( getItemFlags( fieldname ) & ITEM_READWRITERS ) != 0 ){
			return true ;
		}
		return false ;
	}
	
	public byte[] getItemBinary( final String fieldname ) throws NotesException
	{
		return( jniGetBinaryItem( _notehandle, fieldname ) ) ;
	}

	public Formula getItemAsFormula( final String fieldname ) throws NotesException
	{
		Item item = getItem( fieldname ) ;
		// Only the first formula of the item is returned; a null Item throws NullPointerException
		// here, which getTitle turns into a null title.
		return( item.getFormula( 0 ) ) ;
	}
	
	public Date[] getItemAsDateArray( final String fieldname ) throws NotesException
	{
		Item item = getItem( fieldname ) ;
		return( item.getDateArray( ) ) ;
	}

	public double[] getItemAsNumberArray( final String fieldname ) throws NotesException
	{
		Item item = getItem( fieldname ) ;
		return( item.getNumberArray( ) ) ;
	}	

	public String[] getItemAsTextArray( final String fieldname ) throws NotesException
	{
		Item item = getItem( fieldname ) ;
		return( item.getStringArray( ) ) ;
	}
	
	public UNID[] getItemAsUNIDArray( final String fieldname ) throws NotesException
	{
		Item item = getItem( fieldname ) ;
		return( item.getUNIDArray( ) ) ;
	}
	
	public Date getModifiedDate( )
	{
		return( jniGetModifiedDate( _notehandle ) ) ;
	}

	public Date getAccessedDate( )
	{
		return( jniGetAccessedDate( _notehandle ) ) ;
	}

	public TreeNode translateRichText( String fieldname, String contenttype, ResourceNameTranslator rnt ) throws NotesException 
	{
		// Links are encoded with documents of this note's own database.
		if ( rnt instanceof DefaultResouceNameTranslator )
			( ( DefaultResouceNameTranslator )rnt )._dbhandle = jniGetDatabaseHandle( _notehandle ) ;
		// The handle stays set on the translator after this call, so later
		// encodeDocumentResourceName calls keep using this note's database.
		return( jniTranslateRichText( _notehandle, fieldname, contenttype, rnt ) ) ;
	}

	public TreeNode translateRichText( String fieldname, String contenttype ) throws NotesException 
	{
		return( jniTranslateRichText( _notehandle, fieldname, contenttype, null ) ) ;
	}
	
	public void setItem( final String fieldname, final double value ) throws NotesException 
	{
		jniSetItemNUMBER( _notehandle, fieldname, value )  ;
	}
	
	public void setItem( final String fieldname, final double[] value ) throws NotesException 
	{
		jniSetItemNUMBERRANGE( _notehandle, fieldname, value ) ;
	}

	public void setItem(  final String fieldname, final String value ) throws NotesException 
	{
		jniSetItemTEXT( _notehandle, fieldname, value ) ;
	}

	public void setItem(  final String fieldname, final String[] value ) throws NotesException 
	{
		jniSetItemTEXTLIST( _notehandle, fieldname, value ) ;
	}

	public void setItemRichText(  final String fieldname, final String value ) throws NotesException 
	{
		jniSetItemCOMPOSITE( _notehandle, fieldname, value ) ;
	}

	public void setItem( final String fieldname, final Date value ) throws NotesException 
	{
		// The Date is converted to a LocalTime before the native call; the Date[] overload
		// converts each element in order.
		LocalTime lt = new LocalTime( value ) ;
		jniSetItemTIME( _notehandle, fieldname, lt ) ;
	}

	public void setItem( final String fieldname, final Date[] value ) throws NotesException 
	{
		LocalTime[] lt = new LocalTime[value.length] ;
		for ( int i = 0 ; i < value.length ; i++ ) {
			lt[i] = new LocalTime( value[i] ) ;
		}
		jniSetItemTIMERANGE( _notehandle, fieldname, lt ) ;
	}
	
	public void setItem( final String fieldname, final Formula value ) throws NotesException 
	{
		// A null Formula is sent as null bytes rather than rejected.
		byte[] b = ( value == null ) ? null : value.get( ) ;
		jniSetItemFORMULA( _notehandle, fieldname, b ) ;
	}

	public void setItem( final String fieldname, final Item value ) throws Exception 
	{
		// Single types copy only value 0 (text goes through toString). Any other type throws.
		switch ( value.type( ) )
		{
			// The method is declared to throw plain Exception because the default branch throws a
			// generic Exception, not a NotesException.
			case Item.TYPE_NUMBER :
				setItem( fieldname, value.getNumber( 0 ) ) ;
				break ;
			case Item.TYPE_NUMBER_RANGE :
				setItem( fieldname, value.getNumberArray( ) ) ;
				break ;
			case Item.TYPE_TEXT :
				setItem( fieldname, value.toString( ) ) ;
				break ;
			case Item.TYPE_TEXT_LIST :
				setItem( fieldname, value.getStringArray( ) ) ;
				break ;
			case Item.TYPE_TIME :
				setItem( fieldname, value.getDate( 0 ) ) ;
				break ;
			case Item.TYPE_TIME_RANGE :
				setItem( fieldname, value.getDateArray( ) ) ;
				break ;
			case Item.TYPE_FORMULA :
				setItem( fieldname, value.getFormula( 0 ) ) ;
				break ;
			
			default :
				throw new Exception( "Invalid item type." ) ;
		}
	}

	public Item evaluateFormula( final Formula formula ) throws NotesException 
	{
		return( jniEvaluateFormula( _notehandle, formula.get( ) ) ) ;
	}

	public Item evaluateFormula( final String formula ) throws NotesException 
	{
		// Compiles the text into a new Formula on every call, then evaluates it like the Formula
		// overload.
		Formula f = new Formula( ) ;
		f.compile( formula ) ;
		
		return( jniEvaluateFormula( _notehandle, f.get( ) ) ) ;
	}

	/**
	 * フォーム名を返す
	 */
	private String getFormName() throws NotesException
	{
		// Yields null unless the Form item holds exactly one value, so a Form item with two values
		// gives null.
		String[] values = getItemAsTextArray( "Form" ) ;
		if ( values != null && values.length == 1 )
			return( values[0] ) ;
		return( null ) ;
	}
	
	
	/**
	 * タイトルを返す
	 */
	public String getTitle( ) throws NotesException
	{
		try 
		{
			// Looks up the form named by this note in the note's own database and reads its
			// $WINDOWTITLE formula. The form is closed in finally before evaluating, because only
			// the compiled formula is needed afterwards. Any NullPointerException along the way
			// yields null, while a NotesException propagates.
			String formname = getFormName( ) ;
			int db = jniGetDatabaseHandle( _notehandle ) ;
			int formid = jniGetForm( db, formname ) ;
			int formhandle = jniOpenDocument( db, formid ) ;
			Document form = new Document( formhandle ) ;
			Formula formula ;
			try 
			{
				formula = form.getItemAsFormula( "$WINDOWTITLE" ) ;
			} finally 
			{
				form.close( ) ;
			}
			// The formula is evaluated with this note's handle, not the form's.
			Item item = evaluateFormula( formula ) ;
			
			return( item.toString( ) ) ;
			
		} catch ( NullPointerException npe ) 
		{
		}
		
		return( null ) ;
	}

	public int getItemFlags( String fieldname ) throws NotesException {
		return jniGetItemFlags( _notehandle, fieldname ) ;
	}
	
    /**
     * Item flag bits returned by getItemFlags and tested by isNames, isReaders and isAuthors.
     */
    public static int ITEM_SIGN				  = 0x0001 ;
    public static int ITEM_SEAL			  = 0x0002 ;
    public static int ITEM_SUMMARY		 = 0x0004 ;
    public static int ITEM_READWRITERS 		= 0x0020 ; // item is an author's field
    public static int ITEM_NAMES			  = 0x0040 ; // item is a name's field
    public static int ITEM_PLACEHOLDER		= 0x0100 ;
    public static int ITEM_PROTECTED 		 = 0x0200 ;
    public static int ITEM_READERS 	  = 0x0400 ; // item is a reader's field
    public static int ITEM_UNCHANGED =  0x1000 ;
	
    public ViewFormat getViewFormat( )
    {
    	// A fresh ViewFormat is filled in by native code from this note's handle.
    	ViewFormat vf = new ViewFormat( ) ;
    	jniGetViewFormat( _notehandle, vf ) ;
    	return( vf ) ;
    }
	
}
