package alritec;

import edu.berkeley.nlp.PCFGLA.TreeAnnotations;
import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

import java.util.ArrayList;
import java.util.List;

/**
 * With normalise on, gives the binarised form that the grammar and feature code reads: morphology
 * (TAG##feats##) cut from the labels, function tags, empty elements and X over X removed, unary
 * chains collapsed, then binarised as GlobalParameters declares. With it off, trees pass as read.
 */
public class PTBTreeNormaliser extends PTBTreeProcessor
{
	private boolean normalise;

	public PTBTreeNormaliser(boolean normalise)
	{
		this.normalise= normalise;
	}

	@Override
	public Tree<String> process(Tree<String> tree)
	{
		if (!normalise)
			return tree;
		// For example, a label like "NN##feats##" becomes "NN". Leaves are skipped, so words keep
		// any "##".
		for (Tree<String> node : tree.getPreOrderTraversal())
		{
			String label= node.getLabel();
			if (!node.isLeaf() && label.contains("##"))
				node.setLabel(label.substring(0, label.indexOf("##")));
		}
		// Unary chains are collapsed before binarisation, so the binariser never sees X over a
		// single non-preterminal child.
		Tree<String> normalised= removeUnaryChains(new Trees.StandardTreeNormalizer().transformTree(tree));
		return TreeAnnotations.processTree(normalised, GlobalParameters.markovizationV, GlobalParameters.markovizationH,
				GlobalParameters.binarization, false, false, false);
	}

	/*
	 * A node that is neither leaf nor preterminal and has one child is replaced by that child
	 */
	private Tree<String> removeUnaryChains(Tree<String> tree)
	{
		// The lowest node of a chain is kept. For example, (ROOT (S (NP (PRP I)) (VP (VBD ran))))
		// becomes (S (PRP I) (VBD ran)).
		while (!tree.isLeaf() && !tree.isPreTerminal() && tree.getChildren().size() == 1)
			tree= tree.getChildren().get(0);
		// Preterminals keep their word child untouched.
		if (!tree.isPreTerminal())
		{
			List<Tree<String>> children= new ArrayList<Tree<String>>();
			for (Tree<String> child : tree.getChildren())
				children.add(removeUnaryChains(child));
			tree.setChildren(children);
		}
		return tree;
	}
}
