/*
 * Builds the NAACL feature dictionary in one pass over the normalised training trees. For every
 * non-leaf node it counts the feature string of each block, drawn from the node's inside and
 * outside trees. Each block is then rebuilt to keep only the strings that reach
 * frequencyCutoffNAACL, and the rebuilt blocks are frozen. getNAACLFeatureId maps any string a
 * block lacks onto that block's shared entry at index 0, so extraction must run before ids are
 * asked for.
 */
package alritec;

import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;

import java.util.Map;

/**
 * One alphabet a feature block. Each block keeps the feature strings seen at least
 * frequencyCutoffNAACL times in the training trees, and one shared entry that stands for every
 * dropped or unseen string.
 */
public class NAACLFeaturesDictionary
{
	/**
	 * Key of the shared entry; keepFrequentFeatures adds it first to every rebuilt block, so its
	 * index is 0.
	 */
	private static final String UNSEEN_FEATURE= "*UNSEEN*";

	/**
	 * Each block is filled in extractInfoNAACLDictionary and then replaced by its cut, frozen
	 * form; before extraction a field holds an empty alphabet that still grows.
	 */
	public Alphabet inside_unary= new Alphabet();
	public Alphabet inside_bin_left= new Alphabet();
	public Alphabet inside_bin_right= new Alphabet();
	public Alphabet inside_bin_full= new Alphabet();
	public Alphabet inside_bin_leftplus= new Alphabet();
	public Alphabet inside_bin_rightplus= new Alphabet();
	public Alphabet inside_nt_headpos= new Alphabet();
	public Alphabet inside_nt_numwords= new Alphabet();
	public Alphabet inside_nt_morph= new Alphabet();
	public Alphabet outside_treeabove_1= new Alphabet();
	public Alphabet outside_treeabove_2= new Alphabet();
	public Alphabet outside_treeabove_3= new Alphabet();
	public Alphabet outside_foot_parent= new Alphabet();
	public Alphabet outside_foot_parent_grandparent= new Alphabet();
	public Alphabet outside_otherheadpos_above= new Alphabet();
	public Alphabet outside_foot_numwordsleft= new Alphabet();
	public Alphabet outside_foot_numwordsright= new Alphabet();
	/**
	 * Widths of the extra inside and outside values; they are nonzero only when an additional
	 * feature file is set in GlobalParameters at extraction time.
	 */
	public int inside_additional= 0;
	public int outside_additional= 0;

