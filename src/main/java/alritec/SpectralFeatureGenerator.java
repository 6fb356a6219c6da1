package alritec;

import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;

import java.util.Map;

/**
 * 
 * This is the abstract class what represents the unique features.
 * i.e.
 * the routines for getting the features depend on the language
 * the most important features in English are head rule features
 * Clearly they would not necessarily be the most important features
 * of other languages. this abstract class thus represents 
 * the methods that are going to be needed by the 
 * templated code of the rest of this stuff
 * 
 *
 */
public abstract class SpectralFeatureGenerator {
	
	//features for the trees
	public abstract String get_inside_unary(final InsideTree insideTree);
	/**
	 * Each getter returns one string feature of the tree; what the strings hold is defined by each
	 * language's subclass.
	 */
	public abstract String get_inside_bin_left(final InsideTree insideTree);
	public abstract String get_inside_bin_right(final InsideTree insideTree);
	public abstract String get_inside_bin_full(final InsideTree insideTree);
	public abstract String get_inside_bin_leftplus(final InsideTree insideTree);
	public abstract String get_inside_bin_rightplus(final InsideTree insideTree);
	
	//additional unsupervised features
	public abstract String get_inside_nt_headpos(final InsideTree insideTree);
	public abstract String get_inside_nt_numwords(final InsideTree insideTree);
	public abstract String get_inside_nt_morph(final InsideTree insideTree);
	
	
	
	//features for the outside trees
	public abstract String get_outside_treeabove_1(final OutsideTree outsideTree);
	public abstract String get_outside_treeabove_2(final OutsideTree outsideTree);
	public abstract String get_outside_treeabove_3(final OutsideTree outsideTree);
	public abstract String get_outside_foot_parent(final OutsideTree outsideTree);
	public abstract String get_outside_foot_parent_grandparent(final OutsideTree outsideTree);
	
	//additional features
	public abstract String get_outside_otherheadpos_above(final OutsideTree outsideTree);
	public abstract String get_outside_foot_numwordsleft(final OutsideTree outsideTree);
	public abstract String get_outside_foot_numwordsright(final OutsideTree outsideTree);
	
	
	
	/**
	 * Numeric feature vectors for a single inside or outside tree, as opposed to the string
	 * features above.
	 */
	public abstract double[] getPhiInsideTree(final InsideTree insideTree);
	public abstract double[] getPsiOutsideTree(final OutsideTree outsideTree);
	
	public abstract int dInsideTree();
	public abstract int dprimeOutsideTree();

	/**
	 * The preterminal flag is taken from t1 itself. If t1 has no entry in t1Constituents, Map.get
	 * yields null, and that null is passed on as the constituent. pos2 is passed through
	 * unchanged.
	 */
	public InsideTree getInsideTreeT1 (
			final Tree<String> t1, 
			final Map<Tree<String>, Constituent<String>> t1Constituents, 
			final Integer pos2) {
	
		final InsideTree retTree;
		if (t1.isPreTerminal())
			retTree = new InsideTree(t1, t1Constituents.get(t1), true, pos2);
		else
			retTree = new InsideTree(t1, t1Constituents.get(t1), false, pos2);
	
		return retTree;
	}

	/**
	 * The whole constituent map goes to OutsideTree, not just the constituent of one node.
	 */
	public OutsideTree getOutsideTree (
			final Tree<String> tree, 
			final Map<Tree<String>, Constituent<String>> constituentsTree, 
			final InsideTree pos2Tree) {
		return new OutsideTree(tree, constituentsTree, pos2Tree);
	}
}
