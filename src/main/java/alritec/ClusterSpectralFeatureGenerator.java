/*
 * Turns inside and outside parse trees into feature vectors for spectral training, using the
 * feature dictionary given at construction. Each feature family in that dictionary gets a
 * contiguous block of the vector whose width is the family's size. The two dimension methods add
 * these widths together with extra counts from the dictionary, and the two vector builders walk
 * the families in the same order, marking one entry per family. The per-family string extractors
 * hand the tree to its own method, passing the dictionary to those that need it. The featuresUsed
 * setting decides whether the head-position and morphology families take part, and the dimension
 * and vector code test it the same way.
 */
package alritec;

/**
* 
* Class defining the spectral features for the trainer.
* 
*/
public class ClusterSpectralFeatureGenerator extends SpectralFeatureGenerator {
	/**
	 * Source of every family's size, scale factors and string-to-id lookup; the sizes seen when a
	 * vector is filled must match those used to size it.
	 */
	NAACLFeaturesDictionary naaclfeaturesdict;

	public ClusterSpectralFeatureGenerator(NAACLFeaturesDictionary naaclfeaturesdict) {
		this.naaclfeaturesdict = naaclfeaturesdict;
	}

	/**
	 * Width of the inside vector: the sum of the included inside family sizes plus
	 * inside_additional. For example, with family sizes 4, 3, 3, 5, 2, 2, 6, 7, the morph family
	 * excluded and inside_additional 0, it returns 32.
	 */
	@Override
	public int dInsideTree() {

		int totalfeatures = 0;

		int feature_unary_count = naaclfeaturesdict.inside_unary.size();
		int feature_bin_left_count = naaclfeaturesdict.inside_bin_left.size();
		int feature_bin_right_count = naaclfeaturesdict.inside_bin_right.size();
		int feature_bin_full_count = naaclfeaturesdict.inside_bin_full.size();
		int feature_bin_leftplus_count = naaclfeaturesdict.inside_bin_leftplus.size();
		int feature_bin_rightplus_count = naaclfeaturesdict.inside_bin_rightplus.size();

		// The head-position block exists unless featuresUsed equals "naacl-head", ignoring case;
		// getPhiInsideTree applies the same test so the offsets line up.
		int feature_nt_headpos_count = 0;
		if (!GlobalParameters.featuresUsed.equalsIgnoreCase("naacl-head"))
			feature_nt_headpos_count = naaclfeaturesdict.inside_nt_headpos.size();

		int feature_nt_numwords_count = naaclfeaturesdict.inside_nt_numwords.size();

		// The morphology block is counted only for the setting "naacl+morph", ignoring case.
		int feature_nt_morph_count = 0;
		if (GlobalParameters.featuresUsed.equalsIgnoreCase("naacl+morph")) {
			feature_nt_morph_count = naaclfeaturesdict.inside_nt_morph.size();
		}

		totalfeatures += (feature_unary_count + feature_bin_left_count + feature_bin_right_count
				+ feature_bin_full_count + feature_bin_leftplus_count + feature_bin_rightplus_count
				+ feature_nt_headpos_count + feature_nt_numwords_count + feature_nt_morph_count);

		// These extra slots come after every family block; getPhiInsideTree never writes them, so
		// they stay 0 in its vectors.
		totalfeatures += naaclfeaturesdict.inside_additional;

		return totalfeatures;
	}

