package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Collins-style head finder. Each category maps to rows {direction, category...}: "left" scans the
 * children first to last, "right" last to first, and row by row, category by category, the first
 * child with that category is the head. The children are taken as before binarisation: a child
 * labelled '@' plus the node's category stands for its own children. A label's category drops a
 * leading '@' and anything from its first '_' on (pos+morph tags).
 */
public abstract class AbstractHeadFinder
{
	protected Map<String, String[][]> nonTerminalInfo;
	private HashSet<String> categoriesToAvoid= new HashSet<String>();

	public void setCategoriesToAvoid(String[] categories)
	{
		// Replaces the whole set, so categories from an earlier call are dropped.
		categoriesToAvoid= new HashSet<String>(Arrays.asList(categories));
	}

	public abstract boolean isPunctuationTag(String label);

	/*
	 * Walks from the node down through head children to a preterminal of this tree
	 */
	public Tree<String> getHeadPreterminal(Tree<String> tree)
	{
		Tree<String> node= tree;
		// Stops at a preterminal, or at once if the given tree is already a leaf or a preterminal.
		while (!node.isLeaf() && !node.isPreTerminal())
			node= getHeadChild(node);
		return node;
	}

	public String getHeadPartOfSpeech(Tree<String> tree)
	{
		return getHeadPreterminal(tree).getLabel();
	}

	private Tree<String> getHeadChild(Tree<String> node)
	{
		String category= basicCategory(node.getLabel());
		List<Tree<String>> children= new ArrayList<Tree<String>>();
		// Only children labelled exactly '@' plus the category are spliced in. For example, (NP
		// (DT a) (@NP (JJ big) (NN dog))) gives DT, JJ, NN.
		addUnbinarisedChildren(node, "@" + category, children);
		int n= children.size();
		String[][] rows= nonTerminalInfo.get(category);
		if (rows != null)
		{
			for (String[] row : rows)
			{
				boolean left= row[0].equals("left");
				for (int c= 1; c < row.length; c++)
				{
					// Categories are the outer loop, so the category order in a row outranks child
					// position: an earlier-listed category wins even if it sits further along.
					for (int i= 0; i < n; i++)
					{
						Tree<String> child= children.get(left ? i : n-1-i);
						if (basicCategory(child.getLabel()).equals(row[c]))
							return child;
					}
				}
			}
		}
		// no row matched: the first child in the first row's direction that is neither
		// punctuation nor a category to avoid, else the first child in that direction
		boolean left= rows == null || rows.length == 0 || rows[0][0].equals("left");
		for (int i= 0; i < n; i++)
		{
			Tree<String> child= children.get(left ? i : n-1-i);
			String label= basicCategory(child.getLabel());
			if (!isPunctuationTag(label) && !categoriesToAvoid.contains(label))
				return child;
		}
		// Reached only when every child is punctuation or a category to avoid.
		return children.get(left ? 0 : n-1);
	}

	private void addUnbinarisedChildren(Tree<String> node, String intermediateLabel, List<Tree<String>> children)
	{
		for (Tree<String> child : node.getChildren())
		{
			if (child.getLabel().equals(intermediateLabel))
				addUnbinarisedChildren(child, intermediateLabel, children);
			else
				children.add(child);
		}
	}

	private String basicCategory(String label)
	{
		int start= label.startsWith("@") ? 1 : 0;
		int end= label.indexOf('_', start);
		// For example, "@NP_sg" gives "NP", and "NN" stays "NN".
		return label.substring(start, end < 0 ? label.length() : end);
	}
}
