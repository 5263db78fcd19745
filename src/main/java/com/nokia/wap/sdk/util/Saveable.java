package com.nokia.wap.sdk.util;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Saveables are provide the framework for users to do file operations
 * on indivual components in the plug-in.  This interface is closely
 * tied to the concept of a source file.  That is a file that has
 * been physically written to disk.
 */
public interface Saveable {

	/**
	 * String for <code>PropertyChangeListener</code> to determine
	 * if given file has changed status
	 */
	public static final String SOURCE_FILE_CHANGE = "sourceFilePropertyChange";
	
	/**
	 * Gets the last physical file represented by this class.  That is
	 * the last file that was known to have been successfully
	 * saved to disk.  
	 * 
	 * @return the last file saved to disk.
	 */
	public File getSourceFile();

	/**
	 * Sets the last physical file represented by this class.  This is
	 * not intended to be used externally, but the reference obtained by
	 * <code>getSourceFile</code> can be operated on as needed.  There
	 * should be a <code>PropertyChangeListener</code> registered and
	 * setting this property should throw a change in the 
	 * <code>SOURCE_FILE_CHANGE</code> property
	 * 
	 * @param f source file of document
	 */
	public void setSourceFile(File f);
	
	/**
	 * Determines if the object can make a source file.
	 * @return true if file operations should proceed 
	 * 		with standard operation.  False if it is a 
	 * 		read-only file or input.
	 */
	public boolean isDirty();

	/**
	 * Gets the file suffix string.
	 * 
	 * @return the file suffix.  If more than one, any one could 
	 * 		be returned.  If null, then any file can be used.
	 */
	public String getFileSuffix();
	
	/**
	 * Gets the related file filter for suffix and display
	 * information.
	 * 
	 * @return <code>FileFilter</code> for given file suffix
	 */
	public FileFilter getFileFilter();
	
	/**
	 * Does the save to disk operation which either overwrites an existing
	 * source file or creates a new one.
	 * 
	 * @throws IOException if unable to save file
	 */
	public void save() throws IOException;

}