	/**
	 * Width of the outside vector: the eight outside family sizes plus outside_additional, with no
	 * family depending on featuresUsed.
	 */
	@Override
	public int dprimeOutsideTree() {

		int totalfeatures = 0;

		int feature_treeabove_1_count = naaclfeaturesdict.outside_treeabove_1.size();
		int feature_treeabove_2_count = naaclfeaturesdict.outside_treeabove_2.size();
		int feature_treeabove_3_count = naaclfeaturesdict.outside_treeabove_3.size();
		int feature_foot_parent_count = naaclfeaturesdict.outside_foot_parent.size();
		int feature_foot_parent_grandparent_count = naaclfeaturesdict.outside_foot_parent_grandparent.size();
		int feature_otherheadpos_above_count = naaclfeaturesdict.outside_otherheadpos_above.size();
		int feature_foot_numwordsleft_count = naaclfeaturesdict.outside_foot_numwordsleft.size();
		int feature_foot_numwordsright_count = naaclfeaturesdict.outside_foot_numwordsright.size();

		totalfeatures += (feature_treeabove_1_count + feature_treeabove_2_count + feature_treeabove_3_count
				+ feature_foot_parent_count + feature_foot_parent_grandparent_count + feature_otherheadpos_above_count
				+ feature_foot_numwordsleft_count + feature_foot_numwordsright_count);

		totalfeatures += naaclfeaturesdict.outside_additional;

		return totalfeatures;
	}

	/**
	 * Given an inside tree I, returns a vector of all the inside features which are instantiated
	 */
	@Override
	public double[] getPhiInsideTree(InsideTree insideTree) {
		// Sized from dInsideTree, so the blocks written below must follow that method's families
		// in the same order and under the same conditions.
		double[] phi = new double[dInsideTree()];

		// Offset of the current family's block; after each family it advances by that family's
		// size.
		int startindex = 0;

		int feature_unary_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_unary,
				get_inside_unary(insideTree));
		// Each family marks a single entry, the id of this tree's feature string, and stores the
		// family's scale factor for that id rather than a bare 1. The id must lie in [0, size) of
		// its family, or it would land in the next block or past the end of the array.
		phi[startindex + feature_unary_id] = 1.0 * naaclfeaturesdict.inside_unary.getScaleFactor(feature_unary_id);
		startindex += naaclfeaturesdict.inside_unary.size();

