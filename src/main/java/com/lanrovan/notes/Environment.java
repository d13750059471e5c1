/*
 * Keeps a static library directory set by setLibraryPath and forwards thread initialisation and
 * termination to the matching NativeLibrary calls, letting any NotesException propagate.
 */
package com.lanrovan.notes;

public class Environment
{
	/**
	 * library path.
	 */
    public static String lib_dir ;
    
    public static void setLibraryPath( String dir )
    {
		lib_dir = dir ;
	}

    /**
     * THREAD ------------------------------------------------------------
     */
 
    public static void initThread( ) throws NotesException
    {
    	NativeLibrary.jniInitThread( ) ;
    }
    
    public static void termThread( ) throws NotesException
    {
    	NativeLibrary.jniTermThread( ) ;
    }
    
    
}
