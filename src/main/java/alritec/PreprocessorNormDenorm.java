/*
 * Converts the original corpus into a normalised tree file, and that file back into a denormalised
 * one. normaliseCorpus streams trees from corpusOriginal through PTBTreeNormaliser into
 * corpusNorm, one tree per line. denormaliseCorpus reads corpusNorm through PTBTreeDenormaliser
 * and writes each tree to corpusDenorm, so corpusNorm must be written first. I/O errors are
 * printed and the method returns.
 */
package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class PreprocessorNormDenorm {
	public static void normaliseCorpus() {
            File file = new File(GlobalParameters.corpusNorm);
            try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
            	// Passes true only when the original corpus is not already marked as normalised.
            	PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(!GlobalParameters.isCorpusOriginalNormalized);
                FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusOriginal,ptbTreeNormaliser);
                IterationMonitor iterationmonitor = new IterationMonitor(GlobalParameters.hugeFileCount);
                while(fileLineIterator.hasNext()) {
                	iterationmonitor.update();
                    Tree<String> pennTree = fileLineIterator.next();
                    output.write(pennTree.toString());
                    output.newLine();
                }
            }
            catch (IOException e) {
            	System.err.println("error with input/output:\n"
    					+ e.getMessage());
            }
	}

	public static void denormaliseCorpus() {
        File file = new File(GlobalParameters.corpusDenorm);
        try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) { 
        	PTBTreeDenormaliser ptbTreeDenormaliser = new PTBTreeDenormaliser(true);
            FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusNorm,ptbTreeDenormaliser);
            IterationMonitor iterationmonitor = new IterationMonitor(GlobalParameters.hugeFileCount);
            while(fileLineIterator.hasNext()) {
            	iterationmonitor.update();
            	Tree<String> pennTree = fileLineIterator.next();
           	 	// The tree just read becomes the single child of a new node labelled ROOT, and
           	 	// that wrapper is what gets written.
           	 	Tree<String> rootTree = new Tree<String>("ROOT");
            	ArrayList<Tree<String>> newChildren = new ArrayList<Tree<String>>();
            	newChildren.add(pennTree);
           	 	rootTree.setChildren(newChildren);
           	 	output.write(rootTree.toString());
           	 	output.newLine();
            }
        }
        catch (IOException e) {
        	System.err.println("error with input/output:\n"
					+ e.getMessage());
        }
	}

}