		int feature_bin_left_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_bin_left,
				get_inside_bin_left(insideTree));
		// With inside_unary of size 4, startindex is 4 here, so a bin_left id of 1 writes index 5.
		phi[startindex + feature_bin_left_id] = 1.0
				* naaclfeaturesdict.inside_bin_left.getScaleFactor(feature_bin_left_id);
		startindex += naaclfeaturesdict.inside_bin_left.size();

		int feature_bin_right_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_bin_right,
				get_inside_bin_right(insideTree));
		phi[startindex + feature_bin_right_id] = 1.0
				* naaclfeaturesdict.inside_bin_right.getScaleFactor(feature_bin_right_id);
		startindex += naaclfeaturesdict.inside_bin_right.size();

		int feature_bin_full_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_bin_full,
				get_inside_bin_full(insideTree));
		phi[startindex + feature_bin_full_id] = 1.0
				* naaclfeaturesdict.inside_bin_full.getScaleFactor(feature_bin_full_id);
		startindex += naaclfeaturesdict.inside_bin_full.size();

		int feature_bin_leftplus_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_bin_leftplus,
				get_inside_bin_leftplus(insideTree));
		phi[startindex + feature_bin_leftplus_id] = 1.0
				* naaclfeaturesdict.inside_bin_leftplus.getScaleFactor(feature_bin_leftplus_id);
		startindex += naaclfeaturesdict.inside_bin_leftplus.size();

		int feature_bin_rightplus_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_bin_rightplus,
				get_inside_bin_rightplus(insideTree));
		phi[startindex + feature_bin_rightplus_id] = 1.0
				* naaclfeaturesdict.inside_bin_rightplus.getScaleFactor(feature_bin_rightplus_id);
		startindex += naaclfeaturesdict.inside_bin_rightplus.size();

		// Skipped under "naacl-head", so the numwords block then starts right after the rightplus
		// block.
		if (!GlobalParameters.featuresUsed.equalsIgnoreCase("naacl-head")) {
			int feature_nt_headpos_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_nt_headpos,
					get_inside_nt_headpos(insideTree));
			phi[startindex + feature_nt_headpos_id] = 1.0
					* naaclfeaturesdict.inside_nt_headpos.getScaleFactor(feature_nt_headpos_id);
			startindex += naaclfeaturesdict.inside_nt_headpos.size();
		}
		int feature_nt_numwords_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_nt_numwords,
				get_inside_nt_numwords(insideTree));
		phi[startindex + feature_nt_numwords_id] = 1.0
				* naaclfeaturesdict.inside_nt_numwords.getScaleFactor(feature_nt_numwords_id);
		startindex += naaclfeaturesdict.inside_nt_numwords.size();

		// Last block, present only under "naacl+morph"; without it the vector ends with the
		// numwords block followed by any additional slots.
		if (GlobalParameters.featuresUsed.equalsIgnoreCase("naacl+morph")) {
			int feature_nt_morph_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.inside_nt_morph,
					get_inside_nt_morph(insideTree));
			phi[startindex + feature_nt_morph_id] = 1.0
					* naaclfeaturesdict.inside_nt_morph.getScaleFactor(feature_nt_morph_id);
			startindex += naaclfeaturesdict.inside_nt_morph.size();
		}
		// Exactly one entry per included family has been written, holding that family's scale
		// factor; every other entry is still 0.
		return phi;
	}

	/**
	 * Given an outside tree O, returns a vector of all the outside features which are instantiated
	 */
	@Override
	public double[] getPsiOutsideTree(OutsideTree outsideTree) {
		// Same layout scheme as getPhiInsideTree over the eight outside families, in
		// dprimeOutsideTree's order; no block here depends on featuresUsed.
		double[] psi = new double[dprimeOutsideTree()];

		int startindex = 0;

		// Block order: the three tree-above families, foot_parent, foot_parent_grandparent,
		// otherheadpos_above, then numwordsleft and numwordsright.
		int feature_treeabove_1_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.outside_treeabove_1,
				get_outside_treeabove_1(outsideTree));
		psi[startindex + feature_treeabove_1_id] = 1.0
				* naaclfeaturesdict.outside_treeabove_1.getScaleFactor(feature_treeabove_1_id);
		startindex += naaclfeaturesdict.outside_treeabove_1.size();

		int feature_treeabove_2_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.outside_treeabove_2,
				get_outside_treeabove_2(outsideTree));
		psi[startindex + feature_treeabove_2_id] = 1.0
				* naaclfeaturesdict.outside_treeabove_2.getScaleFactor(feature_treeabove_2_id);
		startindex += naaclfeaturesdict.outside_treeabove_2.size();

		int feature_treeabove_3_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.outside_treeabove_3,
				get_outside_treeabove_3(outsideTree));
		psi[startindex + feature_treeabove_3_id] = 1.0
				* naaclfeaturesdict.outside_treeabove_3.getScaleFactor(feature_treeabove_3_id);
		startindex += naaclfeaturesdict.outside_treeabove_3.size();

		int feature_foot_parent_id = naaclfeaturesdict.getNAACLFeatureId(naaclfeaturesdict.outside_foot_parent,
				get_outside_foot_parent(outsideTree));
		psi[startindex + feature_foot_parent_id] = 1.0
				* naaclfeaturesdict.outside_foot_parent.getScaleFactor(feature_foot_parent_id);
		startindex += naaclfeaturesdict.outside_foot_parent.size();

		int feature_foot_parent_grandparent_id = naaclfeaturesdict
				.getNAACLFeatureId(naaclfeaturesdict.outside_foot_parent_grandparent, get_outside_foot_parent_grandparent(outsideTree));
		psi[startindex + feature_foot_parent_grandparent_id] = 1.0
				* naaclfeaturesdict.outside_foot_parent_grandparent.getScaleFactor(feature_foot_parent_grandparent_id);
		startindex += naaclfeaturesdict.outside_foot_parent_grandparent.size();

		int feature_otherheadpos_above_id = naaclfeaturesdict
				.getNAACLFeatureId(naaclfeaturesdict.outside_otherheadpos_above, get_outside_otherheadpos_above(outsideTree));
		psi[startindex + feature_otherheadpos_above_id] = 1.0
				* naaclfeaturesdict.outside_otherheadpos_above.getScaleFactor(feature_otherheadpos_above_id);
		startindex += naaclfeaturesdict.outside_otherheadpos_above.size();

		int feature_foot_numwordsleft_id = naaclfeaturesdict
				.getNAACLFeatureId(naaclfeaturesdict.outside_foot_numwordsleft, get_outside_foot_numwordsleft(outsideTree));
		psi[startindex + feature_foot_numwordsleft_id] = 1.0
				* naaclfeaturesdict.outside_foot_numwordsleft.getScaleFactor(feature_foot_numwordsleft_id);
		startindex += naaclfeaturesdict.outside_foot_numwordsleft.size();

		int feature_foot_numwordsright_id = naaclfeaturesdict
				.getNAACLFeatureId(naaclfeaturesdict.outside_foot_numwordsright, get_outside_foot_numwordsright(outsideTree));
		psi[startindex + feature_foot_numwordsright_id] = 1.0
				* naaclfeaturesdict.outside_foot_numwordsright.getScaleFactor(feature_foot_numwordsright_id);
		startindex += naaclfeaturesdict.outside_foot_numwordsright.size();

		// The trailing outside_additional slots are never written here and stay 0.
		return psi;
	}

	/**
	 * The extractors below pass the tree's string through unchanged; unary, leftplus, rightplus
	 * and morph also hand over the dictionary, the rest give only the tree.
	 */
	@Override
	public String get_inside_unary(InsideTree insideTree) {
		return insideTree.get_inside_unary(naaclfeaturesdict);
	}

	@Override
	public String get_inside_bin_left(InsideTree insideTree) {
		return insideTree.get_inside_bin_left();
	}

	@Override
	public String get_inside_bin_right(InsideTree insideTree) {
		return insideTree.get_inside_bin_right();
	}

	@Override
	public String get_inside_bin_full(InsideTree insideTree) {
		return insideTree.get_inside_bin_full();
	}

	@Override
	public String get_inside_bin_leftplus(InsideTree insideTree) {
		return insideTree.get_inside_bin_leftplus(naaclfeaturesdict);
	}

	@Override
	public String get_inside_bin_rightplus(InsideTree insideTree) {
		return insideTree.get_inside_bin_rightplus(naaclfeaturesdict);
	}

	@Override
	public String get_inside_nt_headpos(InsideTree insideTree) {
		// getPhiInsideTree skips this family under "naacl-head".
		return insideTree.get_inside_nt_headpos();
	}

	@Override
	public String get_inside_nt_numwords(InsideTree insideTree) {
		return insideTree.get_inside_nt_numwords();
	}

	@Override
	public String get_inside_nt_morph(InsideTree insideTree) {
		// getPhiInsideTree calls this only when featuresUsed is "naacl+morph".
		return insideTree.get_inside_nt_morph(naaclfeaturesdict);
	}

	/**
	 * The outside extractors take only the tree; getPsiOutsideTree turns each returned string into
	 * an id through getNAACLFeatureId.
	 */
	@Override
	public String get_outside_treeabove_1(OutsideTree outsideTree) {
		return outsideTree.get_outside_treeabove_1();
	}

	@Override
	public String get_outside_treeabove_2(OutsideTree outsideTree) {
		return outsideTree.get_outside_treeabove_2();
	}

	@Override
	public String get_outside_treeabove_3(OutsideTree outsideTree) {
		return outsideTree.get_outside_treeabove_3();
	}

	@Override
	public String get_outside_foot_parent(OutsideTree outsideTree) {
		return outsideTree.get_outside_foot_parent();
	}

	@Override
	public String get_outside_foot_parent_grandparent(OutsideTree outsideTree) {
		return outsideTree.get_outside_foot_parent_grandparent();
	}

	@Override
	public String get_outside_otherheadpos_above(OutsideTree outsideTree) {
		return outsideTree.get_outside_otherheadpos_above();
	}

	@Override
	public String get_outside_foot_numwordsleft(OutsideTree outsideTree) {
		return outsideTree.get_outside_foot_numwordsleft();
	}

	@Override
	public String get_outside_foot_numwordsright(OutsideTree outsideTree) {
		return outsideTree.get_outside_foot_numwordsright();
	}

}
