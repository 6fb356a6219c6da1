/*
 * Stands in for the MATLAB driver of training, which is not on these machines: it does the host's
 * part and no more. Its clustering is a plain stand-in for MATLAB's SVD and clustering: each node
 * goes to latent state (index of phi's first non-zero value) modulo its nonterminal's state
 * count, plus one, with weight 1.0.
 *
 * Usage: java -cp "target/classes:$(cat target/classpath.txt)" examples/TrainLPCFG.java TREEBANK OUTPUTDIR
 */
import alritec.ClusterSpectralFeatureGenerator;
import alritec.CorpusData;
import alritec.FileLineIterator;
import alritec.GlobalParameters;
import alritec.InsideTree;
import alritec.LPCFGGrammar;
import alritec.MatlabInterface;
import alritec.NAACLFeaturesDictionary;
import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

/**
 * Trains an L-PCFG from TREEBANK into OUTPUTDIR. Expects exactly two arguments (treebank, output
 * directory) and reads nothing else from the command line.
 */
public class TrainLPCFG {
	public static void main(String[] args) {
		MatlabInterface mi = new MatlabInterface();

		// 1. options, then preprocessing
		GlobalParameters.languageAndTrainingData = "eng-ptb";
		GlobalParameters.corpusOriginal = args[0];
		GlobalParameters.outputDirectory = args[1];
		// The output directory has to exist before train.clusters and grammar.txt are written
		// under it.
		new File(args[1]).mkdirs();
		GlobalParameters.featuresUsed = "naacl";
		GlobalParameters.rarewordHandling = "pos";
		GlobalParameters.preterminalHandling = "pos";
		GlobalParameters.rarewordCutoff = 1;
		mi.settingNumberOfTrainingInstances();
		mi.preprocessTrainingCorpus();
		mi.preprocessDevAndTestCorpus();

		// 2. feature dictionary and generator
		NAACLFeaturesDictionary dictionary = new NAACLFeaturesDictionary();
		mi.updateNAACLDictionary(dictionary);
		ClusterSpectralFeatureGenerator generator = mi.getClusterSpectralFeatureGenerator(dictionary);
		// Installed before any phi or psi is computed below, and is never replaced during the run.
		GlobalParameters.featuregenerator = generator;

		// 3. nonterminals and their numbers of latent states
		CorpusData corpusData = new CorpusData();
		mi.updatecorpusDataWithNonterminals(corpusData);
		HashMap<String, Integer> latentStates = new HashMap<String, Integer>();
		// One queue per nonterminal. Weight lists are appended in postorder, tree by tree, so each
		// queue follows the order the nodes appear in the corpus.
		HashMap<String, Queue<ArrayList<Double>>> clusters = new HashMap<String, Queue<ArrayList<Double>>>();
		for (int ntId : corpusData.nonterminals) {
			String nonterminal = mi.getNonterminalAlphabet(corpusData, ntId);
			latentStates.put(nonterminal, mi.getmSVD(mi.getFrequencyNonterminalAlphabet(corpusData, ntId)));
			clusters.put(nonterminal, mi.getQueueOfDoubleArray());
		}

		// 4. features of each node in postorder, and the stand-in clustering
		FileLineIterator trees = mi.getFileLineIterator();
		int treeId = 0;
		while (trees.hasNext()) {
			Tree<String> tree = trees.next();
			Map<Tree<String>, Constituent<String>> constituents = tree.getConstituents();
			Iterator<Tree<String>> nodes = mi.getPostOrderNodeListIterator(tree);
			while (nodes.hasNext()) {
				Tree<String> node = nodes.next();
				if (!mi.isNodeTreeNotLeaf(node))
					continue;
				InsideTree inside = mi.getInsideTreeT1(node, constituents, treeId);
				double[] phi = mi.getPhiInsideTree(inside);
				mi.getPsiOutsideTree(mi.getOutsideTree(tree, constituents, inside));
				// The scan assumes phi has at least one non-zero entry.
				int firstNonZero = 0;
				while (phi[firstNonZero] == 0)
					firstNonZero++;
				// Unboxing throws if a node's label is not among corpusData's nonterminals, so
				// every non-leaf label must be listed there.
				int m = latentStates.get(node.getLabel());
				ArrayList<Double> weights = mi.getDoubleArray();
				// One weight per latent state. For example, a first non-zero at index 6 with m = 4
				// gives 6 % 4 = 2, so the weights are [0, 0, 1, 0].
				for (int k = 0; k < m; k++)
					weights.add(k == firstNonZero % m ? 1.0 : 0.0);
				clusters.get(node.getLabel()).add(weights);
			}
			treeId++;
		}

		// 5. the trees with each node's cluster weights
		for (String nonterminal : clusters.keySet())
			corpusData.updateNonterminalsClusterInfo(nonterminal, clusters.get(nonterminal));
		GlobalParameters.corpusParseTreesWithClusters = args[1] + "/train.clusters";
		// Runs only after every tree is clustered, because each queue must be complete before it
		// is written.
		corpusData.updateAndWriteNTWithClusters();

		// 6. the L-PCFG
		GlobalParameters.LPCFGGrammarFile = args[1] + "/grammar.txt";
		// Runs after the clustered trees are written and the grammar file name is set.
		new LPCFGGrammar().estimateAndWriteLPCFG();
		System.out.println("Grammar written to " + GlobalParameters.LPCFGGrammarFile);
	}
}
