/*
 * Checks that PTBTreeNormaliser(true) removes "##" morphology, function tags and -NONE- elements,
 * collapses unary chains, and binarises wide nodes with "@" labels. It also checks that
 * PTBTreeDenormaliser undoes that binarisation and that a false flag returns trees unchanged.
 */
package alritec;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

public class PTBTreeNormaliserTest {
	/**
	 * Reads only the first tree from the string and prints the normalised result in bracket form.
	 */
	private static String normalise(String tree) {
		return new PTBTreeNormaliser(true).process(new Trees.PennTreeReader(new StringReader(tree)).next()).toString();
	}

	@Test
	public void morphologyIsCutFromLabels() {
		assertEquals("(S (NN hund) (VB springer))",
				normalise("(S (NN##case=nom|def=ind## hund) (VB##tense=prs## springer))"));
	}

	@Test
	public void functionTagsAndEmptyElementsGoButBracketsStay() {
		// The NP holding only -NONE- disappears along with its empty element, and ADJP-PRD
		// collapses to its single JJ child.
		assertEquals("(S (NP (-LRB- -LRB-) (NN x)) (VP (VBZ is) (JJ red)))",
				normalise("(S (NP-SBJ-1 (-LRB- -LRB-) (NN x)) (VP (VBZ is) (NP (-NONE- *T*-1)) (ADJP-PRD (JJ red))))"));
	}

	@Test
	public void unaryChainsCollapseToTheirChildKeepingWordOrder() {
		// The unlabelled outer node, ROOT, and the single-child NP, NX and VP nodes all give way
		// to their lowest child.
		assertEquals("(S (DT the) (VBZ runs))", normalise("( (ROOT (S (NP (NX (DT the))) (VP (VBZ runs)))) )"));
	}

	@Test
	public void nodesWithMoreChildrenAreBinarised() {
		Tree<String> tree = new PTBTreeNormaliser(true)
				.process(Trees.PennTreeReader.parseEasy("(NP (NNS dogs) (CC and) (NNS cats) (NNS too))"));
		// Binarisation branches left: the first two children share an @NP, and each further child
		// adds one level above it.
		assertEquals("(NP (@NP (@NP (NNS dogs) (CC and)) (NNS cats)) (NNS too))", tree.toString());
		assertEquals("(NP (NNS dogs) (CC and) (NNS cats) (NNS too))", new PTBTreeDenormaliser(true).process(tree).toString());
	}

	@Test
	public void withNormaliseOffTreesPassAsRead() {
		Tree<String> tree = Trees.PennTreeReader.parseEasy("(S (NP-SBJ (NN##a=b## x)) (VP (VB y)))");
		assertEquals("(S (NP-SBJ (NN##a=b## x)) (VP (VB y)))", new PTBTreeNormaliser(false).process(tree).toString());
	}
}
