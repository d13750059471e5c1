/*
 * Maps rich-text resources to file names and document links to HTML page names, serving as the
 * ResourceNameTranslator that Document hands to native rich-text translation.
 * encodeObjectResourceName puts the configured path before a name cleaned by encodeResourceName.
 * That method replaces escape tokens and unsafe characters with underscores, keeps the part after
 * a PREVIEW, ATTACHMENT or GRAPHIC marker, converts half-width kana through HanZen and picks an
 * extension from the content type. encodeDocumentResourceName opens the linked document to name it
 * by note ID. ResName, nextIndex and the lookup tables are static and shared by all instances.
 */
package com.lanrovan.notes;

import java.io.File;

public class DefaultResouceNameTranslator implements ResourceNameTranslator
{
	/**
	 * Directory prefix placed before every object resource name, joined with '/'.
	 */
	private String _path ;
	
	/**
	 * The database of the note that Document.translateRichText last translated; 0 before any.
	 */
	int _dbhandle ;
	
	public DefaultResouceNameTranslator( String path )
	{
		_path = path ;
	}
	
	public String encodeObjectResourceName(String obj_id,
			String original_file_name, String content_type) {
		StringBuffer sb = new StringBuffer( ) ;
		
		sb.append( _path ) ;
		// An empty original name falls back to obj_id: with _path "res", obj_id "OBJ1", no
		// original name and content type "image/gif" the result is "res/OBJ1.gif".
		String fileName = ( original_file_name.length( ) > 0 ) ? original_file_name : obj_id ;
		fileName = encodeResourceName( fileName, content_type ) ;
		
		sb.append('/') ;
		sb.append( fileName ) ;
		String resName = sb.toString( ) ;
		
		ResName = resName;
		return resName;
	}
	
	
	//日本語ファイル名に対応
	public static String  encodeResourceName( String orgName , String  contentType )
	{
		
		String resName = encodeResourceName( orgName , contentType , false) ;
		
		ResName = resName ;
		
		return resName ;
	}
	/**
	 * Last name produced by the two-argument encodeResourceName or by encodeObjectResourceName,
	 * shared by all instances; the three-argument overload does not set it.
	 */
	static public String ResName = "";
	
	/**
	 * Entry i of dameMoji and character i of dameChar both become "_"; the tokens are replaced
	 * first, then the literal characters.
	 */
	static String[] dameMoji = {"~20","~21","~22","~23","~24","~25","~26","~27","~28","~29","~2A","~2B","~2C","~2F","~3A","~3B","~3C","~3D","~3E","~3F","~40","~5B","~5D","~5E","~60","~7B","~7C","~7D"};
	static char[] dameChar = {' ','!','"','#','$','%','&','\'','(',')','*','+',',','/',':',';','<','=','>','?','@','[',']','^','`','{','|','}'};
	
