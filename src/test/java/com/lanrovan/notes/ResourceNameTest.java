/*
 * Checks how DefaultResouceNameTranslator encodes and decodes resource names: its static encoding
 * of codes, markers, extensions and half-width kana, and a "res" instance for object and document
 * names. No library path is set and no database is used.
 */
package com.lanrovan.notes;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ResourceNameTest
{
	private final DefaultResouceNameTranslator translator = new DefaultResouceNameTranslator( "res" ) ;

	@Test
	public void replacesCodesAndUnsafeCharacters( )
	{
		// Tilde codes become their characters, and characters such as space and ! become
		// underscores, so "a~20b c!.txt" gives "a_b_c_.txt"; an empty content type leaves the
		// name's ending as it is.
		assertEquals( "a_b_c_.txt", DefaultResouceNameTranslator.encodeResourceName( "a~20b c!.txt", "text/plain" ) ) ;
		assertEquals( "x-y.z~", DefaultResouceNameTranslator.encodeResourceName( "x~2Dy~2Ez~7E", "" ) ) ;
	}

	@Test
	public void keepsWhatFollowsTheLastMarker( )
	{
		// Only what follows the last marker is kept, including any number after it:
		// "u-PREVIEW-1-pic.jpg" gives "pic.jpg".
		assertEquals( "a-b.gif", DefaultResouceNameTranslator.encodeResourceName( "u-ATTACHMENT-a-b.gif", "" ) ) ;
		assertEquals( "pic.jpg", DefaultResouceNameTranslator.encodeResourceName( "u-PREVIEW-1-pic.jpg", "" ) ) ;
		// A graphic with no original name becomes its number plus the extension of its content
		// type under res/, while an attachment takes its original name instead.
		assertEquals( "res/2.png", translator.encodeObjectResourceName( "u-GRAPHIC-2", "", "image/png" ) ) ;
		assertEquals( "res/report.pdf", translator.encodeObjectResourceName( "u-ATTACHMENT-x", "report.pdf", "application/pdf" ) ) ;
	}

	@Test
	public void replacesTheExtensionOnlyWhenAsked( )
	{
		// With true the old extension is replaced by the content type's, with false the new one is
		// appended; an extension that already fits stays.
		assertEquals( "a.png", DefaultResouceNameTranslator.encodeResourceName( "a.bmp", "image/png", true ) ) ;
		assertEquals( "a.bmp.png", DefaultResouceNameTranslator.encodeResourceName( "a.bmp", "image/png", false ) ) ;
		assertEquals( "a.txt", DefaultResouceNameTranslator.encodeResourceName( "a.txt", "text/plain", true ) ) ;
	}

	@Test
	public void turnsHalfWidthKanaFullWidth( )
	{
		// Voiced and semi-voiced marks merge into the kana before them where a combined letter
		// exists; otherwise they stay as separate full-width marks, as in マ゛.
		assertEquals( "ガキパ", DefaultResouceNameTranslator.HanZen( "ｶﾞｷﾊﾟ" ) ) ;
		assertEquals( "マ゛ア゜ヴ", DefaultResouceNameTranslator.HanZen( "ﾏﾞｱﾟｳﾞ" ) ) ;
		assertEquals( "ガ.txt", DefaultResouceNameTranslator.encodeResourceName( "~B6~DE.txt", "" ) ) ;
	}

	@Test
	public void decodesAnObjectResourceName( )
	{
		// Decoding drops the folder and the extension, and a bare name without either comes back
		// unchanged.
		assertEquals( "doc5", translator.decodeObjectResourceName( "res" + File.separator + "doc5.html" ) ) ;
		assertEquals( "plain", translator.decodeObjectResourceName( "plain" ) ) ;
	}
}
