/*
 * Produces a grammar used for pruning. generateTrainingDataForPruneGrammar reads corpusParseTrees,
 * tags every non-leaf label and writes the trees to corpusForPruneGrammar. estimatePruneGrammar
 * then trains an LPCFGGrammar on that file and writes it to PruneGrammarFile, so it must run
 * second.
 */
package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

public class PreprocessorPruneGrammar {
	public static void generateTrainingDataForPruneGrammar() {
		PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(true);
		FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusParseTrees,
				ptbTreeNormaliser);
		IterationMonitor iterationmonitor = new IterationMonitor(GlobalParameters.hugeFileCount);
		File file = new File(GlobalParameters.corpusForPruneGrammar);
		try (FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			Writer w = new BufferedWriter(osw)) {
			while (fileLineIterator.hasNext()) {
				iterationmonitor.update();
				Tree<String> pennTree = fileLineIterator.next();
				// Mark every nonterminal node with -1:1.0
				Iterator<Tree<String>> nodeTrees = pennTree.iterator();
				while (nodeTrees.hasNext()) {
					Tree<String> nodeTree = nodeTrees.next();
					if (!nodeTree.isLeaf()) {
						String nonterminal = nodeTree.getLabel();
						// Example: label "NP" becomes "NP-1:1.0", while leaves keep their words.
						nodeTree.setLabel(nonterminal + "-1:1.0");
					}
				}
				w.write(pennTree.toString() + "\n");
			}
		} catch (IOException e) {
			System.err.println("Error with I/O: " + e.getMessage());
		}
	}
	
	/**
	 * Points the global input and output paths at the prune files before estimating; the globals
	 * keep these values after the call returns.
	 */
	public static void estimatePruneGrammar(){
		GlobalParameters.corpusParseTreesWithClusters = GlobalParameters.corpusForPruneGrammar;
		GlobalParameters.LPCFGGrammarFile = GlobalParameters.PruneGrammarFile;
		LPCFGGrammar locallpcfggrammar = new LPCFGGrammar();
		locallpcfggrammar.estimateAndWriteLPCFG();
	}
}