	/*
	 * Counts the feature strings of every node of the training trees, then applies the cutoff
	 */
	public void extractInfoNAACLDictionary()
	{
		Alphabet[] blocks= { inside_unary, inside_bin_left, inside_bin_right, inside_bin_full, inside_bin_leftplus,
				inside_bin_rightplus, inside_nt_headpos, inside_nt_numwords, inside_nt_morph, outside_treeabove_1,
				outside_treeabove_2, outside_treeabove_3, outside_foot_parent, outside_foot_parent_grandparent,
				outside_otherheadpos_above, outside_foot_numwordsleft, outside_foot_numwordsright };
		// Counts must be on before the pass, because keepFrequentFeatures reads each string's
		// count from countMap.
		for (Alphabet block : blocks)
			block.turnOnCounts();
		// The head-POS block is filled unless featuresUsed is naacl-head, and the morphology block
		// only for naacl+morph (both case-insensitive); a block left unfilled still goes through
		// the cutoff and ends up holding only the shared entry.
		boolean headpos= !GlobalParameters.featuresUsed.equalsIgnoreCase("naacl-head");
		boolean morph= GlobalParameters.featuresUsed.equalsIgnoreCase("naacl+morph");

		PTBTreeNormaliser ptbTreeNormaliser= new PTBTreeNormaliser(true);
		FileLineIterator fileLineIterator= new FileLineIterator(GlobalParameters.corpusParseTrees, ptbTreeNormaliser);
		IterationMonitor iterationmonitor= new IterationMonitor(GlobalParameters.hugeFileCount);
		// Counts trees from 0 in file order; the value is handed to each InsideTree.
		int treeId= 0;
		while (fileLineIterator.hasNext())
		{
			iterationmonitor.update();
			Tree<String> pennTree= fileLineIterator.next();
			Map<Tree<String>, Constituent<String>> constituents= pennTree.getConstituents();
			for (Tree<String> nodeTree : pennTree.getPostOrderTraversal())
			{
				if (nodeTree.isLeaf())
					continue;
				InsideTree insideTree= new InsideTree(nodeTree, constituents.get(nodeTree), nodeTree.isPreTerminal(), treeId);
				OutsideTree outsideTree= new OutsideTree(pennTree, constituents, insideTree);
				inside_unary.lookupIndex(insideTree.get_inside_unary(this));
				inside_bin_left.lookupIndex(insideTree.get_inside_bin_left());
				inside_bin_right.lookupIndex(insideTree.get_inside_bin_right());
				inside_bin_full.lookupIndex(insideTree.get_inside_bin_full());
				inside_bin_leftplus.lookupIndex(insideTree.get_inside_bin_leftplus(this));
				inside_bin_rightplus.lookupIndex(insideTree.get_inside_bin_rightplus(this));
				if (headpos)
					inside_nt_headpos.lookupIndex(insideTree.get_inside_nt_headpos());
				inside_nt_numwords.lookupIndex(insideTree.get_inside_nt_numwords());
				if (morph)
					inside_nt_morph.lookupIndex(insideTree.get_inside_nt_morph(this));
				outside_treeabove_1.lookupIndex(outsideTree.get_outside_treeabove_1());
				outside_treeabove_2.lookupIndex(outsideTree.get_outside_treeabove_2());
				outside_treeabove_3.lookupIndex(outsideTree.get_outside_treeabove_3());
				outside_foot_parent.lookupIndex(outsideTree.get_outside_foot_parent());
				outside_foot_parent_grandparent.lookupIndex(outsideTree.get_outside_foot_parent_grandparent());
				outside_otherheadpos_above.lookupIndex(outsideTree.get_outside_otherheadpos_above());
				outside_foot_numwordsleft.lookupIndex(outsideTree.get_outside_foot_numwordsleft());
				outside_foot_numwordsright.lookupIndex(outsideTree.get_outside_foot_numwordsright());
			}
			treeId++;
		}

		// Each call returns a new alphabet, so a reference to an old block taken before this point
		// keeps the raw, uncut counts.
		inside_unary= keepFrequentFeatures(inside_unary);
		inside_bin_left= keepFrequentFeatures(inside_bin_left);
		inside_bin_right= keepFrequentFeatures(inside_bin_right);
		inside_bin_full= keepFrequentFeatures(inside_bin_full);
		inside_bin_leftplus= keepFrequentFeatures(inside_bin_leftplus);
		inside_bin_rightplus= keepFrequentFeatures(inside_bin_rightplus);
		inside_nt_headpos= keepFrequentFeatures(inside_nt_headpos);
		inside_nt_numwords= keepFrequentFeatures(inside_nt_numwords);
		inside_nt_morph= keepFrequentFeatures(inside_nt_morph);
		outside_treeabove_1= keepFrequentFeatures(outside_treeabove_1);
		outside_treeabove_2= keepFrequentFeatures(outside_treeabove_2);
		outside_treeabove_3= keepFrequentFeatures(outside_treeabove_3);
		outside_foot_parent= keepFrequentFeatures(outside_foot_parent);
		outside_foot_parent_grandparent= keepFrequentFeatures(outside_foot_parent_grandparent);
		outside_otherheadpos_above= keepFrequentFeatures(outside_otherheadpos_above);
		outside_foot_numwordsleft= keepFrequentFeatures(outside_foot_numwordsleft);
		outside_foot_numwordsright= keepFrequentFeatures(outside_foot_numwordsright);

		if (GlobalParameters.additionFeatureFile != null)
		{
			inside_additional= GlobalParameters.additionInsideFeatureCount;
			outside_additional= GlobalParameters.additionOutsideFeatureCount;
		}
		else
		{
			inside_additional= 0;
			outside_additional= 0;
		}
	}

	/*
	 * The block's strings seen at least frequencyCutoffNAACL times, with their counts, and the
	 * shared entry (index 0) counting all the others
	 */
	private Alphabet keepFrequentFeatures(Alphabet counted)
	{
		Alphabet block= new Alphabet();
		block.turnOnCounts();
		// Added first so it takes index 0; the count of 1 recorded by this lookup is overwritten
		// at the end.
		block.lookupIndex(UNSEEN_FEATURE);
		int unseencount= 0;
		// Strings are copied in their old index order, so kept strings keep their first-seen
		// order. Example with cutoff 3 and counts a=5, b=1, c=2: the block becomes *UNSEEN* at 0
		// and a at 1, with counts 3 and 5.
		for (int i= 0; i < counted.size(); i++)
		{
			Object feature= counted.reverseMap.get(i);
			int count= counted.countMap.get(feature);
			if (count >= GlobalParameters.frequencyCutoffNAACL)
			{
				block.lookupIndex(feature);
				// lookupIndex has just set the count to 1, so the true count is written over it.
				block.countMap.put(feature, count);
			}
			else
			{
				unseencount+= count;
			}
		}
		// With nothing dropped this is 0, and the shared entry's scale factor is then sqrt(1/5).
		block.countMap.put(UNSEEN_FEATURE, unseencount);
		// From here on, lookups of unknown strings return -1 and no count changes.
		block.stopGrowth();
		return block;
	}

	/*
	 * Index of the feature in its block; dropped and unseen strings share one entry
	 */
	public int getNAACLFeatureId(Alphabet block, String feature)
	{
		// On a frozen block this never adds the string; on a block that still grows it would add
		// it, so this call belongs after extraction.
		int id= block.lookupIndex(feature);
		if (id == -1)
			return block.lookupIndex(UNSEEN_FEATURE);
		return id;
	}
}
