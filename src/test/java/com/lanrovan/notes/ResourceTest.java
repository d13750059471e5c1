/*
 * Saves one document in resources.nsf in @BeforeClass, with a text file attached through $FILE and
 * a GIF placed in Body by an img src. Both files are written to a temporary folder first. The
 * tests list the resources, read their bytes by resource name, and open the database and the
 * document together from a "file/UNID" name.
 */
package com.lanrovan.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder( ) ;

	private static byte[] text = "Minutes".getBytes( StandardCharsets.UTF_8 ) ;
	/**
	 * Only its length and bytes are compared, and its .gif name gives the image/gif type.
	 */
	private static byte[] picture = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0 } ;
	private static String unid ;
	private static int id ;

	@BeforeClass
	public static void save( ) throws Exception
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
		File notes = folder.newFile( "notes.txt" ) ;
		Files.write( notes.toPath( ), text ) ;
		File pic = folder.newFile( "pic.gif" ) ;
		Files.write( pic.toPath( ), picture ) ;

		Database.createDatabase( null, "resources.nsf" ) ;
		Database db = Database.openDatabase( null, "resources.nsf" ) ;
		Document doc = db.createDocument( ) ;
		doc.setItem( "$FILE", new String[] { notes.getPath( ) } ) ;
		doc.setItemRichText( "Body", "<p>See <img src=\"" + pic.getPath( ) + "\"></p>" ) ;
		doc.update( ) ;
		unid = doc.getUNID( ).toString( ) ;
		id = doc.getNoteID( ) ;
		doc.close( ) ;
		db.close( ) ;
	}

	/**
	 * The expected size is the length of the bytes written to the file.
	 */
	private static void assertResource( Resource r, int type, String name, String contenttype, byte[] bytes )
	{
		assertEquals( type, r.type ) ;
		assertEquals( name, r.name ) ;
		assertEquals( contenttype, r.contenttype ) ;
		assertEquals( bytes.length, r.size ) ;
	}

	@Test
	public void findsAndReadsADocumentsResources( ) throws NotesException
	{
		Database db = Database.openDatabase( null, "resources.nsf" ) ;
		Document doc = db.openDocument( id ) ;
		// The attachment from $FILE is expected first and the graphic from Body second.
		Resource[] resources = doc.findResources( "$FILE", "Body" ) ;
		assertEquals( 2, resources.length ) ;
		assertResource( resources[0], Resource.TYPE_ATTACHMENT, "notes.txt", "text/plain", text ) ;
		assertResource( resources[1], Resource.TYPE_GRAPHIC, "pic.gif", "image/gif", picture ) ;
		// Without a translator, a resource's name is the document UNID, "-ATTACHMENT-" and the
		// file name.
		assertEquals( unid + "-ATTACHMENT-notes.txt", resources[0].toString( ) ) ;
		assertArrayEquals( text, db.readEmbeddedObject( "$FILE", "Body", resources[0].resourcename ) ) ;
		assertArrayEquals( picture, db.readEmbeddedObject( "$FILE", "Body", resources[1].resourcename ) ) ;

		Resource[] named = doc.findResources( "$FILE", "Body", new DefaultResouceNameTranslator( "res" ) ) ;
		assertEquals( "res/notes.txt", named[0].resourcename ) ;
		// With the translator, the attachment keeps its file name and the first image becomes
		// 1.gif, both under res/.
		assertEquals( "res/1.gif", named[1].resourcename ) ;
		try {
			// A name of this form that is not among the document's resources fails with
			// ERR_NOT_FOUND.
			db.readEmbeddedObject( "$FILE", "Body", unid + "-ATTACHMENT-other.txt" ) ;
			fail( "read an unknown resource" ) ;
		} catch ( NotesException e ) {
			assertTrue( e.is( NotesException.ERR_NOT_FOUND ) ) ;
		}
		doc.close( ) ;
		db.close( ) ;
	}

	@Test
	public void opensADatabaseAndADocumentTogether( ) throws NotesException
	{
		// The part after the last slash is the UNID; closing the pair is expected to zero both the
		// document and the database handles.
		DatabaseDocument both = DatabaseDocument.open( null, "resources.nsf/" + unid ) ;
		assertEquals( id, both.getDocument( ).getNoteID( ) ) ;
		both.close( ) ;
		assertEquals( 0, both.getDocument( ).getHandle( ) ) ;
		assertEquals( 0, both.getDatabase( )._dbhandle ) ;
	}
}
