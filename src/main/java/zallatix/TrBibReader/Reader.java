package zallatix.TrBibReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * This class reads in the contents of a bibliographic file in TrBib format, scans
 * it and breaks it into tokens. It is aided by a java.util.StringTokenizer.
 * The corresponding xml documents are collected in output Vectors which may be
 * accessed by the getDocuments() and getDocumentsAsStrings() methods.
 */
public class Reader
{
    /**
     * Constructor of the class, takes the filename of the input
     * bibliographic file in TrBib format.
     *
     * @param path Path to the file containing the bibliographic records.
     * @exception FileNotFoundException if an error occurs in setting up the reading streams.
     */
    public Reader(String path) throws FileNotFoundException
    {
	// Only opens the file; nothing is read until parse is called.
	fileReader = new FileReader(path);
	buffReader = new BufferedReader(fileReader);
	
	docList = new Vector();
	docAsStringList = new Vector();
    }

    public Reader(File file) throws FileNotFoundException
    {
	fileReader = new FileReader(file);
	buffReader = new BufferedReader(fileReader);
	
	docList = new Vector();
	docAsStringList = new Vector();
   }

    /**
     * Parses the contents of the bibliographic file and constructs lines. These
     * lines are passed to interpretLine() which interprets them and extracts a
     * full bibliographic item which is structured as a Linked List.
     * At the final stage, the Linked list is passed to Bib2XML which gives
     * birth to the respective xml document.
     */
    public void parse() throws BibFormatException,
    ParserConfigurationException,
    TransformerException
    {
	try
	{
	    // Items must end with an END line. Lines after the last END stay in the list and produce
	    // no document.
	    list = new LinkedList();
	    String s;
	    while ((s=buffReader.readLine()) != null)
		interpretLine(s);
	}
	catch (IOException ioe)
	{
	    ioe.printStackTrace();
	    // Any read failure ends the whole process.
	    System.exit(1);
	}
	finally
	{
	    try
	    {
		buffReader.close();
	    }
	    catch (IOException ioe)
	    {
	    }
	}
    }

    /**
     * @return A vector of org.w3c.dom.Document objects each of which represents
     * a bibliographic record.
     *
     */
    public Vector getDocuments()
    {
	return docList;
    }

    public Vector getDocumentsAsStrings()
    {
	return docAsStringList;
    }

    private void interpretLine(String txtLine) throws BibFormatException,
    ParserConfigurationException,
    TransformerException
    {
	StringTokenizer strTok = new StringTokenizer(txtLine,TOKENS);
	String element;
	// Blank lines and lines made only of colons have no tokens and are ignored.
	if (strTok.hasMoreTokens()) // if line contains tokens
	{
	    element = strTok.nextToken(); // read first token, which usually represents a tag
	    String appo = txtLine.substring(element.length());
	    // A tag line has "::" right after the first token: "TITLE :: Ants" gives ":: Ants". A line
	    // like "see: x" gives ": x", so it is treated as a continuation.
	    if (appo.startsWith(TOKENS)) // if tokens are present and
					 // first token is followed by other
					 // tokens, line is considered to be
					 // tag:
	    {
		list.add(txtLine.trim()); // add line, without empty
					  // spaces at right and left sides
					  // for clarity in xml document
					  // and correctness later on
		if (element.trim().toUpperCase().equals(ENDTAG))
		{
						// when end is reached, bibliographic item
						// is ready, so conversion to xml is done
		    Bib2XML translator = new Bib2XML(list);
		    // The END line itself is in the list, so it ends up as an END attribute of the root.
		    Document doc = translator.doFinal();
		    docList.add(doc);
		    docAsStringList.add(translator.toString());
		    // doFinal has already emptied the list; clearing keeps the next item starting empty
		    // regardless.
		    list.clear();
		}
	    }
	    else if (!(list.size()==0 & !txtLine.equals("")))
	    {
				// else if the token list is at least
				// one element length,
				// it is considered that
				// it is multiline tag value:
		String content = (String) list.get(list.size()-1);
		// Continuation lines before any tag line are dropped. Later ones join the last stored line
		// with one space: "TITLE :: Ant" then "colonies" gives "TITLE :: Ant colonies".
		content += (" "+txtLine.trim());
		list.set(list.size()-1,content);
	    }
	}
    }	
    

    /**
     * Method for testing purposes only.
     */
    private void doFinal()
    {
	while (!list.isEmpty())
	{
	    String item = (String) list.removeFirst();
	    System.out.println(item);
	}
    }

    
    private Vector docList;
    private Vector docAsStringList;
    private FileReader fileReader;
    private BufferedReader buffReader;
    private LinkedList list;
    private static String TOKENS = "::";
    private static String ENDTAG = "END";
    private static String OTHERACCESSTAG = "OTHER_ACCESS";
    private static String ABSTRACTTAG = "ABSTRACT";
}
