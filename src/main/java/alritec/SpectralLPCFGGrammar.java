/*
 * Holds a latent-state PCFG built from binarised parse trees: alphabets that map labels, words and
 * rules to integer ids, id sets that split nonterminals and rules by kind, and one parameter
 * vector per root nonterminal, unary rule and binary rule. Calls must come in order:
 * extractBasicInfo fills the alphabets and id sets, ntlatentstates must then be filled for each
 * nonterminal, initializeGrammarParameters sizes zero vectors from those counts, and writeToFile
 * dumps everything as text. Ids are only meaningful through the alphabet that issued them.
 */
package alritec;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * an encapsulation of the SpectralLPCFG grammar, i.e. something that stores
 * 
 * 1. rules 
 * 
 * 2. parameter matrices
 * 
 * 
 */
public class SpectralLPCFGGrammar implements Serializable {

	private static final long serialVersionUID = 2331296769837709347L;
	
	/**
	 * Label-to-id map shared by both kinds of nonterminal, so a label seen above two children and
	 * above a word has one id in both interminals and preterminals.
	 */
	public Alphabet nonterminalsAlphabet;
	public Alphabet terminalsAlphabet;
	
	//all nonterminals - nonterminals = HashSet interminals U preterminals
	public HashSet<Integer> nonterminals;
	/**
	 * Ids of labels seen heading two children; preterminals holds ids seen heading a single word.
	 * A label can be in both sets.
	 */
	public HashSet<Integer> interminals;
	public HashSet<Integer> preterminals;
	
	public HashMap<Integer, Integer> ntlatentstates; //number of latentstates[i] = n means we have nonterminal x_i_{1..n}
	
	
	/**
	 * Unary and binary rules share this single id space; unaryrules and binaryrules record which
	 * kind each id is.
	 */
	public Alphabet rulesAlphabet;
	
	//all rules - rules = HashSet binaryrules U unaryrules
	public HashSet<Integer> unaryrules;
	public HashSet<Integer> binaryrules;
	
	//parameters of the grammar [SPECTRAL VERSION]
	public ConcurrentHashMap<Integer, DoubleMatrix1D> piParameters; //pi for rules x1-> ...
	/**
	 * qParameters and tParameters are keyed by rule id, while piParameters is keyed by nonterminal
	 * id.
	 */
	public ConcurrentHashMap<Integer, DoubleMatrix1D> qParameters;
	public ConcurrentHashMap<Integer, DoubleMatrix1D> tParameters;
	
	
	/**
	 * Everything starts empty with counting on; nothing is populated until extractBasicInfo runs.
	 */
	public SpectralLPCFGGrammar () {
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
	}
	
	
	
	//builds the basic structure of a spectral lpcfg:
	//	- rules
	//  - terminals
	//  - nonterminals
	public void extractBasicInfo() {
		final PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(true);
		final FileLineIterator fileLineIterator = 
			new FileLineIterator(GlobalParameters.corpusParseTrees,
							treeNormaliser);
		
		//the iteration monitor class is used for printing a progress bar
		final IterationMonitor iterationmonitor = 
			new IterationMonitor(GlobalParameters.hugeFileCount);
		
		// Each line gives one tree; the inner loop handles every node its iterator yields, leaves
		// included.
		while (fileLineIterator.hasNext()) {
			iterationmonitor.update();
			
			//retrieve the next line in the training corpus
			//and convert it to a NODE TREE
			final Tree<String> pennTree = fileLineIterator.next();

			//process the tree (i.e. the line) so that the constituents of the current parse tree are analysed in a
			//top-down manner
			final Iterator<Tree<String>> nodeTrees_iterator = pennTree.iterator();
			
			while (nodeTrees_iterator.hasNext()) {
		
				final Tree<String> nodeTree = nodeTrees_iterator.next();
				
				//check if the tree is a leaf
				if (nodeTree.isLeaf()) {			
					// Leaves only register their word; no rule comes from them.
					terminalsAlphabet.lookupIndex(nodeTree.getLabel());				
				} else if (nodeTree.isPreTerminal()) { //is this a pre-terminal?
					final CNFRule unaryCNF = getUnaryRule(nodeTree);
					
					final int preterminalId = unaryCNF.a();
					preterminals.add(preterminalId);
					nonterminals.add(preterminalId);
					
	
					final int unaryRuleId = rulesAlphabet.lookupIndex(unaryCNF);
					unaryrules.add(unaryRuleId);
					
				} else { //otherwise, this is a binary rule
					// Any other internal node is read as binary using only its first two children,
					// so children past the second never enter a rule, and a node with fewer than
					// two children throws IndexOutOfBoundsException in getBinaryCNF.
					final CNFRule binaryCNF = getBinaryCNF(nodeTree);
					
					final int interminalId = binaryCNF.a();
					interminals.add(interminalId);
					nonterminals.add(interminalId);
					
					final int binaryRuleId = rulesAlphabet.lookupIndex(binaryCNF);
					binaryrules.add(binaryRuleId);
				}
				
			}		
		}
		
		//stopping the dynamic expansion of alphabets
		terminalsAlphabet.stopGrowth();
		nonterminalsAlphabet.stopGrowth();
		rulesAlphabet.stopGrowth();
		
		System.err.println("\nSize of terminalsAlphabet: " + terminalsAlphabet.size());
		System.err.println("Size of nonterminalsAlphabet: " + nonterminalsAlphabet.size());
		System.err.println("Size of interminals: " + interminals.size());
		System.err.println("Size of preterminals: " + preterminals.size());
		System.err.println("Size of all rules: " + rulesAlphabet.size());
		System.err.println("Size of unary rules: " + unaryrules.size());
		System.err.println("Size of binary rules: " + binaryrules.size());
	}
		
	
	/**
	 * The right-hand side is the first child, which is the node's single leaf because
	 * extractBasicInfo calls this only for preterminals.
	 */
	private CNFRule getUnaryRule(final Tree<String> nodeTree) {
		final String ntlabel = nodeTree.getLabel();
		final int preterminalId = nonterminalsAlphabet.lookupIndex(ntlabel);

		final Tree<String> terminalTree = nodeTree.getChildren().get(0);
		final int terminalId = terminalsAlphabet.lookupIndex(terminalTree.getLabel());
		return new CNFRule(preterminalId, terminalId);
	}


