package test;

import calvivel.factory.Factory;
import calvivel.util.Log;

import antsim.Experiment;

/**
 * Test driver program for the Calvivel agent environment.<p>
 */
public class Test
{        
    /**
     * Basic tasks:
     * <ul>
     * <li>loads configuration files
     * <li>initializes an experiment
     * <li>evaluates it
     * </ul>
     */
    public static void main(String[] args)
    {
        // At least one XML configuration file path is required.
        if ( args.length == 0 ) {
            System.err.println("Usage: java test.Test <XML configuration file(s)>");
            System.exit(0);
        }

        try {
            // create a factory
            Factory factory = new Factory(args);
            Log.printlnFile(factory);
            
            // create entity
            Experiment experiment = (Experiment) factory.get("Experiment");
            
            // evaluate 
            experiment.evaluate();
        }
        catch ( Exception e )
        {
            // Failures are only logged, so main still returns normally.
            Log.printStackTrace(e);
        }
    }
}
