/*
 * Estimates a latent-annotated PCFG from a file of parse trees whose node labels carry
 * "cluster:value" pairs, and writes it out as text. The corpus is read twice. The first pass,
 * extractBasicInfo, assigns ids to labels, words and rules, records each nonterminal's
 * latent-state count and allocates zero-filled parameter arrays sized from those counts. The
 * second pass, estimateLPCFG, adds weighted counts into those arrays, mlEstimation then divides
 * them into probabilities, and writeToFile emits sparse lines. The alphabets and maps are shared
 * state that the first pass must fill before any later step can index them.
 */
package alritec;

import cern.colt.function.DoubleFunction;
import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LPCFGGrammar implements Serializable {

	private static final long serialVersionUID = 2331296769837709347L;
	public Alphabet nonterminalsAlphabet;
	/**
	 * Union of interminals and preterminals; the two sets share one id space from
	 * nonterminalsAlphabet, so a label seen in both roles appears in both.
	 */
	public HashSet<Integer> nonterminals;
	public HashSet<Integer> interminals;
	public HashSet<Integer> preterminals;
	/**
	 * Maps a nonterminal id to the largest cluster number read from the last cluster segment of
	 * any of its labels in the first pass; every array size below is derived from these counts.
	 */
	public HashMap<Integer, Integer> ntlatentstates;
	public Alphabet terminalsAlphabet;
	public Alphabet rulesAlphabet;
	public HashSet<Integer> binaryrules;
	public HashSet<Integer> unaryrules;
	/**
	 * Root probabilities per interminal id, one cell per latent state; only trees whose root is a
	 * binary node add mass here.
	 */
	public ConcurrentHashMap<Integer, DoubleMatrix1D> piParameters;
	/**
	 * Emission parameters per unary rule id, one cell per latent state of the rule's preterminal.
	 */
	public ConcurrentHashMap<Integer, DoubleMatrix1D> qParameters;
	/**
	 * Binary-rule parameters per rule id, flattened from a three-way array of parent, left and
	 * right latent states in that order, with the right state varying fastest.
	 */
	public ConcurrentHashMap<Integer, DoubleMatrix1D> tParameters;
	/**
	 * Per nonterminal and latent state, the total mass that mlEstimation divides q and t by; it is
	 * filled during estimateLPCFG.
	 */
	public HashMap<Integer, DoubleMatrix1D> normalisingparameters;

	/**
	 * Counting is turned on for all three alphabets, matching resetObject, which builds the same
	 * empty state.
	 */
	public LPCFGGrammar() {

		nonterminalsAlphabet = new Alphabet();
		nonterminalsAlphabet.turnOnCounts();
		nonterminals = new HashSet<Integer>();
		interminals = new HashSet<Integer>();
		preterminals = new HashSet<Integer>();
		ntlatentstates = new HashMap<Integer, Integer>();
		terminalsAlphabet = new Alphabet();
		terminalsAlphabet.turnOnCounts();
		rulesAlphabet = new Alphabet();
		rulesAlphabet.turnOnCounts();
		binaryrules = new HashSet<Integer>();
		unaryrules = new HashSet<Integer>();
		piParameters = new ConcurrentHashMap<Integer, DoubleMatrix1D>();
		qParameters = new ConcurrentHashMap<Integer, DoubleMatrix1D>();
		tParameters = new ConcurrentHashMap<Integer, DoubleMatrix1D>();
		normalisingparameters = new HashMap<Integer, DoubleMatrix1D>();
	}

	/**
	 * Replaces every collection with a fresh empty one rather than clearing it, so any references
	 * handed out earlier keep the old contents.
	 */
	public void resetObject() {

		nonterminalsAlphabet = new Alphabet();
		nonterminalsAlphabet.turnOnCounts();
		nonterminals = new HashSet<Integer>();
		interminals = new HashSet<Integer>();
		preterminals = new HashSet<Integer>();
		ntlatentstates = new HashMap<Integer, Integer>();
		terminalsAlphabet = new Alphabet();
		terminalsAlphabet.turnOnCounts();
		rulesAlphabet = new Alphabet();
		rulesAlphabet.turnOnCounts();
		binaryrules = new HashSet<Integer>();
		unaryrules = new HashSet<Integer>();
		piParameters = new ConcurrentHashMap<Integer, DoubleMatrix1D>();
		qParameters = new ConcurrentHashMap<Integer, DoubleMatrix1D>();
		tParameters = new ConcurrentHashMap<Integer, DoubleMatrix1D>();
		normalisingparameters = new HashMap<Integer, DoubleMatrix1D>();
	}

	/**
	 * The three stages must run in this order: estimateLPCFG and mlEstimation look up arrays that
	 * only extractBasicInfo creates, and writeToFile prints the normalised values.
	 */
	public void estimateAndWriteLPCFG() {

		TickTock trainingClock1 = new TickTock("LPCFG-Basics");
		System.err.println("Reading trees (one-by-one) from the file: "
				+ GlobalParameters.corpusParseTreesWithClusters);
		extractBasicInfo();
		trainingClock1.tock();

		TickTock trainingClock2 = new TickTock("LPCFG-Estimate");
		System.err.println("Reading trees (one-by-one) from the file: "
				+ GlobalParameters.corpusParseTreesWithClusters);
		estimateLPCFG();
		System.err.print("\nNormalising parameters ...");
		mlEstimation();
		trainingClock2.tock();

		TickTock trainingClock3 = new TickTock("LPCFG-Writing");
		System.err.println("Writing LPCFG to the file: "
				+ GlobalParameters.LPCFGGrammarFile);
		// A write failure is reported on stderr and not rethrown, so callers cannot tell from this
		// method whether the file was produced.
		try {
			writeToFile(GlobalParameters.LPCFGGrammarFile);
		} catch (IOException e) {
			System.err.println("Error with Input/Output: " + e.getMessage());
		}
		trainingClock3.tock();

	}

	/**
	 * Second pass over the same file; it depends on the first pass having built the rule ids and
	 * zero arrays, because the update methods only read ntlatentstates and fetch existing arrays.
	 */
	private void estimateLPCFG() {

		PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(
				GlobalParameters.corpusParseTreesWithClusters, ptbTreeNormaliser);
		IterationMonitor iterationmonitor = new IterationMonitor(
				GlobalParameters.hugeFileCount);
		while (fileLineIterator.hasNext()) {

			iterationmonitor.update();

			// Parse trees are processed
			Tree<String> pennTree = fileLineIterator.next();

			// for each node other than the terminal nodes
			Iterator<Tree<String>> nodeTrees = pennTree.iterator();
			while (nodeTrees.hasNext()) {
				Tree<String> nodeTree = nodeTrees.next();
				if (nodeTree.isLeaf())
					continue;

				// A single-word tree has a preterminal root, which takes this branch, so it
				// contributes to q but never to pi.
				if (nodeTree.isPreTerminal()) { // POS-tag -> Word
					updateLPCFGforUnaryRule(nodeTree);

				} else { // X -> Y Z
					boolean isRoot;
					// Only the tree's top node counts as the root for pi; every other binary node
					// passes false.
					if (nodeTree.equals(pennTree)) {
						isRoot = true;
					} else {
						isRoot = false;
					}
					updateLPCFGforBinaryRule(nodeTree, isRoot);
				}

			}
		}

	}

	/**
	 * Turns the accumulated counts into probabilities: pi against one grand total, q and t against
	 * the per-cluster mass of their left-hand nonterminal.
	 */
	private void mlEstimation() {

		// pi's
		System.err.print("pi ...");
		// Sums every pi cell over all interminals, so pi is normalised as one distribution across
		// all root labels and states rather than per label.
		double total_pi = 0;
		Iterator<Integer> interminals_iterator_1 = interminals.iterator();
		while (interminals_iterator_1.hasNext()) {
			int interminalId = interminals_iterator_1.next().intValue();
			DoubleMatrix1D pi_array = piParameters.get(interminalId);
			total_pi += pi_array.zSum();
		}
		// The function is built from the grand total and applied to every cell of every pi array.
		DoubleFunction normfunc_pi = new NormalisationFunctionPi(total_pi);
		Iterator<Integer> interminals_iterator_2 = interminals.iterator();
		while (interminals_iterator_2.hasNext()) {
			int interminalId = interminals_iterator_2.next().intValue();
			piParameters.get(interminalId).assign(normfunc_pi);
		}

		// q[clusterId] / normalising parameter of the preterminal cluster
		System.err.print("q ...");
		Iterator<Integer> unaryrules_iterator = unaryrules.iterator();
		while (unaryrules_iterator.hasNext()) {
			int unaryruleId = unaryrules_iterator.next().intValue();
			CNFRule unaryRule = (CNFRule) rulesAlphabet.reverseMap
					.get(unaryruleId);
			// The preterminal's normaliser holds the summed weight of every word it emitted in
			// each cluster, so after division q sums to one over words for each cluster.
			int preterminal = unaryRule.a();

			DoubleMatrix1D q_array = qParameters.get(unaryruleId);
			IntArrayList indexList = new IntArrayList();
			DoubleArrayList valueList = new DoubleArrayList();
			// Only nonzero cells are visited, so cells that never received mass stay zero and are
			// never divided.
			q_array.getNonZeros(indexList, valueList);

			for (int i = 0; i < indexList.size(); i++) {

				double preval = valueList.get(i);
				int clusterId = indexList.get(i);
				double normparam = normalisingparameters.get(preterminal)
						.getQuick(clusterId);
				// Example: cluster 1 of a preterminal gets weight 0.6 twice on one word and 0.3 on
				// another; the normaliser is 1.5, so the first rule's q becomes 1.2 / 1.5 = 0.8
				// and the second 0.2.
				double newVal = preval / normparam;
				qParameters.get(unaryruleId).setQuick(clusterId, newVal);
			}
		}

		// t[ijk] / normalising parameter of the parent cluster i
		System.err.print("t ...");
		Iterator<Integer> binaryrules_iterator = binaryrules.iterator();
		while (binaryrules_iterator.hasNext()) {
			int binaryruleId = binaryrules_iterator.next().intValue();
			CNFRule binaryRule = (CNFRule) rulesAlphabet.reverseMap
					.get(binaryruleId);
			int interminal = binaryRule.a();
			// These child state counts must be the ones used to build the flattened index,
			// otherwise the division below recovers the wrong parent cluster.
			int cluster_left_total = ntlatentstates.get(binaryRule.b());
			int cluster_right_total = ntlatentstates.get(binaryRule.c());

			DoubleMatrix1D t_array = tParameters.get(binaryruleId);
			IntArrayList indexList = new IntArrayList();
			DoubleArrayList valueList = new DoubleArrayList();
			t_array.getNonZeros(indexList, valueList);

			// Dividing the flat index by left-states times right-states yields the 0-based parent
			// state, which is how normalisingparameters is indexed; only that one cell is
			// rewritten in place.
			for (int i = 0; i < indexList.size(); i++) {

				double preval = valueList.get(i);

				// parent cluster of the flattened index
				int clusterId = indexList.get(i)
						/ (cluster_left_total * cluster_right_total);

				double normparam = normalisingparameters.get(interminal)
						.getQuick(clusterId);
				double newVal = preval / normparam;
				tParameters.get(binaryruleId).setQuick(indexList.get(i), newVal);
			}
		}
		System.err.println();

	}

	/**
	 * First pass: indexes every leaf word, builds a rule for every internal node and grows
	 * ntlatentstates, then stops the alphabets and allocates zero arrays.
	 */
	private void extractBasicInfo() {

		PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(
				GlobalParameters.corpusParseTreesWithClusters, ptbTreeNormaliser);
		IterationMonitor iterationmonitor = new IterationMonitor(
				GlobalParameters.hugeFileCount);
		while (fileLineIterator.hasNext()) {

			iterationmonitor.update();

			// Parse trees are processed
			Tree<String> pennTree = fileLineIterator.next();

			// for each node of the tree
			Iterator<Tree<String>> nodeTrees = pennTree.iterator();
			while (nodeTrees.hasNext()) {
				Tree<String> nodeTree = nodeTrees.next();

				// terminal
				if (nodeTree.isLeaf()) {

					// Words are indexed here as well as inside getUnaryRule, so every leaf gets an
					// id before growth stops.
					terminalsAlphabet.lookupIndex(nodeTree.getLabel());

				} else {
					// preterminals
					if (nodeTree.isPreTerminal()) {

						// getUnaryRule also raises the preterminal's latent-state count as a side
						// effect.
						CNFRule unaryCNF = getUnaryRule(nodeTree);
						int preterminalId = unaryCNF.a();
						preterminals.add(preterminalId);
						nonterminals.add(preterminalId);
						int unaryRuleId = rulesAlphabet.lookupIndex(unaryCNF);
						unaryrules.add(unaryRuleId);

					}
					// interminals
					else {

						CNFRule binaryCNF = getBinaryCNF(nodeTree);
						int interminalId = binaryCNF.a();
						interminals.add(interminalId);
						nonterminals.add(interminalId);
						int binaryRuleId = rulesAlphabet.lookupIndex(binaryCNF);
						binaryrules.add(binaryRuleId);

					}
				}

			}
		}

		// stopping growth of the indexing alphabets
		terminalsAlphabet.stopGrowth();
		// From here on the second pass relies on lookups returning the ids already assigned, so
		// labels and rules seen in the first pass keep the same ids.
		nonterminalsAlphabet.stopGrowth();
		rulesAlphabet.stopGrowth();
		System.err.println("\nSize of terminalsAlphabet: "
				+ terminalsAlphabet.size());
		System.err.println("Size of nonterminalsAlphabet: "
				+ nonterminalsAlphabet.size());
		System.err.println("Size of interminals: " + interminals.size());
		System.err.println("Size of preterminals: " + preterminals.size());
		System.err.println("Size of all rules: " + rulesAlphabet.size());
		System.err.println("Size of unary rules: " + unaryrules.size());
		System.err.println("Size of binary rules: " + binaryrules.size());

		// parameter initialisation and storage in the parameter array list
		System.err.print("Initialising parameters ...");

		// initialising pi's
		System.err.print(" pi ...");
		// Every interminal gets a pi array, even those that never appear as a root; such arrays
		// stay zero and are skipped when writing.
		Iterator<Integer> interminals_iterator = interminals.iterator();
		while (interminals_iterator.hasNext()) {

			int interminal = interminals_iterator.next().intValue();
			int latentstates = ntlatentstates.get(interminal);
			// Array lengths come from ntlatentstates, so a cluster number above the recorded
			// maximum would fall outside these arrays.
			DoubleMatrix1D temparray = DoubleFactory1D.dense.make(
					latentstates, 0);
			piParameters.put(interminal, temparray);
		}

		// initialising zero probability q[clusterId] for each unary rules
		System.err.print(" q ...");
		Iterator<Integer> unaryrules_iterator = unaryrules.iterator();
		while (unaryrules_iterator.hasNext()) {

			int unaryruleId = unaryrules_iterator.next().intValue();
			CNFRule unaryRule = (CNFRule) rulesAlphabet.reverseMap
					.get(unaryruleId);
			int preterminal = unaryRule.a();

			int latentstates = ntlatentstates.get(preterminal);
			DoubleMatrix1D temparray = DoubleFactory1D.dense.make(
					latentstates, 0);
			qParameters.put(unaryruleId, temparray);
		}

		// initialising zero probability t[ijk] for each binary rules
		System.err.print(" t ...");
		Iterator<Integer> binaryrules_iterator = binaryrules.iterator();
		while (binaryrules_iterator.hasNext()) {
			int binaryruleId = binaryrules_iterator.next().intValue();

			CNFRule binaryRule = (CNFRule) rulesAlphabet.reverseMap
					.get(binaryruleId);
			int interminal = binaryRule.a();
			int ntleft = binaryRule.b();
			int ntright = binaryRule.c();

			int latentstates_a = ntlatentstates.get(interminal);
			int latentstates_b = ntlatentstates.get(ntleft);
			int latentstates_c = ntlatentstates.get(ntright);

			// Example: latent counts 4, 3 and 2 for parent, left and right give a 24-cell
			// flattened array.
			DoubleMatrix1D temparray = DoubleFactory1D.dense.make(
					latentstates_a * latentstates_b * latentstates_c, 0);
			tParameters.put(binaryruleId, temparray);
		}

		// initialising zero normalising parameters[clusterId] for each
		// nonterminals
		System.err.print(" normalising parameter ...");
		// Normalisers exist for every nonterminal, interminal and preterminal alike, since both
		// update methods add into them.
		Iterator<Integer> nonterminals_iterator = nonterminals.iterator();
		while (nonterminals_iterator.hasNext()) {

			int nonterminal = nonterminals_iterator.next().intValue();
			int latentstates = ntlatentstates.get(nonterminal);
			DoubleMatrix1D temparray = DoubleFactory1D.dense.make(
					latentstates, 0);
			normalisingparameters.put(nonterminal, temparray);
		}

		System.err.println();

	}

	/**
	 * Builds the binary rule for a node from its label and its first two children, recording each
	 * one's latent-state count; a third child would be ignored and a node with one non-preterminal
	 * child makes get(1) throw.
	 */
	private CNFRule getBinaryCNF(Tree<String> nodeTree) {

		// getting the parent one
		String ntlabelwithcluster = nodeTree.getLabel();
		// The bracket labels contain hyphens that the split on "-" would break apart, so they are
		// folded to hyphen-free text first and restored after splitting.
		if (ntlabelwithcluster.contains("-LRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-LRB-", "LRB");
		}
		if (ntlabelwithcluster.contains("-RRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-RRB-", "RRB");
		}
		// Example: "-LRB--2:0.7" becomes "LRB-2:0.7", splits into "LRB" and "2:0.7", and the label
		// is restored to "-LRB-".
		String[] ntlabeldata = ntlabelwithcluster.split("-");
		String ntlabel = ntlabeldata[0];
		if (ntlabel.equals("LRB")) {
			ntlabel = "-LRB-";
		}
		if (ntlabel.equals("RRB")) {
			ntlabel = "-RRB-";
		}
		int interminalId = nonterminalsAlphabet.lookupIndex(ntlabel);
		// Only the last cluster segment is read; a label with no cluster segment makes parseInt
		// run on the label itself and throw NumberFormatException.
		String[] lastclustervalue = ntlabeldata[ntlabeldata.length - 1]
				.split(":");
		int lastcluster = Integer.parseInt(lastclustervalue[0]);
		// Keeps the largest cluster number seen for this nonterminal across the whole corpus,
		// never lowering it.
		if (ntlatentstates.containsKey(interminalId)) {
			if (ntlatentstates.get(interminalId) < lastcluster) {
				ntlatentstates.put(interminalId, lastcluster);
			}
		} else {
			ntlatentstates.put(interminalId, lastcluster);
		}

		// getting the left child one
		List<Tree<String>> nonterminalChildren = nodeTree.getChildren();
		Tree<String> leftNonterminal = nonterminalChildren.get(0);
		// A child counts as an interminal whenever it is not a preterminal; this flag is part of
		// the rule, so it affects which rule id is found.
		boolean isleftInterminal = (!leftNonterminal.isPreTerminal());
		String leftlabelwithcluster = leftNonterminal.getLabel();
		if (leftlabelwithcluster.contains("-LRB-")) {
			leftlabelwithcluster = leftlabelwithcluster
					.replace("-LRB-", "LRB");
		}
		if (leftlabelwithcluster.contains("-RRB-")) {
			leftlabelwithcluster = leftlabelwithcluster
					.replace("-RRB-", "RRB");
		}
		String[] leftlabeldata = leftlabelwithcluster.split("-");
		String ntlabel_left = leftlabeldata[0];

		if (ntlabel_left.equals("LRB")) {
			ntlabel_left = "-LRB-";
		}
		if (ntlabel_left.equals("RRB")) {
			ntlabel_left = "-RRB-";
		}

		int leftNonterminalId = nonterminalsAlphabet.lookupIndex(ntlabel_left);
		String[] lastclustervalue_left = leftlabeldata[leftlabeldata.length - 1]
				.split(":");
		int lastcluster_left = Integer.parseInt(lastclustervalue_left[0]);
		if (ntlatentstates.containsKey(leftNonterminalId)) {
			if (ntlatentstates.get(leftNonterminalId) < lastcluster_left) {
				ntlatentstates.put(leftNonterminalId, lastcluster_left);
			}
		} else {
			ntlatentstates.put(leftNonterminalId, lastcluster_left);
		}

		// getting the right child one
		Tree<String> rightNonterminal = nonterminalChildren.get(1);
		boolean isrightInterminal = (!rightNonterminal.isPreTerminal());
		String rightlabelwithcluster = rightNonterminal.getLabel();
		if (rightlabelwithcluster.contains("-LRB-")) {
			rightlabelwithcluster = rightlabelwithcluster.replace("-LRB-",
					"LRB");
		}
		if (rightlabelwithcluster.contains("-RRB-")) {
			rightlabelwithcluster = rightlabelwithcluster.replace("-RRB-",
					"RRB");
		}
		String[] rightlabeldata = rightlabelwithcluster.split("-");
		String ntlabel_right = rightlabeldata[0];
		if (ntlabel_right.equals("LRB")) {
			ntlabel_right = "-LRB-";
		}
		if (ntlabel_right.equals("RRB")) {
			ntlabel_right = "-RRB-";
		}
		int rightNonterminalId = nonterminalsAlphabet
				.lookupIndex(ntlabel_right);
		String[] lastclustervalue_right = rightlabeldata[rightlabeldata.length - 1]
				.split(":");
		int lastcluster_right = Integer.parseInt(lastclustervalue_right[0]);
		if (ntlatentstates.containsKey(rightNonterminalId)) {
			if (ntlatentstates.get(rightNonterminalId) < lastcluster_right) {
				ntlatentstates.put(rightNonterminalId, lastcluster_right);
			}
		} else {
			ntlatentstates.put(rightNonterminalId, lastcluster_right);
		}

		// Left and right ids keep their order, so X -> Y Z and X -> Z Y are distinct rules.
		return new CNFRule(interminalId, leftNonterminalId,
				rightNonterminalId, isleftInterminal, isrightInterminal);
	}

	/**
	 * Adds this node's weighted counts to pi (for the root only), t and the parent normaliser; it
	 * reuses the latent counts and arrays from the first pass without changing them.
	 */
	private void updateLPCFGforBinaryRule(Tree<String> nodeTree, boolean isRoot) {

		// getting the parent one
		String ntlabelwithcluster = nodeTree.getLabel();
		if (ntlabelwithcluster.contains("-LRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-LRB-", "LRB");
		}
		if (ntlabelwithcluster.contains("-RRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-RRB-", "RRB");
		}
		String[] ntlabeldata = ntlabelwithcluster.split("-");
		String ntlabel = ntlabeldata[0];
		if (ntlabel.equals("LRB")) {
			ntlabel = "-LRB-";
		}
		if (ntlabel.equals("RRB")) {
			ntlabel = "-RRB-";
		}
		int interminalId = nonterminalsAlphabet.lookupIndex(ntlabel);
		// This throws if the parent label never reached ntlatentstates in the first pass, which is
		// why that pass must read the same file.
		int latentstates = ntlatentstates.get(interminalId);

		// getting the left child one
		List<Tree<String>> nonterminalChildren = nodeTree.getChildren();
		Tree<String> leftNonterminal = nonterminalChildren.get(0);
		boolean isleftInterminal = (!leftNonterminal.isPreTerminal());
		String leftlabelwithcluster = leftNonterminal.getLabel();
		if (leftlabelwithcluster.contains("-LRB-")) {
			leftlabelwithcluster = leftlabelwithcluster
					.replace("-LRB-", "LRB");
		}
		if (leftlabelwithcluster.contains("-RRB-")) {
			leftlabelwithcluster = leftlabelwithcluster
					.replace("-RRB-", "RRB");
		}

		String[] leftlabeldata = leftlabelwithcluster.split("-");
		String ntlabel_left = leftlabeldata[0];
		if (ntlabel_left.equals("LRB")) {
			ntlabel_left = "-LRB-";
		}
		if (ntlabel_left.equals("RRB")) {
			ntlabel_left = "-RRB-";
		}
		int leftNonterminalId = nonterminalsAlphabet.lookupIndex(ntlabel_left);
		int cluster_left_total = ntlatentstates.get(leftNonterminalId);

		// getting the right child one
		Tree<String> rightNonterminal = nonterminalChildren.get(1);
		boolean isrightInterminal = (!rightNonterminal.isPreTerminal());
		String rightlabelwithcluster = rightNonterminal.getLabel();
		if (rightlabelwithcluster.contains("-LRB-")) {
			rightlabelwithcluster = rightlabelwithcluster.replace("-LRB-",
					"LRB");
		}
		if (rightlabelwithcluster.contains("-RRB-")) {
			rightlabelwithcluster = rightlabelwithcluster.replace("-RRB-",
					"RRB");
		}

		String[] rightlabeldata = rightlabelwithcluster.split("-");
		String ntlabel_right = rightlabeldata[0];
		if (ntlabel_right.equals("LRB")) {
			ntlabel_right = "-LRB-";
		}
		if (ntlabel_right.equals("RRB")) {
			ntlabel_right = "-RRB-";
		}
		int rightNonterminalId = nonterminalsAlphabet
				.lookupIndex(ntlabel_right);
		int cluster_right_total = ntlatentstates.get(rightNonterminalId);

		CNFRule binaryRule = new CNFRule(interminalId, leftNonterminalId,
				rightNonterminalId, isleftInterminal, isrightInterminal);
		// This id must match one created in the first pass, since tParameters is only looked up
		// here, never created.
		int binaryRuleId = rulesAlphabet.lookupIndex(binaryRule);

		// cluster updates
		for (int i = 1; i < ntlabeldata.length; i++) {
			// Each parent "cluster:value" pair is handled independently; cluster numbers in labels
			// are 1-based and are shifted to 0-based array cells.
			String[] clustervalue = ntlabeldata[i].split(":");
			int cluster = Integer.parseInt(clustervalue[0]);
			double value = Double.parseDouble(clustervalue[1]);

			// pi update
			if (isRoot) {
				// The root's pi cell gets the raw parent weight, with no child weights involved.
				double prevVal_pi = piParameters.get(interminalId).getQuick(
						cluster - 1);
				piParameters.get(interminalId).setQuick(cluster - 1,
						(prevVal_pi + value));
			}

			// left-side child and right-side child cluster updates
			double sum = 0;
			// The nested loops visit every left-state and right-state pair of the children, so the
			// work per parent cluster is the product of their segment counts.
			for (int j = 1; j < leftlabeldata.length; j++) {

				String[] leftclustervalue = leftlabeldata[j].split(":");
				int cluster_left = Integer.parseInt(leftclustervalue[0]);
				double value_left = Double.parseDouble(leftclustervalue[1]);

				for (int k = 1; k < rightlabeldata.length; k++) {

					String[] rightclustervalue = rightlabeldata[k].split(":");
					int cluster_right = Integer.parseInt(rightclustervalue[0]);
					double value_right = Double
							.parseDouble(rightclustervalue[1]);
					double value_left_right = (value_left * value_right);
					sum += value_left_right;
					// Example: parent, left and right clusters 2, 1 and 3 with 2 left and 3 right
					// states give the flat index 1*2*3 + 0*3 + 2 = 8; with weights 0.5, 0.4 and
					// 1.0 that cell gains 0.2.
					double value_final = (value * value_left_right);

					// t[ijk] computation
					int tindex = ((cluster - 1) * cluster_left_total * cluster_right_total)
							+ ((cluster_left - 1) * cluster_right_total)
							+ (cluster_right - 1);
					double prevVal_t = tParameters.get(binaryRuleId)
							.getQuick(tindex);
					tParameters.get(binaryRuleId).setQuick(tindex,
							(prevVal_t + value_final));
				}
			}

			// normalising parameter computation (also used for t's)
			double value_norm_sum = (value * sum);
			// The normaliser gets parent weight times the sum of all child pair products, which
			// equals what this node added to t across all pairs; dividing by it makes t sum to one
			// per parent cluster over rules and child pairs.
			double prevVal_norm = normalisingparameters.get(interminalId)
					.getQuick(cluster - 1);
			normalisingparameters.get(interminalId).setQuick(cluster - 1,
					(prevVal_norm + value_norm_sum));
		}

	}

	/**
	 * First-pass counterpart of updateLPCFGforUnaryRule: ids the preterminal and its word, raises
	 * the preterminal's latent count and returns the unary rule without touching any parameter.
	 */
	private CNFRule getUnaryRule(Tree<String> nodeTree) {

		// getting the parent one
		String ntlabelwithcluster = nodeTree.getLabel();
		if (ntlabelwithcluster.contains("-LRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-LRB-", "LRB");
		}
		if (ntlabelwithcluster.contains("-RRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-RRB-", "RRB");
		}
		String[] ntlabeldata = ntlabelwithcluster.split("-");
		String ntlabel = ntlabeldata[0];
		if (ntlabel.equals("LRB")) {
			ntlabel = "-LRB-";
		}
		if (ntlabel.equals("RRB")) {
			ntlabel = "-RRB-";
		}

		int preterminalId = nonterminalsAlphabet.lookupIndex(ntlabel);

		// updating nonterminal latentstates
		String[] lastclustervalue = ntlabeldata[ntlabeldata.length - 1]
				.split(":");
		// Same rule as for binary nodes: only the last cluster segment sets the count, and it only
		// ever grows.
		int lastcluster = Integer.parseInt(lastclustervalue[0]);
		if (ntlatentstates.containsKey(preterminalId)) {
			if (ntlatentstates.get(preterminalId) < lastcluster) {
				ntlatentstates.put(preterminalId, lastcluster);
			}
		} else {
			ntlatentstates.put(preterminalId, lastcluster);
		}

		// getting the word
		Tree<String> terminalTree = nodeTree.getChildren().get(0);

		// Only the first child is read, so a preterminal is treated as having exactly one word.
		int terminalId = terminalsAlphabet.lookupIndex(terminalTree.getLabel());

		return new CNFRule(preterminalId, terminalId);
	}

	/**
	 * Adds each cluster's weight to both the preterminal normaliser and the rule's q cell, so the
	 * two grow in step and q becomes a per-cluster share in mlEstimation.
	 */
	private void updateLPCFGforUnaryRule(Tree<String> nodeTree) {

		// getting the parent one
		String ntlabelwithcluster = nodeTree.getLabel();
		if (ntlabelwithcluster.contains("-LRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-LRB-", "LRB");
		}
		if (ntlabelwithcluster.contains("-RRB-")) {
			ntlabelwithcluster = ntlabelwithcluster.replace("-RRB-", "RRB");
		}
		String[] ntlabeldata = ntlabelwithcluster.split("-");
		String ntlabel = ntlabeldata[0];
		if (ntlabel.equals("LRB")) {
			ntlabel = "-LRB-";
		}
		if (ntlabel.equals("RRB")) {
			ntlabel = "-RRB-";
		}

		int preterminalId = nonterminalsAlphabet.lookupIndex(ntlabel);

		// getting the word
		Tree<String> terminalTree = nodeTree.getChildren().get(0);

		int terminalId = terminalsAlphabet.lookupIndex(terminalTree.getLabel());

		CNFRule unaryRule = new CNFRule(preterminalId, terminalId);
		int unaryRuleId = rulesAlphabet.lookupIndex(unaryRule);

		// cluster updates
		for (int i = 1; i < ntlabeldata.length; i++) {

			// Cluster numbers are 1-based in the label; a malformed pair throws from parseInt or
			// parseDouble, and a pair with no ":" value makes clustervalue[1] throw.
			String[] clustervalue = ntlabeldata[i].split(":");
			int cluster = Integer.parseInt(clustervalue[0]);
			double value = Double.parseDouble(clustervalue[1]);
			// normalising parameter computation (also used for q's)
			double prevVal_norm = normalisingparameters.get(preterminalId)
					.getQuick(cluster - 1);
			normalisingparameters.get(preterminalId).setQuick(cluster - 1,
					(prevVal_norm + value));

			// q[clusterId] computation
			double prevVal = qParameters.get(unaryRuleId).getQuick(cluster - 1);
			qParameters.get(unaryRuleId).setQuick(cluster - 1,
					(prevVal + value));
		}

	}


	/**
	 * Writes the fields as separate objects in a fixed order that readObject must mirror exactly;
	 * normalisingparameters is neither written nor read.
	 */
	public void writeObject(String gmobjectfilename)
			throws FileNotFoundException, IOException {
		try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				new FileOutputStream(gmobjectfilename))) {

			objectOutputStream.writeObject(nonterminalsAlphabet);
			objectOutputStream.writeObject(nonterminals);
			objectOutputStream.writeObject(interminals);
			objectOutputStream.writeObject(preterminals);
			objectOutputStream.writeObject(ntlatentstates);
			objectOutputStream.writeObject(terminalsAlphabet);
			objectOutputStream.writeObject(rulesAlphabet);
			objectOutputStream.writeObject(binaryrules);
			objectOutputStream.writeObject(unaryrules);
			objectOutputStream.writeObject(piParameters);
			objectOutputStream.writeObject(qParameters);
			objectOutputStream.writeObject(tParameters);
			objectOutputStream.flush();
		}

	}

	/**
	 * The casts are unchecked, so a file written in a different order fails with
	 * ClassCastException or yields wrongly typed maps.
	 */
	@SuppressWarnings("unchecked")
	public void readObject(String gmobjectfilename)
			throws FileNotFoundException, IOException, ClassNotFoundException {
		try (ObjectInputStream objectInputStream = new ObjectInputStream(
				new FileInputStream(gmobjectfilename))) {

			nonterminalsAlphabet = (Alphabet) objectInputStream.readObject();
			nonterminals = (HashSet<Integer>) objectInputStream.readObject();
			interminals = (HashSet<Integer>) objectInputStream.readObject();
			preterminals = (HashSet<Integer>) objectInputStream.readObject();
			ntlatentstates = (HashMap<Integer, Integer>) objectInputStream
					.readObject();
			terminalsAlphabet = (Alphabet) objectInputStream.readObject();
			rulesAlphabet = (Alphabet) objectInputStream.readObject();
			binaryrules = (HashSet<Integer>) objectInputStream.readObject();
			unaryrules = (HashSet<Integer>) objectInputStream.readObject();
			piParameters = (ConcurrentHashMap<Integer, DoubleMatrix1D>) objectInputStream
					.readObject();
			qParameters = (ConcurrentHashMap<Integer, DoubleMatrix1D>) objectInputStream
					.readObject();
			tParameters = (ConcurrentHashMap<Integer, DoubleMatrix1D>) objectInputStream
					.readObject();

		}
		
	}

	/**
	 * Writes the model as text: a mode line, the interminal and preterminal label lists, then one
	 * sparse line per root, unary rule and binary rule that has any nonzero cell.
	 */
	public void writeToFile(String gmfileName) throws IOException {

		File file = new File(gmfileName);
		try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {

			// writing mode
			output.write("[sparse]");
			output.newLine();

			// List all nonterminals
			output.write("interminals ");
			// Labels are printed in set iteration order, so the order within these lines is not
			// fixed.
			Iterator<Integer> interminalsIterator = interminals.iterator();
			while (interminalsIterator.hasNext()){
				int interminalId = interminalsIterator.next().intValue();
				String interminal = (String) nonterminalsAlphabet.reverseMap.get(interminalId);
				output.write(interminal+" ");
			}
			output.newLine();
		
			output.write("preterminals ");
			Iterator<Integer> preterminalsIterator = preterminals.iterator();
			while (preterminalsIterator.hasNext()){
				int preterminalId = preterminalsIterator.next().intValue();
				String preterminal = (String) nonterminalsAlphabet.reverseMap.get(preterminalId);
				output.write(preterminal+" ");
			}
			output.newLine();
		
			// List pi
			Enumeration<Integer> rootNodes = piParameters.keys();
			// Each root line holds the label, the array length and its nonzero cells as 1-based
			// "state:value" pairs.
			while (rootNodes.hasMoreElements()) {
				int rootElt = rootNodes.nextElement().intValue();
				String root = (String) nonterminalsAlphabet.reverseMap.get(rootElt);

				DoubleMatrix1D sampleValues = piParameters.get(rootElt);
				IntArrayList indexlist = new IntArrayList();
				DoubleArrayList vallist = new DoubleArrayList();
				sampleValues.getNonZeros(indexlist, vallist);
				// All-zero arrays are skipped entirely, so interminals never seen at a root
				// produce no line.
				if (indexlist.size() != 0) {
					output.write("root " + root + " " + sampleValues.size() + " ");

					for (int i = 0; i < indexlist.size(); i++) {

						// Building the BigDecimal straight from the double and using toPlainString
						// prints the exact binary value in full with no exponent, so lines can be
						// long.
						BigDecimal value = new BigDecimal(vallist.get(i));
						output.write((indexlist.get(i) + 1) + ":"
								+ value.toPlainString() + " ");

					}

					output.newLine();
				}
			}

			// List q
			Enumeration<Integer> unaryIds = qParameters.keys();
			while (unaryIds.hasMoreElements()) {
				int unaryId = unaryIds.nextElement();
				CNFRule unaryRule = (CNFRule) rulesAlphabet.reverseMap.get(unaryId);

				DoubleMatrix1D sampleValues = qParameters.get(unaryId);
				IntArrayList indexlist = new IntArrayList();
				DoubleArrayList vallist = new DoubleArrayList();
				sampleValues.getNonZeros(indexlist, vallist);

				// Term lines hold the rule text, the preterminal's state count and its nonzero
				// 1-based states.
				if (indexlist.size() != 0) {
					output.write("term "
							+ unaryRule.toString(nonterminalsAlphabet,
									terminalsAlphabet) + " " + sampleValues.size()
							+ " ");

					for (int i = 0; i < indexlist.size(); i++) {

						BigDecimal value = new BigDecimal(vallist.get(i));
						output.write((indexlist.get(i) + 1) + ":"
								+ value.toPlainString() + " ");

					}

					output.newLine();

				}

			}

			// List t
			Enumeration<Integer> binaryIds = tParameters.keys();
			while (binaryIds.hasMoreElements()) {

				int binaryId = binaryIds.nextElement();
				CNFRule binaryRule = (CNFRule) rulesAlphabet.reverseMap
						.get(binaryId);

				DoubleMatrix1D sampleValues = tParameters.get(binaryId);
				// Binary lines print all three latent counts so a reader can rebuild the three-way
				// layout from the flat index.
				int latentStates_a = ntlatentstates.get(binaryRule.a());
				int latentStates_b = ntlatentstates.get(binaryRule.b());
				int latentStates_c = ntlatentstates.get(binaryRule.c());

				IntArrayList indexlist = new IntArrayList();
				DoubleArrayList vallist = new DoubleArrayList();
				sampleValues.getNonZeros(indexlist, vallist);

				if (indexlist.size() != 0) {
					output.write("binary "
							+ binaryRule.toString(nonterminalsAlphabet,
									terminalsAlphabet) + " " + latentStates_a + " "
							+ latentStates_b + " " + latentStates_c + " ");
					for (int i = 0; i < indexlist.size(); i++) {

						int index = indexlist.get(i);
						// Reverses the flattening used when accumulating t: with 2 left and 3
						// right states, index 8 gives parent 8 / 6 = 1, remainder 2, left 2 / 3 =
						// 0 and right 2 % 3 = 2, printed as 2,1,3.
						int state_a = index / (latentStates_b * latentStates_c);
						int rest = index % (latentStates_b * latentStates_c);
						int state_b = rest / latentStates_c;
						int state_c = rest % latentStates_c;

						BigDecimal value = new BigDecimal(vallist.get(i));
						output.write((state_a + 1) + "," + (state_b + 1) + ","
								+ (state_c + 1) + ":" + value.toPlainString() + " ");

					}

					output.newLine();

				}

			}

		}
	}

}
