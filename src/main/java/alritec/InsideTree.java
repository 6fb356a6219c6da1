package alritec;

import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;

import java.util.List;

/**
 * Wraps a subtree with its span and sentence index, and builds feature strings from it; "NOTVALID"
 * marks a feature that does not apply to this node type.
 */
public class InsideTree
{
	private Tree<String> tree;
	private Constituent<String> constituent;
	private boolean isPreterminal;
	private Integer treeId;
	
	public InsideTree(Tree<String> tree,Constituent<String> constituent,boolean isPreterminal, Integer treeid)
	{
		this.tree=tree;
		this.constituent=constituent;
		this.isPreterminal=isPreterminal;
		this.treeId= treeid;
	}
	
	public Tree<String> getTree()
	{
		return tree;
	}
	
	public List<String> getInsideYield()
	{
		return tree.getYield();
	}
	
	public Constituent<String> getConstituent()
	{
		return constituent;
	}
	
	public boolean isPreterminal()
	{
		return isPreterminal;
	}
	
	public String get_inside_unary(NAACLFeaturesDictionary naaclfeaturesdict)
	{
		if (isPreterminal)
		{
			String token= tree.getChildren().get(0).getLabel().toLowerCase();
			int tokenid= GlobalParameters.vocabulary_lower_final.lookupIndex(token);
			// The lowercased token is looked up and mapped back, so the feature uses the
			// vocabulary's stored form of the token.
			return tree.getLabel()+"->"+GlobalParameters.vocabulary_lower_final.reverseMap.get(tokenid);
		}
		else
		{
			//ONLY CONSIDER PRETERMINALS
			return "NOTVALID";
		}
	}
	
	public String get_inside_bin_left()
	{
		if (!isPreterminal)
		{
			List<Tree<String>> children = tree.getChildren();
			return tree.getLabel()+"->"+children.get(0).getLabel();
		}
		else
		{
			//ONLY CONSIDER TREES WHICH DO NOT HAVE ANY TERMINAL SYMBOLS
			return "NOTVALID";
		}
	}
	
	public String get_inside_bin_right()
	{
		if (!isPreterminal)
		{
			List<Tree<String>> children = tree.getChildren();
			// Assumes binarized trees: every non-preterminal node has exactly two children,
			// otherwise index 1 throws.
			return tree.getLabel()+"->"+children.get(1).getLabel();
		}
		else
		{
			//ONLY CONSIDER TREES WHICH DO NOT HAVE ANY TERMINAL SYMBOLS
			return "NOTVALID";
		}
	}
	
	// parent label with both child labels
	public String get_inside_bin_full()
	{
		if (!isPreterminal)
		{
			List<Tree<String>> children = tree.getChildren();
			return tree.getLabel()+"->"+children.get(0).getLabel()+","+children.get(1).getLabel();
		}
		else
		{
			//ONLY CONSIDER TREES WHICH DO NOT HAVE ANY TERMINAL SYMBOLS
			return "NOTVALID";
		}
	}

	// parent label with the left child expanded one level
	public String get_inside_bin_leftplus(NAACLFeaturesDictionary naaclfeaturesdict)
	{
		if (!isPreterminal)
		{
			List<Tree<String>> children = tree.getChildren();
			Tree<String> left= children.get(0);
			String leftstr= get_treestr(left,naaclfeaturesdict);
			return tree.getLabel()+"->("+leftstr+"),"+children.get(1).getLabel();
		}
		else
		{
			//ONLY CONSIDER TREES WHICH DO NOT HAVE ANY TERMINAL SYMBOLS
			return "NOTVALID";
		}
	}
	
	// parent label with the right child expanded one level
	public String get_inside_bin_rightplus(NAACLFeaturesDictionary naaclfeaturesdict)
	{
		if (!isPreterminal)
		{
			List<Tree<String>> children = tree.getChildren();
			Tree<String> right= children.get(1);
			String rightstr= get_treestr(right,naaclfeaturesdict);
			return tree.getLabel()+"->"+children.get(0).getLabel()+",("+rightstr+")";
		}
		else
		{
			//ONLY CONSIDER TREES WHICH DO NOT HAVE ANY TERMINAL SYMBOLS
			return "NOTVALID";
		}
	}
	
	// MORPHOLOGY - TAKE HEAD WORD POS
	public String get_inside_nt_headpos()
	{
		UniversalHeadFinder universalheadfinder= new UniversalHeadFinder();
		String headpos= universalheadfinder.getHeadPartOfSpeech(tree);
		if (headpos.equals("NOTVALID"))
		{
			return "NOTVALID";
		}
		return tree.getLabel()+","+headpos;
	}

	// MORPHOLOGY - TAKE INSIDE NO. OF WORDS
	public String get_inside_nt_numwords()
	{
		return tree.getLabel()+","+constituent.getLength();
	}
	
	//MORPHOLOGY - TAKE MORPHOLOGY FEATURE OF HEAD WORD
	public String get_inside_nt_morph(NAACLFeaturesDictionary naaclfeaturesdict)
	{
		UniversalHeadFinder universalheadfinder= new UniversalHeadFinder();
		Tree<String> headPreter= universalheadfinder.getHeadPreterminal(tree);
		Constituent<String> subconstituent= tree.getConstituents().get(headPreter);
		// Head position in the sentence is this constituent's start plus the head's offset inside
		// it, e.g. start 4 and offset 2 give word 6 of the sentence's morphology row.
		Integer location= constituent.getStart()+subconstituent.getStart();
		String morphfeat= GlobalParameters.linewise_morphology_final.get(this.treeId).get(location);
		return tree.getLabel()+","+morphfeat;
	}
	
	private String get_treestr(Tree<String> tree, NAACLFeaturesDictionary naaclfeaturesdict)
	{
		if (tree.isPreTerminal())
		{
			String token= tree.getChildren().get(0).getLabel().toLowerCase();
			int tokenid= GlobalParameters.vocabulary_lower_final.lookupIndex(token);
			return tree.getLabel()+"->"+GlobalParameters.vocabulary_lower_final.reverseMap.get(tokenid);
		}
		else
		{
			List<Tree<String>> children = tree.getChildren();
			// Non-preterminal children are likewise assumed to be binary.
			return tree.getLabel()+"->"+children.get(0).getLabel()+","+children.get(1).getLabel();
		}
	}
}
