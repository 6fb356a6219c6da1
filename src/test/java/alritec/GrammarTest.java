/*
 * Exercises corpus statistics, latent-state sizing, cluster annotation, L-PCFG estimation with its
 * text and object forms, and the spectral grammar interface. Each test first sets static
 * GlobalParameters fields, such as file paths and limits, and only then constructs the objects
 * that use them. Those fields stay set for later tests. Every file a test reads or writes lives in
 * the per-test temporary folder.
 */
package alritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.berkeley.nlp.syntax.Tree;

public class GrammarTest {
	/**
	 * JUnit creates a fresh directory before each test and deletes it afterwards, so files from
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Files.write puts each string on its own line, so each argument becomes one tree line of the
	 * corpus file.
	 */
	private File write(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/**
	 * Arrays.asList gives a fixed-size view, so it is copied into the ArrayList type that the
	 * cluster queues require.
	 */
	private static ArrayList<Double> weights(Double... values) {
		return new ArrayList<Double>(Arrays.asList(values));
	}

	@Test
	public void corpusNonterminalsWithTheirFrequencies() throws Exception {
		// Preprocesses the English sample treebank into the temporary folder; the returned
		// interface then reads the training data.
		MatlabInterface mi = SampleCorpus.preprocess("eng-ptb", folder.getRoot());
		CorpusData corpusData = new CorpusData();
		mi.updatecorpusDataWithNonterminals(corpusData);
		int np = corpusData.nonterminalsAlphabet.lookupIndex("NP");
		int dt = corpusData.nonterminalsAlphabet.lookupIndex("DT");
		assertTrue(corpusData.interminals.contains(np) && corpusData.preterminals.contains(dt));
		// The interminal and preterminal counts must add up to the total nonterminal count.
		assertEquals(corpusData.interminals.size() + corpusData.preterminals.size(), corpusData.nonterminals.size());
		assertEquals("NP", mi.getNonterminalAlphabet(corpusData, np));
		// NP occurs 12 times in the sample training trees.
		assertEquals(12, mi.getFrequencyNonterminalAlphabet(corpusData, np));
		// lookupIndex gives -1 for an unknown label, so ROOT is not in the alphabet built from the
		// corpus.
		assertEquals(-1, corpusData.nonterminalsAlphabet.lookupIndex("ROOT"));
	}

	@Test
	public void latentStatesGrowWithFrequencyBetweenTheLimits() {
		// The limits are saved so they can be restored below, because static fields outlive this
		// test; a failing assertion skips the restore.
		int lower = GlobalParameters.dataSVDLowerLimit, upper = GlobalParameters.dataSVDUpperLimit, m = GlobalParameters.mSVD;
		GlobalParameters.dataSVDLowerLimit = 100;
		GlobalParameters.dataSVDUpperLimit = 1000;
		GlobalParameters.mSVD = 11;
		MatlabInterface mi = new MatlabInterface();
		// With limits 100 and 1000 and mSVD 11: a frequency of 100 gives 1, 1000 gives 11, and
		// frequencies strictly between them give counts from 2 (at 101) up to 10 (at 999).
		assertEquals(1, mi.getmSVD(100));
		assertEquals(2, mi.getmSVD(101));
		assertEquals(5, mi.getmSVD(450));
		assertEquals(10, mi.getmSVD(999));
		assertEquals(11, mi.getmSVD(1000));
		GlobalParameters.dataSVDLowerLimit = lower;
		GlobalParameters.dataSVDUpperLimit = upper;
		GlobalParameters.mSVD = m;
	}

	@Test
	public void clusterWeightsAreWrittenOnLabelsInPostorder() throws Exception {
		// Two training trees, each with one NN, one VB and one S.
		GlobalParameters.corpusParseTrees = write("train", "(S (NN x) (VB y))", "(S (NN z) (VB w))").getPath();
		GlobalParameters.corpusParseTreesWithClusters = new File(folder.getRoot(), "clusters").getPath();
		CorpusData corpusData = new CorpusData();
		// Each queue holds one weight list per occurrence of the label, in corpus order: the NN
		// over x gets [0, 0.25] and the NN over z gets [1, 0].
		Queue<ArrayList<Double>> nn = new LinkedList<ArrayList<Double>>(Arrays.asList(weights(0.0, 0.25), weights(1.0, 0.0)));
		Queue<ArrayList<Double>> vb = new LinkedList<ArrayList<Double>>(Arrays.asList(weights(0.5, 0.5), weights(0.0, 1.0)));
		Queue<ArrayList<Double>> s = new LinkedList<ArrayList<Double>>(Arrays.asList(weights(1.0), weights(1.0)));
		corpusData.updateNonterminalsClusterInfo("NN", nn);
		corpusData.updateNonterminalsClusterInfo("VB", vb);
		corpusData.updateNonterminalsClusterInfo("S", s);
		// A label gains "-k:w" for each nonzero weight, with k counting positions from 1. So [0,
		// 0.25] becomes NN-2:0.25, a zero weight is dropped, and 1.0 is written as 1.
		List<String> expected = Arrays.asList("(S-1:1 (NN-2:0.25 x) (VB-1:0.5-2:0.5 y))", "(S-1:1 (NN-1:1 z) (VB-2:1 w))");
		corpusData.updateAndWriteNTWithClusters();
		assertEquals(expected, Files.readAllLines(new File(GlobalParameters.corpusParseTreesWithClusters).toPath()));
		// the cluster information is kept for a second writing
		corpusData.updateAndWriteNTWithClusters();
		assertEquals(expected, Files.readAllLines(new File(GlobalParameters.corpusParseTreesWithClusters).toPath()));
	}

	/**
	 * The map must not be empty, so the check cannot pass on no data; the failure message names
	 * the key whose sum is off.
	 */
	private static void sumTo1(Map<String, Double> sums) {
		assertTrue(!sums.isEmpty());
		for (Map.Entry<String, Double> sum : sums.entrySet())
			assertEquals(sum.getKey(), 1.0, sum.getValue(), 1e-9);
	}

	/**
	 * The lines are sorted before comparison, so two files with the same lines in a different
	 * order compare equal.
	 */
	private static List<String> sortedLines(File file) throws Exception {
		List<String> lines = Files.readAllLines(file.toPath());
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void lpcfgIsEstimatedNormalisedAndSavedAsAnObject() throws Exception {
		// The -LRB- label contains hyphens of its own before the "-1:1" cluster suffix.
		GlobalParameters.corpusParseTreesWithClusters = write("clusters",
				"(S-1:0.5-2:0.5 (NP-1:1 (DT-1:1 the) (NN-2:1 cat)) (VP-1:1 (VB-1:1 runs) (NN-1:0.3-2:0.7 home)))",
				"(S-2:1 (NP-2:1 (-LRB--1:1 -LRB-) (NN-1:1 dog)) (VB-1:1 sleeps))").getPath();
		File text = new File(folder.getRoot(), "grammar.txt");
		GlobalParameters.LPCFGGrammarFile = text.getPath();
		LPCFGGrammar grammar = new LPCFGGrammar();
		grammar.estimateAndWriteLPCFG();

		Map<String, Double> term = new HashMap<String, Double>(), binary = new HashMap<String, Double>();
		double root = 0;
		for (String line : Files.readAllLines(text.toPath())) {
			String[] fields = line.trim().split(" ");
			// Gives the index of the first "state:weight" field. Root lines start at field 3
			// ("root S 3 1:1"), term lines at 5 ("term NN -> cat 2 1:0.5"), and binary lines at 8,
			// after three state counts. Any other line gets fields.length, so the loop skips it.
			int first = fields[0].equals("root") ? 3 : fields[0].equals("term") ? 5 : fields[0].equals("binary") ? 8 : fields.length;
			for (int i = first; i < fields.length; i++) {
				String[] pair = fields[i].split(":");
				double value = Double.parseDouble(pair[1]);
				// Term sums are keyed by label and latent state. Binary sums are keyed by label
				// and the first number of the comma-separated triple, so each distribution is
				// summed per parent state.
				if (fields[0].equals("root"))
					root += value;
				else if (fields[0].equals("term"))
					term.merge(fields[1] + " " + pair[0], value, Double::sum);
				else
					binary.merge(fields[1] + " " + pair[0].split(",")[0], value, Double::sum);
			}
		}
		assertEquals(1.0, root, 1e-9);
		sumTo1(term);
		sumTo1(binary);
		// The hyphenated -LRB- label was read with its latent state 1 intact.
		assertTrue(term.containsKey("-LRB- 1"));
		// S gets 2 latent states because its annotations use clusters 1 and 2.
		assertEquals(2, grammar.ntlatentstates.get(grammar.nonterminalsAlphabet.lookupIndex("S")).intValue());

		File object = new File(folder.getRoot(), "grammar.obj");
		// The object form is read back into a new grammar. Its rule and parameter maps must equal
		// the originals, and its text output must match the first file line for line in any order.
		grammar.writeObject(object.getPath());
		LPCFGGrammar read = new LPCFGGrammar();
		read.readObject(object.getPath());
		assertEquals(grammar.binaryrules, read.binaryrules);
		assertEquals(grammar.tParameters, read.tParameters);
		File again = new File(folder.getRoot(), "again.txt");
		read.writeToFile(again.getPath());
		assertEquals(sortedLines(text), sortedLines(again));
	}

	@Test
	public void spectralGrammarCarriesTheParametersTheHostSets() throws Exception {
		// A single training tree, from which the grammar basics are built.
		GlobalParameters.corpusParseTrees = write("train", "(S (NP (DT the) (NN cat)) (VB runs))").getPath();
		MatlabInterface mi = new MatlabInterface();
		SpectralLPCFGGrammar grammar = new SpectralLPCFGGrammar();
		// This test calls them in this order: basics from the corpus, then one latent-state count
		// per label, then parameter allocation sized by those counts.
		mi.updateLPCFGGrammarBasics(grammar);
		String[] labels = { "S", "NP", "DT", "NN", "VB" };
		// S and NN get 2 latent states; NP, DT and VB get 1.
		int[] states = { 2, 1, 1, 2, 1 };
		for (int i = 0; i < labels.length; i++)
			mi.updateLPCFGGrammarNTState(grammar, labels[i], states[i]);
		mi.initializeGrammarParameters(grammar);

		int s = mi.lookupNonterminal(grammar, "S"), np = mi.lookupNonterminal(grammar, "NP"), nn = mi.lookupNonterminal(grammar, "NN");
		int unary = mi.lookupRule(grammar, mi.getUnaryCNFRule(nn, mi.lookupTerminal(grammar, "cat")));
		// The binary rule lookup also takes the two child subtrees, here NP and VB of the first
		// training tree.
		Tree<String> tree = mi.getFileLineIterator().next();
		List<Tree<String>> children = tree.getChildren();
		int binary = mi.lookupRule(grammar, mi.getBinaryCNFRule(s, np, mi.lookupNonterminal(grammar, "VB"), children.get(0), children.get(1)));
		assertEquals(1, mi.getRuleCount(grammar, unary));
		// A word that does not occur in the training tree gives -1.
		assertEquals(-1, mi.lookupTerminal(grammar, "dog"));

		// Sets S's root weight for state 1 to 0.75, the NN -> cat weight for state 0 to 0.5, and
		// the S -> NP VB weight at flat index 1 to 0.25.
		mi.updatePiParameter(grammar, s, 1, 0.75);
		mi.updateQParameter(grammar, unary, 0, 0.5);
		mi.updateTParameter(grammar, binary, 1, 0.25);
		File file = new File(folder.getRoot(), "spectral.txt");
		mi.writeGrammarToFile(grammar, file.getPath());
		List<String> lines = Files.readAllLines(file.toPath());
		// Each line gives the state counts and then one value per state, each followed by a space.
		// "root S 2 0 0.75" has state 0 at 0 and state 1 at 0.75. The binary line's 2 1 1 gives
		// two values, with index 1 at 0.25.
		assertTrue(lines.contains("root S 2 0 0.75 "));
		assertTrue(lines.contains("term NN -> cat 2 0.5 0 "));
		assertTrue(lines.contains("binary S -> NP VB 2 1 1 0 0.25 "));
	}
}
