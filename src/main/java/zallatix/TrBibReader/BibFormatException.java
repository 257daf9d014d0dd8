package zallatix.TrBibReader;

/**
 * Signals that a bibliographic item is not formatted correctly.
 */
public class BibFormatException extends Exception
{
    public BibFormatException()
    {
    }

    /**
     * The message is kept only in this class's field; the superclass receives none.
     */
    public BibFormatException(String msg)
    {
	this.message = msg;
    }

    private String message;
}
