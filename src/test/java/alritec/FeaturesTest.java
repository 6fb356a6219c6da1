/*
 * Tests the NAACL dictionary and the feature vectors built from it, using small sample corpora
 * that SampleCorpus.preprocess sets up in a temporary folder. Tests change GlobalParameters, and
 * dictionary() rebuilds the dictionary under the current settings and installs its generator
 * globally. So the order of settings and rebuilds inside a test decides what later assertions
 * measure. The vector checks assume phi and psi lay out their blocks back to back, in the order
 * the block helpers list them.
 */
package alritec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

public class FeaturesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call rereads the training trees, so changing the cutoff or featuresUsed before a call
	 * changes the blocks it returns.
	 */
	private static NAACLFeaturesDictionary dictionary(MatlabInterface mi) {
		NAACLFeaturesDictionary dict = new NAACLFeaturesDictionary();
		mi.updateNAACLDictionary(dict);
		GlobalParameters.featuregenerator = mi.getClusterSpectralFeatureGenerator(dict);
		return dict;
	}

	/**
	 * The eight inside blocks in vector order, leaving out the morphology block, which the Swedish
	 * test adds on its own.
	 */
	private static Alphabet[] insideBlocks(NAACLFeaturesDictionary d) {
		return new Alphabet[] { d.inside_unary, d.inside_bin_left, d.inside_bin_right, d.inside_bin_full,
				d.inside_bin_leftplus, d.inside_bin_rightplus, d.inside_nt_headpos, d.inside_nt_numwords };
	}

	private static Alphabet[] outsideBlocks(NAACLFeaturesDictionary d) {
		return new Alphabet[] { d.outside_treeabove_1, d.outside_treeabove_2, d.outside_treeabove_3,
				d.outside_foot_parent, d.outside_foot_parent_grandparent, d.outside_otherheadpos_above,
				d.outside_foot_numwordsleft, d.outside_foot_numwordsright };
	}

	/**
	 * Each block must hold exactly one nonzero value, equal to the scale factor of its index;
	 * start advances by the block's size to reach the next block.
	 */
	private static void assertOneScaledValuePerBlock(double[] vector, Alphabet[] blocks) {
		int start = 0;
		for (Alphabet block : blocks) {
			int nonzero = 0;
			for (int i = 0; i < block.size(); i++) {
				if (vector[start + i] != 0) {
					nonzero++;
					assertEquals(block.getScaleFactor(i), vector[start + i], 1e-12);
				}
			}
			assertEquals(1, nonzero);
			start += block.size();
		}
	}

	@Test
	public void dictionaryBlocksKeepFeaturesSeenAtLeastTheCutoff() throws Exception {
		MatlabInterface mi = SampleCorpus.preprocess("eng-ptb", folder.getRoot());
		GlobalParameters.frequencyCutoffNAACL = 1;
		NAACLFeaturesDictionary all = dictionary(mi);
		GlobalParameters.frequencyCutoffNAACL = 3;
		NAACLFeaturesDictionary frequent = dictionary(mi);
		Alphabet[] allBlocks = insideBlocks(all);
		Alphabet[] frequentBlocks = insideBlocks(frequent);
		for (int b = 0; b < allBlocks.length; b++) {
			// A string that no block holds yields the shared entry's id.
			int shared = frequent.getNAACLFeatureId(frequentBlocks[b], "no such feature");
			int kept = 0;
			int dropped = 0;
			// Entry 0 of the cutoff-1 block is its own shared entry, with count 0, so it takes the
			// dropped branch and adds nothing to dropped.
			for (int i = 0; i < allBlocks[b].size(); i++) {
				Object feature = allBlocks[b].reverseMap.get(i);
				int id = frequent.getNAACLFeatureId(frequentBlocks[b], (String) feature);
				if (allBlocks[b].countMap.get(feature) >= 3) {
					assertNotEquals(shared, id);
					kept++;
				} else {
					assertEquals(shared, id);
					dropped += allBlocks[b].countMap.get(feature);
				}
			}
			// the shared entry counts (and weighs) all the dropped strings together
			assertEquals(kept + 1, frequentBlocks[b].size());
			// Example: dropped strings counted 1 and 2 give sqrt(1/8).
			assertEquals(Math.sqrt(1.0 / (dropped + 5)), frequentBlocks[b].getScaleFactor(shared), 1e-12);
		}
		// This strict drop shows the sample has at least one full binary string seen fewer than 3
		// times.
		assertTrue(frequent.inside_bin_full.size() < all.inside_bin_full.size());
	}

	@Test
	public void englishNodesGetOneScaledFeatureInEachBlock() throws Exception {
		MatlabInterface mi = SampleCorpus.preprocess("eng-ptb", folder.getRoot());
		NAACLFeaturesDictionary dict = dictionary(mi);
		FileLineIterator trees = mi.getFileLineIterator();
		int treeId = 0;
		boolean sawVP = false;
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
				double[] psi = mi.getPsiOutsideTree(mi.getOutsideTree(tree, constituents, inside));
				// Vector lengths must match the widths MatlabInterface reports for the current
				// dictionary.
				assertEquals(mi.dInsideTree(), phi.length);
				assertEquals(mi.dprimeOutsideTree(), psi.length);
				assertOneScaledValuePerBlock(phi, insideBlocks(dict));
				assertOneScaledValuePerBlock(psi, outsideBlocks(dict));
				// Checks the head POS of a VP whose first child is VBD; sawVP then proves that the
				// sample contains such a node.
				if (node.getLabel().equals("VP") && node.getChildren().get(0).getLabel().equals("VBD")) {
					assertEquals("VP,VBD", inside.get_inside_nt_headpos());
					sawVP = true;
				}
			}
			treeId++;
		}
		assertTrue(sawVP);
		// two identical siblings: the star marks the foot itself, not its structural twin
		Tree<String> twins = Trees.PennTreeReader.parseEasy("(S (ADJP (RB very) (RB very)) (. .))");
		Tree<String> second = twins.getChildren().get(0).getChildren().get(1);
		OutsideTree outside = new OutsideTree(twins, twins.getConstituents(),
				new InsideTree(second, twins.getConstituents().get(second), false, 0));
		assertEquals("ADJP->RB,RB* S->(ADJP->RB,RB*),.",
				outside.get_outside_treeabove_1() + " " + outside.get_outside_treeabove_2());

		// Width taken before featuresUsed changes, so the difference measures the first
		// dictionary's head-POS block.
		int withHeadPos = mi.dInsideTree();
		GlobalParameters.featuresUsed = "naacl-head";
		NAACLFeaturesDictionary noHead = dictionary(mi);
		assertEquals(withHeadPos - dict.inside_nt_headpos.size(), mi.dInsideTree());
		Tree<String> tree = mi.getFileLineIterator().next();
		InsideTree inside = mi.getInsideTreeT1(tree, tree.getConstituents(), 0);
		double[] phi = mi.getPhiInsideTree(inside);
		assertEquals(mi.dInsideTree(), phi.length);
		Alphabet[] blocks = insideBlocks(noHead);
		// Block 6, the head-POS block, is left out, so the remaining seven blocks must tile phi.
		assertOneScaledValuePerBlock(phi, new Alphabet[] { blocks[0], blocks[1], blocks[2], blocks[3], blocks[4],
				blocks[5], blocks[7] });
	}

	@Test
	public void germanHeadPartOfSpeechComesFromTheNegraTable() {
		// The expected heads follow the Negra table. S's unbinarised children are PPER, VMFIN and
		// VP, and VMFIN comes first in the S row. VP's children are NP and VVPP, and the
		// right-to-left scan finds VVPP.
		GlobalParameters.languageAndTrainingData = "german-negra";
		Tree<String> tree = Trees.PennTreeReader.parseEasy(
				"(S (PPER er) (@S (VMFIN hat) (VP (NP (ART den) (NN Hund)) (VVPP gesehen))))");
		Map<Tree<String>, Constituent<String>> constituents = tree.getConstituents();
		assertEquals("S,VMFIN", new InsideTree(tree, constituents.get(tree), false, 0).get_inside_nt_headpos());
		Tree<String> vp = tree.getChildren().get(1).getChildren().get(1);
		assertEquals("VP,VVPP", new InsideTree(vp, constituents.get(vp), false, 0).get_inside_nt_headpos());
	}

	@Test
	public void swedishNodesCarryTheirHeadWordsMorphology() throws Exception {
		MatlabInterface mi = SampleCorpus.preprocess("swe-spmrl", folder.getRoot());
		NAACLFeaturesDictionary dict = dictionary(mi);
		// A size above 1 means morphology strings were counted beyond the shared entry.
		assertTrue(dict.inside_nt_morph.size() > 1);
		int blocks = 0;
		for (Alphabet block : insideBlocks(dict))
			blocks += block.size();
		// The morphology block adds its full size to the inside width.
		assertEquals(blocks + dict.inside_nt_morph.size(), mi.dInsideTree());

		// The third line holds the third tree's morphology, split on spaces; index 3 belongs to
		// the fourth word.
		String[] morphology = Files.readAllLines(new File(folder.getRoot(), "train.morph").toPath()).get(2).trim().split(" ");
		FileLineIterator trees = mi.getFileLineIterator();
		trees.next();
		trees.next();
		Tree<String> tree = trees.next();
		Map<Tree<String>, Constituent<String>> constituents = tree.getConstituents();
		// the third tree's VP "sov hemma" starts at the fourth word: its head is the verb
		Tree<String> vp = tree.getChildren().get(0).getChildren().get(1);
		assertEquals("VP", vp.getLabel());
		// Tree id 2 is passed because the expected morphology comes from the third tree's line.
		InsideTree inside = mi.getInsideTreeT1(vp, constituents, 2);
		assertTrue(morphology[3].contains("tense=prt"));
		assertEquals("VP," + morphology[3], inside.get_inside_nt_morph(dict));
		double[] phi = mi.getPhiInsideTree(inside);
		assertEquals(mi.dInsideTree(), phi.length);
	}

	@Test
	public void additionalFeaturesAreReadFromLabels() throws Exception {
		MatlabInterface mi = SampleCorpus.preprocess("eng-ptb", folder.getRoot());
		dictionary(mi);
		int inside = mi.dInsideTree();
		int outside = mi.dprimeOutsideTree();

		File file = folder.newFile("additional.txt");
		// Each label reads label#inside values#outside values, with commas between values: S gets
		// phi 0.5,1 and psi 2.
		Files.write(file.toPath(), Arrays.asList("(S#0.5,1#2 (NN#1,0#3 cat) (VBZ#0,1#4 sits))"));
		GlobalParameters.additionFeatureFile = file.getPath();
		GlobalParameters.additionInsideFeatureCount = 2;
		GlobalParameters.additionOutsideFeatureCount = 1;
		assertTrue(mi.isAdditionalFeaturesRequired());
		Tree<String> tree = mi.getAdditionalFeatureFileIterator().next();
		assertEquals("S", mi.getLabel_AdditionalFeatureLabel(tree));
		assertArrayEquals(new double[] { 0.5, 1 }, mi.getPhi_AdditionalFeatureLabel(tree), 0);
		assertArrayEquals(new double[] { 2 }, mi.getPsi_AdditionalFeatureLabel(tree), 0);

		// Rebuilding after the counts are set copies them into inside_additional and
		// outside_additional and widens both vectors.
		NAACLFeaturesDictionary dict = dictionary(mi);
		assertEquals(2, dict.inside_additional);
		assertEquals(1, dict.outside_additional);
		assertEquals(inside + 2, mi.dInsideTree());
		assertEquals(outside + 1, mi.dprimeOutsideTree());

		GlobalParameters.additionInsideFeatureCount = 3;
		// A declared inside count of 3 against the label's two values gives null.
		assertNull(mi.getPhi_AdditionalFeatureLabel(tree));
		GlobalParameters.additionFeatureFile = null;
		assertNull(mi.getAdditionalFeatureFileIterator());
	}
}
