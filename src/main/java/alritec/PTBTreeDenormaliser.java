package alritec;

import edu.berkeley.nlp.PCFGLA.TreeAnnotations;
import edu.berkeley.nlp.syntax.Tree;

/**
 * With denormalise on, splices out the intermediate (@) nodes of binarisation.
 */
public class PTBTreeDenormaliser extends PTBTreeProcessor
{
	private boolean denormalise;

	public PTBTreeDenormaliser(boolean denormalise)
	{
		this.denormalise= denormalise;
	}

	@Override
	public Tree<String> process(Tree<String> tree)
	{
		// With denormalise off, the tree passed in is returned as is.
		if (!denormalise)
			return tree;
		return TreeAnnotations.unAnnotateTree(tree, false);
	}
}
