package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Collins-style head finder. Each category maps to rows {direction, category...}: "left" scans the
 * children first to last, "right" last to first, and row by row, category by category, the first
 * child with that label is the head. A leading '@' (binarisation) is ignored on all labels.
 */
public abstract class AbstractHeadFinder
{
	protected Map<String, String[][]> nonTerminalInfo;
	private HashSet<String> categoriesToAvoid= new HashSet<String>();

	public void setCategoriesToAvoid(String[] categories)
	{
		categoriesToAvoid= new HashSet<String>(Arrays.asList(categories));
	}

	public abstract boolean isPunctuationTag(String label);

	/*
	 * Walks from the node down through head children to a preterminal of this tree
	 */
	public Tree<String> getHeadPreterminal(Tree<String> tree)
	{
		Tree<String> node= tree;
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
		List<Tree<String>> children= node.getChildren();
		int n= children.size();
		String[][] rows= nonTerminalInfo.get(basicCategory(node.getLabel()));
		if (rows != null)
		{
			for (String[] row : rows)
			{
				boolean left= row[0].equals("left");
				for (int c= 1; c < row.length; c++)
				{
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
		return children.get(left ? 0 : n-1);
	}

	private String basicCategory(String label)
	{
		if (label.startsWith("@"))
			return label.substring(1);
		return label;
	}
}
