/*
 * Loads the library from the notes.lib.dir property, then starts and ends a thread.
 */
package com.lanrovan.notes;

import org.junit.Test;

public class EnvironmentTest
{
	@Test
	public void loadsTheLibraryAndStartsAThread( ) throws NotesException
	{
		Environment.setLibraryPath( System.getProperty( "notes.lib.dir" ) ) ;
		Environment.initThread( ) ;
		Environment.termThread( ) ;
	}
}
