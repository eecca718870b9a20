/*
 * Unchecked exception whose message names the absolute path of a config file that was not found.
 */
package ida.core;

import java.io.File;

public class MissingConfigFileException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public MissingConfigFileException( File f )
	{
		super( "missing config in " + f.getAbsolutePath() );
	}
}
