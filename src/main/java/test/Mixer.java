/*
 * Prints the lines of one text file in a random order. Every line is read into a list, the list is
 * scrambled by random pairwise swaps, and the result goes to standard output.
 */
package test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;

public class Mixer
{
    /**
     * Number of swaps per line: with 5 lines the swap loop runs 10 times.
     */
    private static final int ITERATIONS = 2;
    
    public static void main(String[] args) throws Exception
    {
	if (args.length!=1)
	{
	    System.out.println("Usage: Mixer file-in");
	    return;
	}

	ArrayList documents = new ArrayList();

	FileReader freader = new FileReader(args[0]);
	BufferedReader reader = new BufferedReader(freader);
	String s;
	while ((s=reader.readLine()) != null)
	{
	    documents.add(s);
	}

	// shuffle by swapping random pairs of lines
	Random random = new Random();
	// An empty file gives zero passes, so nextInt, which rejects a zero bound, is never called. A
	// pair with p equal to q leaves the list unchanged.
	for (int i=0; i<ITERATIONS*documents.size(); i++)
	{
	    int p = random.nextInt(documents.size());
	    int q = random.nextInt(documents.size());
	    Object temp = documents.get(p);
	    documents.set(p,documents.get(q));
	    documents.set(q,temp);
	}

	for (int i=0; i<documents.size(); i++)
	{
	    System.out.println(documents.get(i));
	}
    }
}
