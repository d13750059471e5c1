/*
 * Builds a small local database and prints what the library makes of it. It saves a Memo form
 * whose window title is a formula over Subject, then two Memo documents: one with a rich-text
 * list, the other with a link to the first, an inline image and an attached text file. It then
 * selects every Memo with a formula and prints each one's title, its Body as markup and the
 * resources found in $FILE and Body. The library path is set and the thread started before any
 * database call, and termThread runs only after every handle is closed.
 */
package com.lanrovan.notes.example;

import com.lanrovan.notes.Database;
import com.lanrovan.notes.DefaultResouceNameTranslator;
import com.lanrovan.notes.Document;
import com.lanrovan.notes.Environment;
import com.lanrovan.notes.Formula;
import com.lanrovan.notes.MarkupTextGenerator;
import com.lanrovan.notes.Resource;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Runs the library on the folder that holds libnotes.so, given as the first argument: a database
 * with a form and two documents with rich text, their titles, their bodies as XHTML and their
 * resources.
 */
public class Example
{
	public static void main( String[] args ) throws Exception
	{
		Environment.setLibraryPath( args[0] ) ;
		Environment.initThread( ) ;
		Database.createDatabase( null, "example.nsf" ) ;
		Database db = Database.openDatabase( null, "example.nsf" ) ;

		Document form = db.createForm( ) ;
		form.setItem( "$TITLE", "Memo" ) ;
		// $WINDOWTITLE holds a formula rather than text, so each Memo's getTitle below is computed
		// from its own Subject, as ViewTest expects "Order: Plums" for the same pattern.
		form.setItem( "$WINDOWTITLE", Formula.newFormula( "\"Memo: \" + Subject" ) ) ;
		form.update( ) ;
		form.close( ) ;

		// a 1x1 GIF for the image and a text file for the attachment
		Path folder = Files.createTempDirectory( "example" ) ;
		Path logo = Files.write( folder.resolve( "logo.gif" ), Base64.getDecoder( ).decode( "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==" ) ) ;
		Path minutes = Files.write( folder.resolve( "minutes.txt" ), "Budget agreed.".getBytes( StandardCharsets.UTF_8 ) ) ;

		Document agenda = db.createDocument( ) ;
		agenda.setItem( "Form", "Memo" ) ;
		agenda.setItem( "Subject", "Agenda" ) ;
		agenda.setItemRichText( "Body", "<p>Topics &amp; owners:</p><ul><li>Budget (Ann)</li><li>Hiring (Bob)</li></ul>" ) ;
		agenda.update( ) ;

		Document notes = db.createDocument( ) ;
		notes.setItem( "Form", "Memo" ) ;
		notes.setItem( "Subject", "Minutes" ) ;
		// $FILE takes the path of the file to attach; findResources later reports it from that
		// field as an attachment.
		notes.setItem( "$FILE", minutes.toString( ) ) ;
		// The href is the agenda's UNID, which translateRichText rewrites through the translator
		// into a document name, as RichTextTest expects "doc" plus the note id plus ".html".
		notes.setItemRichText( "Body", "<p>See the <a href=\"" + agenda.getUNID( ) + "\">agenda</a>.<br>Minutes attached.</p>"
				+ "<p><img src=\"" + logo + "\"></p>" ) ;
		notes.update( ) ;
		agenda.close( ) ;
		notes.close( ) ;

		PrintWriter out = new PrintWriter( System.out ) ;
		// Object resource names come out under res/, for example res/1.gif for the first image of
		// Body.
		DefaultResouceNameTranslator names = new DefaultResouceNameTranslator( "res" ) ;
		for ( int id : db.getDocuments( "SELECT Form = \"Memo\"" ) )
		{
			Document doc = db.openDocument( id ) ;
			out.println( "== " + doc.getTitle( ) ) ;
			MarkupTextGenerator.generate( doc.translateRichText( "Body", "text/html", names ), out ) ;
			for ( Resource resource : doc.findResources( "$FILE", "Body", names ) )
				out.println( "resource " + resource.resourcename + " (" + resource.contenttype + ", " + resource.size + " bytes)" ) ;
			doc.close( ) ;
		}
		out.flush( ) ;
		db.close( ) ;
		Environment.termThread( ) ;
	}
}
