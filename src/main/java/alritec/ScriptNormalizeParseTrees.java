/*
 * Command-line entry point that reads the paths of an input treebank and an output file, counts
 * the trees in the input, and then calls PreprocessorNormDenorm.normaliseCorpus to write the
 * normalised trees. The option values reach later steps only through static fields of
 * GlobalParameters, so corpusOriginal must be set before the count and corpusNorm before
 * normalisation.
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

/**
 * Command-line script that reads the original (non-normalised) parse trees
 * and writes their normalised form.
 * 
 */
public class ScriptNormalizeParseTrees {

	/**
	 * Prints 80-column help with a generated usage line, one space of left and description
	 * padding, and a dashed footer; closing the PrintWriter also closes out.
	 */
	public static void printUsage(String applicationName,
			Options options, OutputStream out) {
		final PrintWriter writer = new PrintWriter(out);
		final HelpFormatter usageFormatter = new HelpFormatter();
		usageFormatter.printHelp(writer, 80, applicationName, "Help:", options,
				1, 1, "-------------------------------------------------------------", true);
		writer.close();
	}

	/**
	 * Both options take one argument and neither is marked required, so an absent option yields a
	 * null value from getOptionValue rather than a ParseException.
	 */
	public static Options constructPosixOptions() {
		final Options posixOptions = new Options();
		posixOptions.addOption(new Option("originalparsetrees", true,
				"Original Parse Trees (make sure it is not already normalized)"));
		posixOptions.addOption(new Option("normalisedparsetrees", true,
				"Normalised Parse Trees (output)"));
		return posixOptions;
	}

	public static void usePosixParser(final String[] commandLineArguments) {
		final CommandLineParser cmdLinePosixParser = new PosixParser();
		final Options posixOptions = constructPosixOptions();
		CommandLine commandLine;

		System.err.print("Command line arguments: ");
		for (int i = 0; i < commandLineArguments.length; i++)
			System.err.print(commandLineArguments[i] + " ");
		System.err.println("");

		try {
			commandLine = cmdLinePosixParser.parse(posixOptions,
					commandLineArguments);
			GlobalParameters.isCorpusOriginalNormalized = false;
			GlobalParameters.corpusOriginal = commandLine
					.getOptionValue("originalparsetrees");
			System.err.println("Original data file: "
					+ GlobalParameters.corpusOriginal);
			// Must come after corpusOriginal is assigned, because the count reads that path.
			settingNumberOfTrainingInstances();

			
			GlobalParameters.corpusNorm = commandLine
					.getOptionValue("normalisedparsetrees");
			System.err.println("Writing norm data to "
					+ GlobalParameters.corpusNorm);
			
			
			
			//normalising the given set of parse trees
			//and writing them to the output file
			PreprocessorNormDenorm.normaliseCorpus();
			

		} catch (ParseException parseException) // checked exception
		{
			// On a parse error only this message is printed; no counting or normalisation takes
			// place.
			System.err
					.println("error with command-line arguments:\n"
							+ parseException.getMessage());
		}
	}

	/**
	 * Steps through every tree of corpusOriginal, discarding each one, and stores the count plus
	 * one in hugeFileCount (3 trees give 4); extractBasicInfo later passes that value to
	 * IterationMonitor as its total.
	 */
	private static void settingNumberOfTrainingInstances() {
		System.err.print("Setting number of training instances: ");
		final PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(
				GlobalParameters.corpusOriginal, treeNormaliser);
		int linecount = 0;
		while (fileLineIterator.hasNext()) {
			linecount++;
			fileLineIterator.next();
		}
		System.err.println(linecount);

		GlobalParameters.hugeFileCount = linecount + 1;
	}

	public static void main(final String[] args) {
		System.out.println("Normalise Parse Trees from Original (non-normalized) Trees");
		usePosixParser(args);
	}
}
