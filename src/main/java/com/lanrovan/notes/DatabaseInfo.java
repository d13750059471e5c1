/*
 * Holds a database's path and title; toString joins them with a tab, path first.
 */
package com.lanrovan.notes;

public class DatabaseInfo {
	
	public String path ;
	public String title ;
	
	public DatabaseInfo( String db_path, String db_title )
	{
		path = db_path ;
		title = db_title ;
	}
	
	public String toString( )
	{
		return path + "\t" + title ;
	}

}
