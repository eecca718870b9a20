package ida.io.book;

import ida.data.IDABean;

import java.io.File;

/**
 * Turns one plain-text book file into beans. The AbstractBookReader implementation returns null
 * for a null, missing or unreadable file.
 */
public interface BookReader {
	
	/**
	 * reads the given book file and returns all contained {@link IDABean}
	 * beans
	 * 
	 * @param bookFile a file of type txt with Biographical information to read
	 * @param initPage the page of the first biographical data on the first page of the book
	 * @return all biographical data as {@link IDABean}s
	 * @throws IllegalArgumentException if the bookFile is not a txt file
	 */
	public IDABean[] readBook(File bookFile, Integer initPage);

}
