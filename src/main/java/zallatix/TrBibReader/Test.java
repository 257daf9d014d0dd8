/*
 * Command-line check of the TrBib reader. It parses the single .bib file named in the arguments
 * and prints each record's XML string after a blank line.
 */
package zallatix.TrBibReader;

import java.io.FileNotFoundException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class Test
{
    public static void main(String[] args) 
    throws BibFormatException, ParserConfigurationException,
    TransformerException
    {
	if (args.length!=1)
	{
	    System.out.println("*** Path to .bib file required! ***");
	    System.exit(1);
	}
	
	try
	{
	    reader = new Reader(args[0]);
	}
	catch (FileNotFoundException fnfe)
	{
	    fnfe.printStackTrace();
	    System.exit(1);
	}

	// parse reads and closes the file and fills both result vectors; only the string vector is
	// used here.
	reader.parse();
	Vector docs = reader.getDocumentsAsStrings();
	
	// getDocumentsAsStrings returns the reader's own vector, so removing from its front empties it
	// as the strings are printed.
	while (!docs.isEmpty())
	{
	    String xmlDoc = (String) docs.remove(0);
	    System.out.println(); // add empty line for readability 
	    System.out.println(xmlDoc);
	}

	System.exit(0);
    }

    private static Reader reader;
}