	public static String encodeResourceName( String orgName , String  contentType , boolean remove_ext ){
		
		String fileName = "" ;
		// 内部にファイル名使用不可能文字を含む場合は "_"に置換
		
		orgName = orgName.replaceAll("~2D", "-") ;
		// These restorations, together with the line above, run before the underscore pass, so a
		// restored "-" also serves as a split point in the marker search.
		orgName = orgName.replaceAll("~2E", ".") ;
		orgName = orgName.replaceAll("~7E", "~") ;
		
		for(int i = 0;i < dameMoji.length ; i++){
			orgName = orgName.replaceAll(dameMoji[i], "_") ;
		}
		
		for(int i = 0;i < dameChar.length ; i++){
			orgName = orgName.replace(dameChar[i], '_') ;
		} 
		
		orgName = FixIncompatibleChar(orgName);
		
		//名前をハイフンで分解
		String[] ss = orgName.split("-");
		// The last PREVIEW, ATTACHMENT or GRAPHIC part found, ignoring case, wins. The kept name
		// starts one part after ATTACHMENT or GRAPHIC and two parts after PREVIEW:
		// "X-ATTACHMENT-report.pdf" gives pos 2 and "report.pdf", and "PREVIEW-1-img" keeps "img".
		int pos = -1 ;
		boolean isPreview = false ;
		for(int i = 0 ; i < ss.length ; i++){
			
			String s = ss[i] ;
			if(s.equalsIgnoreCase("PREVIEW")){
				isPreview = true ;
				pos = i + 2 ;
			}else{
				if(s.equalsIgnoreCase("ATTACHMENT")){
					pos = i + 1 ;
				}else{
					if(s.equalsIgnoreCase("GRAPHIC")){
						pos = i + 1 ;
					}
				}
			}
			
		}
		
		//見つかった位置以降の部分だけをハイフンでつなぎ直す
		
		if(pos >= 0 && pos < ss.length ){
			for ( int i = pos ; i < ss.length ; i++){
				if(fileName != ""){
					fileName = fileName + "-" ;
				}
				fileName = fileName + ss[i];
				
			}
			
		}else{
			// No marker, or a marker with nothing after the parts it skips, leaves the whole
			// cleaned name; for example "a-ATTACHMENT" stays as it is.
			fileName = orgName ;
		}
		 
		
		// filename から拡張子を分離する
		pos = fileName.lastIndexOf(".") ;
		String ext = "";
		// Only with remove_ext is the last "." suffix cut off and kept aside, and it is added back
		// unless an image type replaces it. "photo.jpeg" with "image/png" becomes "photo.png", but
		// without remove_ext it becomes "photo.jpeg.png".
		if (remove_ext && pos >= 0 ) {
			ext = fileName.substring(pos );
			fileName = fileName.substring(0, pos) ;
		}
		
		StringBuffer sb = new StringBuffer( );
		sb.append(fileName);
		if(contentType.equals("image/bmp")){
			sb.append(".bmp");
		} else if(contentType.equals("image/jpeg")){
			sb.append(".jpg");
		} else if(contentType.equals("image/gif")){
			sb.append(".gif");
		} else if(contentType.equals("image/png")){
			sb.append(".png");
		} else if ( ext.equals("") == false ){
			sb.append(ext);
		}	
		
		fileName = sb.toString( ) ;
		
		return fileName ;
		
	}
	
	// < と > をエスケープし、半角カナを全角に変換
	public static String FixIncompatibleChar( String s){
		
		// Escapes angle brackets as entities before kana conversion; HanZen leaves these ASCII
		// characters untouched.
		s = s.replaceAll("<", "&lt;") ;
		s = s.replaceAll(">", "&gt;") ;
	
		
		 return HanZen(s);
	}
	 
        //半角カナ -> 全角文字
	
	static String han = "｡｢｣､･ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝﾞﾟ";
	static String[] hanCode = {"~A1","~A2","~A3","~A4","~A5","~A6","~A7","~A8","~A9","~AA","~AB","~AC","~AD","~AE","~AF","~B0","~B1","~B2","~B3","~B4","~B5","~B6","~B7","~B8","~B9","~BA","~BB","~BC","~BD","~BE","~BF","~C0","~C1","~C2","~C3","~C4","~C5","~C6","~C7","~C8","~C9","~CA","~CB","~CC","~CD","~CE","~CF","~D0","~D1","~D2","~D3","~D4","~D5","~D6","~D7","~D8","~D9","~DA","~DB","~DC","~DD","~DE","~DF"};
	static int nextIndex = 0 ;
	
	/**
	 * Reads one character at i. A "~" followed by two characters that match a hanCode entry,
	 * ignoring case, yields the han character at the same index and sets nextIndex to i + 2. Any
	 * other character is returned as is with nextIndex = i. A "~" within the last two characters
	 * is never matched.
	 */
	static char HanCode( String s , int i ){
		
		
		int limit = s.length() - 3;
		nextIndex = i;
		char c = s.charAt(i);
		
		if(c != '~'){
			return c ;
		}
		if ( i  <= limit ){
			String ss = ""+c+s.charAt( i + 1 )+s.charAt( i + 2 ) ;
			
			for(int j = 0 ; j < hanCode.length ; j++){
				if(ss.equalsIgnoreCase(hanCode[j])){
					c = han.charAt(j);
					nextIndex += 2 ;
					return c ;
				}
			}
			return c;
		}else{
			return c;
		}
		
	}
	
		
	
