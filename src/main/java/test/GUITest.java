package test;

import calvivel.factory.Factory;

import java.io.IOException;

import javax.swing.JFrame;

import rentelin.CalvivelPeerWS;
import rentelin.Nest;

import zallatix.MainToolbar;

/**
 * This client does some basic sanity checking for the bibliography GUI.
 */
public class GUITest
{
    public static void main(String[] args)
    {
	Factory factory = null;

	try
	{
	    // The factory is built from the command-line arguments. If loading fails, the process
	    // exits with status 1.
	    factory = new Factory(args);
	}
	catch (IOException ioe)
	{
	    ioe.printStackTrace();
	    System.exit(1);
	}

	CalvivelPeerWS workSpace = new CalvivelPeerWS(factory);
	// localNest has type rentelin.Nest, the type UnsharingForm casts to before unsharing.
	Nest localNest = workSpace.getNest();

	JFrame gui = new MainToolbar(localNest);

	gui.show();
    }
}
