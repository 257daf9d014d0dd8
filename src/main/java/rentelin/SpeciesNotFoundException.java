package rentelin;

/**
* This exception is used when looking in a table using one
* of its keys (generally <code>species</code>) as a key.
*/
public class SpeciesNotFoundException extends java.lang.Exception
{

  /**
   * The searched species.
   */
  private java.lang.String species;

  /**
   * Constructor: record the species name.
   * @param species The value to record.
   */
  public SpeciesNotFoundException (java.lang.String species)
  {
    // No message is passed to the superclass, so getMessage() is null and the species is only
    // available through getSpecies().
    super ();
    this.species = species;
  }

  /**
   * Returns the searched species.
   * @return The searched species.
   */
  public java.lang.String getSpecies ()
  {
    return species;
  }
} // SpeciesNotFoundException class