		/**
		 * Converts half-width kana, given literally or as a hanCode entry, to full-width. A
		 * following voiced or semi-voiced mark is folded in using the same index j into zenDaku or
		 * zenHan. E.g. "ｶﾞ" gives "ガ", and "ﾏﾞ" gives "マ゛".
		 */
		public static String HanZen(String s){
			
			String daku = "ﾞﾟ";
			String zen = "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";
			String zenDaku = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u30f4\u3000\u3000\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9\u3000\u3000\u3000\u3000\u3000\u30d0\u30d3\u30d6\u30d9\u30dc";
			String zenHan = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u30d1\u30d4\u30d7\u30da\u30dd";
			int length = s.length();
			nextIndex = 0 ;
			StringBuffer ns = new StringBuffer(); 
			
			for(int i = 0;i < length ; i++){
				char c = HanCode(s,i);
				// nextIndex from HanCode moves i past a three-character code, so the loop's i++
				// resumes after it.
				i = nextIndex ;
				int j = han.indexOf(c) ;
				if(j >= 0){
					c = zen.charAt(j);
		
					if( i < (length - 1) ) {
						// Looks one character ahead, and that character may itself be a code; add
						// is true when it was, so a combined mark skips three characters instead
						// of one.
						char c2 = HanCode(s,i + 1);
						boolean add = ( (i + 1) != nextIndex );
						int dakuID = daku.indexOf(c2);
						// A kana with no voiced or semi-voiced form (an ideographic space or past the end
						// of its table) keeps the mark as a character of its own.
						String voiced = ( dakuID == 0 ) ? zenDaku : zenHan ;
						
						if(dakuID > -1 && j < voiced.length() && voiced.charAt(j) != '\u3000'){
							switch(dakuID){
							 case 0 : 
								 c = zenDaku.charAt(j);
								 break;
							 case 1 :
								 c = zenHan.charAt(j);
								 break;
							}
							
						i = add ? nextIndex : i + 1 ;
						}
					}
				}
				
					
				
				ns.append(c);
			}
			
			s = ns.toString();
			return s ;
	}
	
		
		public String decodeObjectResourceName( String name )
		{
			// Keeps the text between the last File.separatorChar and the first "." after it, so
			// with '/' as separator "a/b/c.d.e" gives "c". A name with no separator, or with "."
			// right after it, is returned unchanged.
			int left = name.lastIndexOf( File.separatorChar ) ;
			if ( left >= 0 ) {
				left++ ;
				int right = name.indexOf( '.', left) ;
				if ( right < 0 ) {
					name = name.substring( left ) ;
				} else if ( right > left ) {
					name = name.substring( left, right ) ;
				}
			}
			return( name ) ;
		}
	 
		/**
		 * The last two hyphen-separated parts are joined and parsed as a UNID, and the document is
		 * opened in the database of the note that Document.translateRichText last translated with
		 * this translator, or through Database.CurrentDB before any. Any NotesException yields "".
		 * Fewer than two parts throws an uncaught index exception.
		 */
		public String encodeDocumentResourceName( String doc_id )
		{
			String str = "" ;
			
			try {		
				String[] ss = doc_id.split( "-" );
				String idStr = ss[ss.length - 2] + ss[ss.length - 1] ;
				UNID unid = UNID.parse( idStr ) ;
				// With _dbhandle 0 and no Database yet constructed, CurrentDB is null and this
				// throws a NullPointerException, which is not caught.
				int db = ( _dbhandle != 0 ) ? _dbhandle : Database.CurrentDB._dbhandle ;
				Document doc = new Document( NativeLibrary.jniOpenDocumentByUNID( db, unid.file, unid.note ) ) ;
				
				// A linked note with ID 42 gives "doc42.html".
				str = "doc" + doc.getNoteID() + ".html" ;
				
				doc.close( ) ;
				
			} catch ( NotesException e ) {
			}
			
			return( str ) ;
			
		}
		
		
		public String decodeDocumentResourceName( String name )
		{
			return( name ) ;
		}

}
