package alritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

/**
 * Head rules for the English, German and Swedish treebanks, where each row lists tags to look for
 * and a scan direction.
 */
public class HeadFinderTest {
	private static Tree<String> tree(String s) {
		return Trees.PennTreeReader.parseEasy(s);
	}

	@Test
	public void headFollowsRowsCategoriesAndDirection() {
		AbstractHeadFinder penn = new PennTreebankCollinsHeadFinder();
		// VP scans left to right for the first verb tag of its row
		assertEquals("VBD", penn.getHeadPartOfSpeech(tree("(VP (VBD sat) (RB down))")));
		// NP scans right to left, category by category: NN before NNS, the last NN first
		assertEquals("food", penn.getHeadPreterminal(tree("(NP (NN dog) (NN food) (NNS cats) (JJ big))")).getChildren().get(0).getLabel());
		// a later row only applies when no earlier row matches
		assertEquals("PRP", penn.getHeadPartOfSpeech(tree("(NP (NP (PRP it)) (DT the))")));
		// '@' is ignored on the node and on its children; the result is a node of the tree
		Tree<String> t = tree("(@S (NP (DT the) (NN cat)) (@VP (VBZ sits) (RB down)))");
		// @S is looked up as S and @VP as VP, so the head is reached through both. It is the VBZ
		// node itself, not a copy.
		Tree<String> head = penn.getHeadPreterminal(t);
		assertSame(t.getChildren().get(1).getChildren().get(0), head);
	}

	@Test
	public void fallbackSkipsPunctuationInTheFirstRowsDirection() {
		AbstractHeadFinder penn = new PennTreebankCollinsHeadFinder();
		// ADVP scans right to left and holds no listed tag: the last non-punctuation child
		assertEquals("UH", penn.getHeadPartOfSpeech(tree("(ADVP (DT so) (UH well) (. .))")));
		// an unknown label has no rows: the first non-punctuation child from the left
		assertEquals("NN", penn.getHeadPartOfSpeech(tree("(XYZ (, ,) (NN x) (VB y))")));
		// only punctuation: the first child in that direction
		assertEquals(",", penn.getHeadPartOfSpeech(tree("(XYZ (, ,) (. .))")));
		// Negra punctuation tags start with '$' and are skipped in the fallback just as English
		// punctuation is.
		AbstractHeadFinder negra = new NegraTreebankCollinsHeadFinder();
		assertEquals("VVFIN", negra.getHeadPartOfSpeech(tree("(S (PPER er) (VVFIN schlaeft) ($. .))")));
		assertEquals("ADV", negra.getHeadPartOfSpeech(tree("(XYZ ($, ,) (ADV hier))")));
	}

	@Test
	public void headIsChosenAmongUnbinarisedChildrenByCategory() {
		// the S's own @S nodes stand for their children: the finite verb, not the VP
		assertEquals("VAFIN", new NegraTreebankCollinsHeadFinder().getHeadPartOfSpeech(tree(
				"(S (@S (@S (NP (ART Der) (NN Bauer)) (VAFIN hat)) (VP (NP (ART das) (NN Pferd)) (VVPP verkauft))) ($. .))")));
		// pos+morph tags match the rows by the part before their first '_'; the full tag is returned
		AbstractHeadFinder swedish = new SwedishTreebankCollinsHeadFinder();
		assertEquals("VB_S_PprsP_P", swedish.getHeadPartOfSpeech(tree(
				"(S (@S (NP (DT_SdefP_P_P den) (NN_SdefP_PnomP hunden)) (VB_S_PprsP_P sover)) (MAD_S_P_P_P .))")));
		// The NP's own noun is chosen; the noun inside the PP is not.
		assertEquals("NN_SindP_PnomP", swedish.getHeadPartOfSpeech(tree(
				"(NP (NN_SindP_PnomP hund) (PP (PP_S_P_P_P i) (NN_SdefP_PnomP parken)))")));
	}
}