	/**
	 * Each child is flagged as interminal when it is not a preterminal, so a leaf child would also
	 * be flagged true here.
	 */
	private CNFRule getBinaryCNF(final Tree<String> nodeTree) {
		final String ntlabel = nodeTree.getLabel();
		final int interminalId = nonterminalsAlphabet.lookupIndex(ntlabel);
		
		final List<Tree<String>> nonterminalChildren = nodeTree.getChildren();
		
		final Tree<String> leftNonterminal = nonterminalChildren.get(0);
		final boolean isleftInterminal = !leftNonterminal.isPreTerminal();
		final String ntlabel_left = leftNonterminal.getLabel();
		final int leftNonterminalId = nonterminalsAlphabet.lookupIndex(ntlabel_left);
		
		final Tree<String> rightNonterminal = nonterminalChildren.get(1);
		final boolean isrightInterminal = !rightNonterminal.isPreTerminal();
		final String ntlabel_right = rightNonterminal.getLabel();
		final int rightNonterminalId = nonterminalsAlphabet.lookupIndex(ntlabel_right);
		
		return new CNFRule(
				interminalId, 
				leftNonterminalId, 
				rightNonterminalId, 
				isleftInterminal, isrightInterminal);
	}
	
	
	
	/**
	 * Needs ntlatentstates to hold a count for every nonterminal used, since each get is unboxed
	 * to int and a missing key throws NullPointerException. Only interminals get a pi vector;
	 * preterminals get none.
	 */
	public void initializeGrammarParameters() {
		
		System.err.print("Initialising parameters ...");
		
		//pi parameters
		System.err.print(" pi ...");
		final Iterator<Integer> interminals_iterator = interminals.iterator();
		while (interminals_iterator.hasNext()) {
			final int interminal = interminals_iterator.next();
			final int latentstates = ntlatentstates.get(interminal);
			final DoubleMatrix1D temparray = DoubleFactory1D.dense.make(latentstates, 0.0);
			piParameters.put(interminal, temparray);
		}
		
		
		//q parameters
		System.err.print(" q ...");
		final Iterator<Integer> unaryrules_iterator = unaryrules.iterator();
		while (unaryrules_iterator.hasNext()) {
			final int unaryruleId = unaryrules_iterator.next();
			// The cast holds because extractBasicInfo inserts only CNFRule objects into
			// rulesAlphabet.
			final CNFRule unaryRule = (CNFRule) rulesAlphabet.reverseMap.get(unaryruleId);
			final int preterminal = unaryRule.a();
			final int latentstates = ntlatentstates.get(preterminal);
			final DoubleMatrix1D temparray = DoubleFactory1D.dense.make(latentstates, 0.0);
			qParameters.put(unaryruleId, temparray);
		}
		
		//t parameters
		System.err.print(" t ...");
		final Iterator<Integer> binaryrules_iterator = binaryrules.iterator();
		while (binaryrules_iterator.hasNext()) {
			final int binaryruleId = binaryrules_iterator.next();
			final CNFRule binaryRule = (CNFRule) rulesAlphabet.reverseMap.get(binaryruleId);
			final int interminal = binaryRule.a();
			final int ntleft = binaryRule.b();
			final int ntright = binaryRule.c();
			final int latentstates_a = ntlatentstates.get(interminal);
			final int latentstates_b = ntlatentstates.get(ntleft);
			final int latentstates_c = ntlatentstates.get(ntright);
			// One entry per (a, b, c) latent-state triple, e.g. 2, 3 and 4 states give a vector of
			// 24 zeros.
			final DoubleMatrix1D temparray = 
				DoubleFactory1D.dense.make(
						latentstates_a * latentstates_b * latentstates_c, 0.0);
			tParameters.put(binaryruleId, temparray);
		}
		
		System.err.println("");
	}

	
	/**
	 * Writes a line of interminal labels, a line of preterminal labels, then one line per pi, q
	 * and t vector. Root and term lines give the vector length before the values; binary lines
	 * give the three latent-state counts, whose product is the value count. Line order within each
	 * group follows the ConcurrentHashMap enumeration, which is unspecified. Try-with-resources
	 * closes the writer even when a write throws.
	 */
	public void writeToFile(final String gmfileName) throws IOException {
		final File file = new File(gmfileName);
		try (final BufferedWriter output = new BufferedWriter(new FileWriter(file))) {

			//first, nonterminals
			output.write("interminals ");
			final Iterator<Integer> interminalsIterator = interminals.iterator();
			while (interminalsIterator.hasNext()) {
				final int interminalId = interminalsIterator.next();
				final String interminal = (String) nonterminalsAlphabet.reverseMap.get(interminalId);
				output.write(interminal + " ");
			}
			output.newLine();
		
			output.write("preterminals ");
			final Iterator<Integer> preterminalsIterator = preterminals.iterator();
			while (preterminalsIterator.hasNext()) {
				final int preterminalId = preterminalsIterator.next();
				final String preterminal = (String) nonterminalsAlphabet.reverseMap.get(preterminalId);
				output.write(preterminal + " ");
			}
			output.newLine();
		
			//now we write the parameters
			final Enumeration<Integer> rootNodes = piParameters.keys();
			while (rootNodes.hasMoreElements()) {
				final int rootElt = rootNodes.nextElement();
				final String root = (String) nonterminalsAlphabet.reverseMap.get(rootElt);
				final DoubleMatrix1D sampleValues = piParameters.get(rootElt);
				output.write("root " + root + " " + sampleValues.size() + " "); 
			
				for (int i = 0; i < sampleValues.size(); i++) {
					// new BigDecimal(double) keeps the exact binary value and toPlainString avoids
					// exponent notation, so 0.1 prints as
					// 0.1000000000000000055511151231257827021181583404541015625.
					final BigDecimal value = new BigDecimal(sampleValues.get(i));
					output.write(value.toPlainString() + " ");
				}
				output.newLine();
			}
		
		
			final Enumeration<Integer> unaryIds = qParameters.keys();
			while (unaryIds.hasMoreElements()) {
				final int unaryId = unaryIds.nextElement();
				final CNFRule unaryRule = (CNFRule) rulesAlphabet.reverseMap.get(unaryId);
				final DoubleMatrix1D sampleValues = qParameters.get(unaryId);
				output.write("term " + unaryRule.toString(nonterminalsAlphabet, terminalsAlphabet) + " " 
						+ sampleValues.size() + " ");
			
				for (int i = 0; i < sampleValues.size(); i++) {
					final BigDecimal value = new BigDecimal(sampleValues.get(i));
					output.write(value.toPlainString() + " ");
				}
				output.newLine();			
			}
		
		
			final Enumeration<Integer> binaryIds = tParameters.keys();
			while (binaryIds.hasMoreElements()) {
				final int binaryId = binaryIds.nextElement();
				final CNFRule binaryRule = (CNFRule) rulesAlphabet.reverseMap.get(binaryId);
				final DoubleMatrix1D sampleValues = tParameters.get(binaryId);
			
				// These counts are read again from ntlatentstates, so the map must not change
				// after initializeGrammarParameters or the header stops matching the vector
				// length.
				final int latentStates_a = ntlatentstates.get(binaryRule.a());
				final int latentStates_b = ntlatentstates.get(binaryRule.b());
				final int latentStates_c = ntlatentstates.get(binaryRule.c());
			
				output.write(
						"binary " + 
						binaryRule.toString(nonterminalsAlphabet, terminalsAlphabet) + " " +
						latentStates_a + " " +
						latentStates_b + " " +
						latentStates_c + " ");
			
				for (int i = 0; i < sampleValues.size(); i++) {
					final BigDecimal value = new BigDecimal(sampleValues.get(i));
					output.write(value.toPlainString() + " ");
				}
				output.newLine();			
			}
		
		
		}
		
	}

}
