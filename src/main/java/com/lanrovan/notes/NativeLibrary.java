/*
 * Declares the JNI entry points into the native notes library, which is loaded when this class is
 * first initialized. The calls are grouped by servers, databases, date conversion, document lookup
 * and search, formulas, documents, and items and rich text. Databases and documents are identified
 * by int handles that open and create calls return and other calls take back. DBHANDLE and
 * NOTEHANDLE derive those handles from Database and Document objects. Also holds bit-flag
 * constants for full-text search and document update, factories that build item and date objects
 * from raw fields, and public helpers for listing servers and converting dates.
 */
package com.lanrovan.notes;

import com.lanrovan.notes.item.Item;
import com.lanrovan.notes.item.ItemDate;
import com.lanrovan.notes.item.ItemFormula;
import com.lanrovan.notes.item.ItemNumber;
import com.lanrovan.notes.item.ItemString;
import com.lanrovan.notes.item.ItemUNID;
import com.lanrovan.notes.item.LocalTime;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class NativeLibrary {
	static {
		// System.mapLibraryName turns "notes" into the platform file name, for example libnotes.so
		// on Linux or notes.dll on Windows.
		String path = Environment.lib_dir + File.separator + System.mapLibraryName("notes");
		// System.load needs an absolute path and throws UnsatisfiedLinkError if the file cannot be
		// loaded. Because this runs in the static initializer, that failure stops this class and
		// any subclass such as Formula from initializing.
		System.load(path);
	}

	protected static native void			jniInitLibrary () throws NotesException;
	protected static native void			jniTermLibrary () throws NotesException;
	protected static native void			jniInitThread () throws NotesException;
	protected static native void			jniTermThread () throws NotesException;
	/**
	 * NotesException(int) calls this to turn a status code into message text.
	 */
	protected static native String			jniGetMessage (int error_code);
	protected static native String[]		jniGetServers (String protocol) throws NotesException;

	protected static native DatabaseInfo[]	jniGetDatabases (String protocol, String server) throws NotesException;
	/**
	 * Returns the database handle that the dbhandle parameters below expect.
	 */
	protected static native int				jniOpenDatabase (String protocol, String server, String filename) throws NotesException;
	protected static native int				jniReopenDatabase (int dbhandle) throws NotesException;
	protected static native void			jniCloseDatabase (int dbhandle) throws NotesException;
	protected static native void			jniCreateDatabase (String protocol, String server, String filename) throws NotesException;
	protected static native void			jniDeleteDatabase (String protocol, String server, String filename) throws NotesException;
	protected static native String			jniGetDatabaseTitle (int dbhandle);
	protected static native void			jniSetDatabaseTitle (int dbhandle, String title) throws NotesException;

	protected static native String			jniConvertDateTimeToString (LocalTime date) throws NotesException;
	protected static native LocalTime		jniConvertStringToDateTime (String date) throws NotesException;

	protected static native int[]			jniGetForms (int dbhandle) throws NotesException;
	protected static native int				jniGetForm (int dbhandle, String name) throws NotesException;
	protected static native int[]			jniGetViews (int dbhandle) throws NotesException;
	protected static native int				jniGetView (int dbhandle, String name) throws NotesException;
	/**
	 * The formula argument takes compiled bytes such as Formula.get returns.
	 */
	protected static native int[]			jniGetDocuments (int dbhandle, int fromview, byte[] formula, String viewtitle) throws NotesException;
	protected static native int[]			jniGetDocumentsByKey (int dbhandle, int viewid, Item[] keys) throws NotesException;
	protected static native DatabaseDocument jniOpenDatabaseDocument (String protocol, String server, String dbname) throws NotesException;

	protected static native int[]			jniSearchText (int dbhandle, int options, String query, int maxdocuments) throws NotesException;

	protected static native byte[]			jniCompileFormula(String text) throws NotesException;
	protected static native String			jniDecompileFormula(byte[] formula, boolean indent) throws NotesException;
	protected static native Item			jniEvaluateFormula(int notehandle, byte[] formula) throws NotesException;

	/**
	 * Open and create calls return a note handle for the notehandle parameters, and
	 * jniCloseDocument takes it back.
	 */
	protected static native int				jniOpenDocument (int handle, int documentid) throws NotesException;
	protected static native int				jniOpenDocumentByUNID (int dbhandle, long file, long note) throws NotesException;
	protected static native int				jniCreateDocument (int dbhandle) throws NotesException;
	protected static native void			jniDeleteDocument (int dbhandle, int noteid, int flags) throws NotesException;
	protected static native void			jniUpdateDocument (int notehandle, int flags) throws NotesException;
	protected static native void			jniCloseDocument (int notehandle) throws NotesException;
	protected static native UNID			jniGetUniversalNoteID (int notehandle) throws NotesException;
	protected static native int				jniGetNoteID (int notehandle) throws NotesException;
	protected static native int				jniGetNoteClass (int notehandle) throws NotesException;
	protected static native int				jniCreateForm (int dbhandle) throws NotesException;
	protected static native int				jniCreateView (int dbhandle) throws NotesException;
	protected static native int				jniGetDatabaseHandle (int notehandle) throws NotesException;

	protected static native ItemInfo[]		jniGetItemList (int notehandle) throws NotesException;
	protected static native int				jniGetItemFlags (int notehandle, String itemname) throws NotesException;
	protected static native int				jniGetItemType (int notehandle, String itemname) throws NotesException;
	protected static native byte[]			jniGetBinaryItem (int notehandle, String itemname) throws NotesException;
	protected static native Item			jniGetItem (int notehandle, String itemname) throws NotesException;
	protected static native void			jniSetItemNUMBER (int notehandle, String itemname, double num) throws NotesException;
	protected static native void			jniSetItemNUMBERRANGE (int notehandle, String itemname, double[] nums) throws NotesException;
	protected static native void			jniSetItemTEXT (int notehandle, String itemname, String text) throws NotesException;
	protected static native void			jniSetItemTEXTLIST (int notehandle, String itemname, String[] texts) throws NotesException;
	protected static native void			jniSetItemTIME (int notehandle, String itemname, LocalTime time) throws NotesException;
	protected static native void			jniSetItemTIMERANGE (int notehandle, String itemname, LocalTime[] times) throws NotesException;
	protected static native void			jniSetItemCOMPOSITE (int notehandle, String itemname, String text) throws NotesException;
	protected static native void			jniSetItemFORMULA (int notehandle, String itemname, byte[] formula) throws NotesException;

	protected static native Date			jniGetModifiedDate (int notehandle);
	protected static native Date			jniGetAccessedDate (int notehandle);
	/**
	 * Returns a TreeNode tree of the kind MarkupTextGenerator.generate writes out, with resource
	 * names built through the given translator.
	 */
	protected static native TreeNode		jniTranslateRichText (int notehandle, String itemname, String contenttype, ResourceNameTranslator rnt) throws NotesException;
	protected static native Resource[]		jniFindResources (int notehandle, String filefieldname, String richtextfieldname, ResourceNameTranslator rnt) throws NotesException;
	protected static native byte[]			jniReadResource (int dbhandle, String filefieldname, String richtextfieldname, String resourcename) throws NotesException;
	protected static native void			jniNoteComputeWithForm (int notehandle, int formhandle) throws NotesException;
	/**
	 * Each flag is 2 shifted left, so each is a single distinct bit and flags combine with |. For
	 * example, FT_SEARCH_SCORES is 2<<2 = 8 and FT_SEARCH_THESAURUS_WORDS is 2<<9 = 1024.
	 */
	public static final int FT_SEARCH_NUMDOCS_ONLY = (0x0002 << 0);
	public static final int FT_SEARCH_REFINE = (0x0002 << 1);
	public static final int FT_SEARCH_SCORES = (0x0002 << 2);
	public static final int FT_SEARCH_RET_IDTABLE = (0x0002 << 3);
	public static final int FT_SEARCH_SORT_DATE = (0x0002 << 4);
	public static final int FT_SEARCH_SORT_ASCEND = (0x0002 << 5);
	public static final int FT_SEARCH_TOP_SCORES = (0x0002 << 6);
	public static final int FT_SEARCH_STEM_WORDS = (0x0002 << 8);
	public static final int FT_SEARCH_THESAURUS_WORDS = (0x0002 << 9);
	/**
	 * Distinct bits for the int flags parameters, so UPDATE_FORCE | UPDATE_NOCOMMIT is 5.
	 */
	public static int UPDATE_FORCE =  0x0001;
	public static int UPDATE_NAME_KEY_WARNING =  0x0002;
	public static int UPDATE_NOCOMMIT =  0x0004;
	public static int UPDATE_NOREVISION =  0x0100;
	public static int UPDATE_NOSTUB =  0x0200;
	public static int UPDATE_INCREMENTAL =  0x4000;
	public static int UPDATE_DELETED =  0x8000;

	protected static native void			jniGetViewFormat(int viewhandle, ViewFormat format);

	/**
	 * Each factory wraps the raw value in the matching item class together with the type code.
	 * newItemUnknown ignores size, and newItemFormula ignores type.
	 */
	protected static Object newItemUnknown (int type, int size) {
		return new Item(type);
	}
	protected static Object newItemNumber (int type, double value) {
		return new ItemNumber(value, type);
	}
	protected static Object newItemNumber (int type, double[] value) {
		return new ItemNumber(value, type);
	}
	protected static Object newItemString (int type, String value) {
		return new ItemString(value, type);
	}
	protected static Object newItemString (int type, String[] value) {
		return new ItemString(value, type);
	}
	protected static Object newItemDate (int type, Date value) {
		return new ItemDate(value, type);
	}
	protected static Object newItemDate (int type, Date[] value) {
		return new ItemDate(value, type);
	}
	protected static Object newItemFormula (int type, byte[] value) {
		return new ItemFormula(value);
	}
	protected static Object newItemUNID (int type, UNID[] value) {
		return new ItemUNID(value,type);
	}
	/**
	 * The month argument is 1-based and is shifted for Calendar, so dm 3 becomes Calendar.MONTH 2
	 * (March). Clearing first keeps current-time fields out of the result. The default Calendar is
	 * lenient and uses the default time zone, so day 32 of January rolls over to February 1.
	 */
	protected static Date newDate(int dy, int dm, int dd, int th, int tm, int ts, int tms) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, dy);
		cal.set(Calendar.MONTH, dm - 1);
		cal.set(Calendar.DAY_OF_MONTH, dd);
		cal.set(Calendar.HOUR_OF_DAY, th);
		cal.set(Calendar.MINUTE, tm);
		cal.set(Calendar.SECOND, ts);
		cal.set(Calendar.MILLISECOND, tms);
		return cal.getTime();
	}
	/**
	 * Passes every field through unchanged, without the month shift newDate applies.
	 */
	protected static LocalTime newLocalTime(int dy, int dm, int dd, int th, int tm, int ts, int tms) {
		return new LocalTime(dy, dm, dd, th, tm, ts, tms);
	}

	/**
	 * A null database maps to handle 0; otherwise the package field _dbhandle is read directly.
	 */
	protected static final int DBHANDLE(Database db) {
		return (db == null ? 0 : db._dbhandle);
	}
	protected static final int NOTEHANDLE(Document doc) {
		return (doc == null ? 0 : doc.getHandle());
	}

	/**
	 * The protocol is fixed to "TCPIP". A null native result becomes an empty array, so callers
	 * can loop over it without a check.
	 */
	public static String[] getServers () throws NotesException {
		String[] servers = jniGetServers("TCPIP");
		if (servers == null) servers = new String[0];
		return servers;
	}

	public static String convertDateToString(Date time) throws NotesException {
		return jniConvertDateTimeToString(new LocalTime(time));
	}
	/**
	 * Builds the Date the same way newDate does; dateM 12 becomes Calendar.MONTH 11, in the
	 * default time zone.
	 */
	public static Date parseDate (String str) throws NotesException {
		LocalTime time = jniConvertStringToDateTime (str);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, time.dateY);
		cal.set(Calendar.MONTH, time.dateM - 1);
		cal.set(Calendar.DAY_OF_MONTH, time.dateD);
		cal.set(Calendar.HOUR_OF_DAY, time.timeH);
		cal.set(Calendar.MINUTE, time.timeM);
		cal.set(Calendar.SECOND, time.timeS);
		cal.set(Calendar.MILLISECOND, time.timeMS);
		return cal.getTime();
	}
}
