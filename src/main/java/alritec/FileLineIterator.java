package alritec;

import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a file with one bracketed tree a line and hands out each tree after the processor.
 * Blank lines are skipped; an unlabelled top bracket becomes ROOT.
 */
public class FileLineIterator
{
	private BufferedReader reader;
	private String nextLine;
	private PTBTreeProcessor processor;

	public FileLineIterator(String fileName, PTBTreeProcessor processor)
	{
		this.processor= processor;
		try
		{
			reader= new BufferedReader(new FileReader(fileName));
			// Reads one non-blank line ahead so that hasNext is a plain null check.
			readNextLine();
		}
		catch (IOException e)
		{
			// If the file cannot be opened, nextLine stays null and the iterator is empty.
			System.err.println("Error with I/O: "+e.getMessage());
		}
	}

	private void readNextLine() throws IOException
	{
		do
		{
			nextLine= reader.readLine();
		}
		while (nextLine != null && nextLine.trim().length() == 0);
		// The reader is closed as soon as the end of the file is reached.
		if (nextLine == null)
			reader.close();
	}

	public boolean hasNext()
	{
		return nextLine != null;
	}

	public Tree<String> next()
	{
		Tree<String> tree= new Trees.PennTreeReader(new StringReader(nextLine)).next();
		try
		{
			readNextLine();
		}
		catch (IOException e)
		{
			System.err.println("Error with I/O: "+e.getMessage());
			// A read error ends iteration after the current tree.
			nextLine= null;
		}
		return processor.process(tree);
	}
}
