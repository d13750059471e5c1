/*
 * Checks how rich text becomes XHTML. One test stores HTML in a document, translates Body into a
 * TreeNode tree and compares the generated text line by line. The other builds TreeNode trees by
 * hand to check how MarkupTextGenerator escapes text, writes empty tags and closes elements.
 */
package com.lanrovan.notes;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class RichTextTest
{
	private static String generate( TreeNode tree )
	{
		StringWriter text = new StringWriter( ) ;
		// The PrintWriter wraps the StringWriter, and the flush below makes sure all output
		// reaches it before it is read.
		PrintWriter out = new PrintWriter( text ) ;
		MarkupTextGenerator.generate( tree, out ) ;
		out.flush( ) ;
		return( text.toString( ) ) ;
	}

	@Test
	public void turnsRichTextIntoIndentedXHTML( ) throws NotesException
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
		Database.createDatabase( null, "richtext.nsf" ) ;
		Database db = Database.openDatabase( null, "richtext.nsf" ) ;
		Document other = db.createDocument( ) ;
		other.update( ) ;
		Document doc = db.createDocument( ) ;
		doc.setItemRichText( "Body", "<p>Fish &amp; chips</p><ul><li>One</li><li>Two</li></ul>"
				+ "<p>Line one<br>Line two</p><!-- note --><p><img src=\"/pictures/logo.gif\"> <a href=\""
				+ other.getUNID( ) + "\">other</a></p>" ) ;
		db.reopen( ).close( ) ;	// the link is still looked up in the note's own database

		// The translator turns the image into res/1.gif and the UNID link into "doc" plus the
		// other document's note id plus ".html", as the expected lines show.
		TreeNode tree = doc.translateRichText( "Body", "text/html", new DefaultResouceNameTranslator( "res" ) ) ;
		String[] lines = {
				"<body>",
				"  <p>Fish &amp; chips</p>",
				"  <ul>",
				"    <li>One</li>",
				"    <li>Two</li>",
				"  </ul>",
				"  <p>Line one",
				"    <br />",
				"  Line two</p>",
				"  <!-- note -->",
				"  <p><img src=\"res/1.gif\" /> <a href=\"doc" + other.getNoteID( ) + ".html\">other</a></p>",
				"" } ;
		// Lines are joined with the platform separator, and the final empty string makes the
		// expected text end with one.
		assertEquals( String.join( System.lineSeparator( ), lines ), generate( tree ) ) ;
		doc.close( ) ;
		other.close( ) ;
		db.close( ) ;
	}

	private static TreeNode node( int type, String text, TreeNode... children )
	{
		// Both flags are false here, and the expected output of generatesXHTMLByItsRules has no
		// line breaks or indentation.
		return( new TreeNode( type, false, false, text, children ) ) ;
	}

	@Test
	public void generatesXHTMLByItsRules( )
	{
		int tag = TreeNode.T_TAG ;
		TreeNode list = node( tag, "ul",
				node( tag, "li", node( TreeNode.T_TEXT, "One" ) ),
				node( tag, "li", node( TreeNode.T_TEXT, "a < b & \"c\"" ) ),
				node( tag, "/li" ),
				node( tag, "/ul class=x" ) ) ;
		TreeNode body = node( tag, "body", list, node( tag, "br" ), node( tag, "img src=\"a.gif\"" ),
				node( tag, "p class=\"\" title=\"\"x\"\"" ), node( tag, "/body" ) ) ;
		// The expected text shows &lt;, &amp; and &quot; in text, a closing tag written without
		// its attributes, br and img ended with " />", doubled quotes inside a value turned into
		// single ones, and no </body> after the p.
		assertEquals( "<body><ul><li>One</li><li>a &lt; b &amp; &quot;c&quot;</li></ul><br /><img src=\"a.gif\" />"
				+ "<p class=\"\" title=\"'x'\">", generate( body ) ) ;
	}
}
