package rentelin.storage;

import java.io.Serializable;

/**
 * Enables retrieval of a service provider using
 * all possible elements (i.e. depositorOS, Arch, description, etc)
 */
public class Query implements Serializable{

    /**
     * Constructor
     * @param element The attribute.
     * @param values The attribute value
     */    
    public Query(String element, String values) {
        // A content matches when the advertisement attribute named by element contains any of the
        // whitespace-separated words in values.
        elName = element;
        this.values = values;
    }         
    
    /**
     * Returns The element name
     */    
    public String getElementName() {
        return elName;
    }

    /**
     * Returns The element value
     */    
    public String getValues() {
        return values;
    }
    
    /**
     * The element name is matched case-insensitively against the advertisement's getter names.
     */
    private String elName, values;

            
}
