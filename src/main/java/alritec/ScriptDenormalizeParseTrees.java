/*
 * Command-line tool that denormalises a file of normalised parse trees. usePosixParser reads the
 * input and output paths and counts the input trees to set hugeFileCount. It then calls
 * PreprocessorNormDenorm.denormaliseCorpus, which reads GlobalParameters.corpusNorm and writes
 * GlobalParameters.corpusDenorm.
 */
package alritec;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class ScriptDenormalizeParseTrees {
	/**
	 * Prints an 80-column help text for the options; closing the PrintWriter also closes the
	 * stream passed in.
	 */
	public static void printUsage(String applicationName, Options options, OutputStream out) {
		PrintWriter writer = new PrintWriter(out);
		HelpFormatter usageFormatter = new HelpFormatter();
		usageFormatter.printHelp(writer, 80, applicationName, "Help:", options, 1, 1, "-------------------------------------------------------------", true);
		writer.close();
	}

	public static Options constructPosixOptions() {
		Options posixOptions = new Options();
		
		// Each option takes one argument.
		posixOptions.addOption(new Option("normalisedparsetrees", true, "Normalised Parse Trees (input)"));
		posixOptions.addOption(new Option("denormalisedparsetrees", true, "Denormalized Parse Trees (Output)"));
		return posixOptions;
	}

	public static void usePosixParser(String[] commandLineArguments) {
		CommandLineParser parser = new PosixParser();
		Options posixOptions = constructPosixOptions();
		System.err.print("Command line arguments: ");
		for (int i = 0; i < commandLineArguments.length; i++) {
			System.err.print(commandLineArguments[i] + " ");
		}
		System.err.println("");
		try {
			CommandLine commandLine = parser.parse(posixOptions, commandLineArguments);
			
			// Marks the input as already normalised.
			GlobalParameters.isCorpusOriginalNormalized = true;
			
			// corpusOriginal is set to the input too, so the tree count below reads that file.
			GlobalParameters.corpusOriginal = commandLine.getOptionValue("normalisedparsetrees");
			// Set the number of training instances
			ScriptDenormalizeParseTrees.settingNumberOfTrainingInstances();
			
			// The denormaliser reads corpusNorm, so the same input path is set here.
			GlobalParameters.corpusNorm = commandLine.getOptionValue("normalisedparsetrees");
			System.err.println("Input normalised data file: "+ GlobalParameters.corpusNorm);

			GlobalParameters.corpusDenorm = commandLine.getOptionValue("denormalisedparsetrees");
			System.err.println("Writing denorm data to "+ GlobalParameters.corpusDenorm);
			
			PreprocessorNormDenorm.denormaliseCorpus();
			

		} catch (ParseException parseException) {
			// Argument errors are only printed, and no file is processed.
			System.err.println("error with command-line arguments:\n" + parseException.getMessage());
		}
	}

	/**
	 * Counts the trees by iterating the whole input once; hugeFileCount becomes that count plus
	 * one and must be set before denormaliseCorpus builds its IterationMonitor.
	 */
	private static void settingNumberOfTrainingInstances() {
		System.err.print("Setting number of training instances: ");
		PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusOriginal,	treeNormaliser);
		int linecount = 0;
		while (fileLineIterator.hasNext()) {
			linecount++;
			fileLineIterator.next();
		}
		System.err.println(linecount);
		GlobalParameters.hugeFileCount = linecount + 1;
	}

	public static void main(String[] args) {
		System.out.println("Denormalise Parse Trees from input normalised trees");
		usePosixParser(args);
	}
}
