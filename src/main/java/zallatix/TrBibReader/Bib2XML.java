package zallatix.TrBibReader;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class translates a bibliographic item from the TrBib bibliographic
 * format to TrBib XML.
 */
public class Bib2XML
{
    /**
     * @param list LinkedList containing tokens of the bibliographic item.
     */
    public Bib2XML(LinkedList list)
    {
	// The list is consumed: doFinal removes every item from it.
	this.list = list;
    }

    /**
     * Performs the final conversion to an XML document using DOM
     * API. It gets as input the contents of the list variable of
     * this class. 
     *
     * It gets those tokens, separates them into 'types' and 'values'
     * removing the tokens TOKENS that have no more reason to exist
     * and makes them either an attribute of the TrBib element or an
     * Element.
     * 
     */
    public Document doFinal() throws ParserConfigurationException,
				     TransformerException
    {
	// Builds a new document each call. toString and print use the last one, so doFinal must run
	// first.
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	DocumentBuilder db = dbf.newDocumentBuilder();
	doc = db.newDocument();
	Element root = doc.createElement(ROOT); // root element
	
	while (!list.isEmpty())
	{
	    String item = (String) list.removeFirst();
	    StringTokenizer tok = new StringTokenizer(item,TOKENS);
	    // Each item has the form "TAG :: value". The tokenizer splits on every ':', so the first
	    // token is the tag up to the first colon.
	    String el = tok.nextToken();
	    // The value is cut from the item itself, skipping the tag and two colons, so colons inside
	    // the value survive. E.g. "TITLE :: Ants: a study" gives "TITLE " and " Ants: a study".
	    String el2 = item.substring(el.length()+2);
	    if (el.trim().equals(AUTHOR)) // if token is AUTHOR,
					  // add an AUTHOR ELEMENT
	    {
		Element elAuth = doc.createElement(el.trim());
		elAuth.setAttribute("NAME",el2.trim()); // firstly, the author
					      // name is displayed as
					      // the name attribute of the
					      // AUTHOR element

		
		// secondly, the following item is taken as the
		// author's contact info and added as attribute, i.e.
		// AUTHOR a :: b AUTHOR_ADDRESS :: academic address =>
		// <AUTHOR NAME="a" AUTHOR_ADDRESS="academic address">
		String item2 = (String) list.removeFirst();
		// AUTHOR must be followed by another item holding the contact line. If AUTHOR is last,
		// removeFirst throws NoSuchElementException.
		StringTokenizer tok2 = new StringTokenizer(item2,TOKENS);
		String contact = tok2.nextToken();
		String contactVal = item2.substring(contact.length()+2);
		elAuth.setAttribute(contact.trim(),contactVal.trim());
		root.appendChild(elAuth); // and finally, append the AUTHOR
					  // to the root element
	    }
	    else
		root.setAttribute(el.trim(),el2.trim()); 
	}
	// Tags other than AUTHOR become root attributes, so a repeated tag keeps only its last value.
	doc.appendChild(root);

	return doc;
    }

    public String toString()
    {
	try
	{
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer t = tf.newTransformer();
	

	    // Serializes the last document built. A transform failure ends the whole process.
	    DOMSource domSrc = new DOMSource(doc.getDocumentElement());
	    StringWriter sWriter = new StringWriter();
	    StreamResult streamRes = new StreamResult(sWriter);
	    t.transform(domSrc,streamRes);

	    return sWriter.toString();
	}
	catch (TransformerException te)
	{
	    te.printStackTrace();
	    System.exit(0);
	}

	return null;
    }

    /**
     * Method only for testing purposes.
     */
    public void print() throws TransformerException
    {
	System.out.println();
	TransformerFactory tf = TransformerFactory.newInstance();
	Transformer t = tf.newTransformer();
	
	DOMSource domSrc = new DOMSource(doc.getDocumentElement());
	StreamResult streamRes = new StreamResult(System.out);
	t.transform(domSrc,streamRes);
	System.out.println();
    }

    private LinkedList list;
    private Document doc;
    /**
     * Used as a delimiter set, so each single ':' splits a token, not only the pair.
     */
    private static String TOKENS = "::";
    private static String AUTHOR = "AUTHOR";
    private static String ROOT = "TrBib"; 
}
