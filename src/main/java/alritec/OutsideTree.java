package alritec;

import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

//this would transform detected outside trees to strings for clustering purposes

public class OutsideTree {
	/**
	 * The root is the top of the outside tree, and the foot is a node somewhere below it.
	 */
	private Tree<String> root; //the root tree node in the outside tree
	private Map<Tree<String>, Constituent<String>> constituentsMap; //map trees to their constituents
	private InsideTree insideTree; //foot of the outside tree in the treebank tree
	private Stack<Tree<String>> foottoroot; //path to root

	public OutsideTree(Tree<String> root, Map<Tree<String>, Constituent<String>> constituentsMap, InsideTree insideTree) {
		this.root = root;
		this.constituentsMap = constituentsMap;
		this.insideTree = insideTree;
		foottoroot = new Stack<Tree<String>>();
		// The path is built once, here, so the foot ends up on top of the stack and the root at
		// the bottom.
		update_foottoroot_path(foottoroot, this.root);
	}

	//get the outside yield
	public List<String> getOutsideYield(){
		List<String> outsideYield = new ArrayList<String>();
		updateSubYield(root, outsideYield);
		return outsideYield;
	}
	
	//get outside yield lemmas
	public HashSet<Integer> getOutsideYieldLemmas(ConcurrentHashMap<String, HashSet<Integer>> constituenttolemmas){
		HashSet<Integer> outsideYield = new HashSet<Integer>();
		updateSubYield(root, outsideYield, constituenttolemmas);
		return outsideYield;
	}
	
	//check if the outside tree is empty or not
	public boolean isEmpty(){
		// Reference equality: the outside tree is empty only when the root node is the foot node
		// itself.
		if (root == insideTree.getTree()) return true;
		else return false;
	}
	
	//get root constituent
	public Constituent<String> getRootConstituent(){
		return constituentsMap.get(root);
	}

	//get foot constituent
	public Constituent<String> getFootConstituent(){
		return insideTree.getConstituent();
	}
	
	//get the string representation of the tree one level above the foot
	public String get_outside_treeabove_1(){
		String feature = null;
		
		//if the path is long enough, then construct the specific string
		if (foottoroot.size() >= 2 ){
			// Popping is only a peek: the nodes are pushed back in reverse order, so the path is
			// unchanged for the next feature call.
			Tree<String> footTree = foottoroot.pop();
			Tree<String> parentTree = foottoroot.pop();
			feature = get_string_from_parent(parentTree, footTree);
			foottoroot.push(parentTree);
			foottoroot.push(footTree);
		}
		
		//if here, then the path is too short
		else {
			// A foot with no parent on the path, such as a foot that is the root, gets this marker
			// instead of a feature.
			feature = "NOTVALID";
		}
		return feature;
	}

	//get the string representation of the tree two levels above the foot
	public String get_outside_treeabove_2(){
		String feature = null;
		
		//if the path is long enough, then construct the specific string
		if (foottoroot.size() >= 3 ){
			// The foot, parent and grandparent are popped and then pushed back, so the stack is
			// left as it was.
			Tree<String> footTree = foottoroot.pop();
			Tree<String> parentTree = foottoroot.pop();
			Tree<String> grandparentTree = foottoroot.pop();
			feature = get_string_from_grandparent(grandparentTree, parentTree, footTree);
			foottoroot.push(grandparentTree);
			foottoroot.push(parentTree);
			foottoroot.push(footTree);
		}
		
		//if here, then the path is too short
		else {
			feature = "NOTVALID";
		}
		return feature;
	}
	
	//get the string representation of the tree three levels above the foot
	public String get_outside_treeabove_3(){
		String feature = null;
		
		//if the path is long enough, then construct the specific string
		if (foottoroot.size() >= 4 ){
			Tree<String> footTree = foottoroot.pop();
			Tree<String> parentTree = foottoroot.pop();
			Tree<String> grandparentTree = foottoroot.pop();
			Tree<String> greatgrandparentTree = foottoroot.pop();
			feature = get_string_from_greatgrandparent(greatgrandparentTree, grandparentTree, parentTree, footTree);
			foottoroot.push(greatgrandparentTree);
			foottoroot.push(grandparentTree);
			foottoroot.push(parentTree);
			foottoroot.push(footTree);
		}
		
		//if here, then the path is too short
		else {
			feature = "NOTVALID";
		}
		return feature;
	}

	//get the string representation such as np,s
	public String get_outside_foot_parent(){
		String feature = null;
		
		//if the path is long enough, then construct the specific string
		if (foottoroot.size() >= 2 ){
			Tree<String> footTree = foottoroot.pop();
			Tree<String> parentTree = foottoroot.pop();
			// Example: a foot labelled NP under an S gives "NP,S".
			feature = footTree.getLabel() + "," + parentTree.getLabel();
			foottoroot.push(parentTree);
			foottoroot.push(footTree);
		}
		
		//if here, then the path is too short
		else {
			feature = "NOTVALID";
		}
		return feature;
	}
	
	//get the string representation such as np, s, vp
	public String get_outside_foot_parent_grandparent(){
		String feature = null;

		//if the path is long enough, then construct the specific string
		if (foottoroot.size() >= 3 ){
			Tree<String> footTree = foottoroot.pop();
			Tree<String> parentTree = foottoroot.pop();
			Tree<String> grandparentTree = foottoroot.pop();
			feature = footTree.getLabel() + "," + parentTree.getLabel() + "," + grandparentTree.getLabel();
			foottoroot.push(grandparentTree);
			foottoroot.push(parentTree);
			foottoroot.push(footTree);
		}
		
		//if here, then the path is too short
		else {
			feature = "NOTVALID";
		}
		return feature;
	}
	
	//get string representation such as v or n
	public String get_outside_otherheadpos_above(){
		UniversalHeadFinder universalheadfinder = new UniversalHeadFinder();
		
		Stack<Tree<String>> tempstack = new Stack<Tree<String>>();
		// This assumes the path is not empty, which holds because the constructor always pushes
		// the root.
		Tree<String> footTree = foottoroot.pop();
		tempstack.push(footTree);
		String footpos = universalheadfinder.getHeadPartOfSpeech(footTree);
		String feature = "NOTVALID";
		// The walk goes upward until it finds the first ancestor whose head part of speech differs
		// from the foot's; it stays "NOTVALID" if no such ancestor exists.
		while (!foottoroot.empty()){
			Tree<String> parentTree = foottoroot.pop();
			tempstack.push(parentTree);
			String headpos = universalheadfinder.getHeadPartOfSpeech(parentTree);
			if (!headpos.equals(footpos)){
				feature = headpos;
				break;
			}
		}
		
		// tempstack holds the popped nodes with the highest one on top, so draining it restores
		// the original order with the foot back on top.
		while (!tempstack.empty()){
			Tree<String> item = tempstack.pop();
			foottoroot.push(item);
			
		}
		return feature;
	}
	
	//the number of words to the left of the constituent
	public String get_outside_foot_numwordsleft(){
		String footlabel = insideTree.getTree().getLabel();
		int footconstituent_start = insideTree.getConstituent().getStart();
		int rootconstituent_start = constituentsMap.get(root).getStart();
		// Example: with the root spanning from 3 and the foot starting at 5, this gives "label,2".
		return footlabel + "," + (footconstituent_start - rootconstituent_start); 
	}
	
	//number of words to the right of constituent
	public String get_outside_foot_numwordsright(){
		String footlabel = insideTree.getTree().getLabel();
		int footconstituent_end = insideTree.getConstituent().getEnd();
		int rootconstituent_end = constituentsMap.get(root).getEnd();
		return footlabel + "," + (rootconstituent_end - footconstituent_end);
	}

	//get the string representation of outside tree between great grandparent and grandparent
	private String get_string_from_greatgrandparent(Tree<String> greatgrandparentTree, Tree<String> grandparentTree,
			Tree<String> parentTree, Tree<String> footTree) {
		String feature = null;
		
		//get the grandparents and see how the nodes look
		List<Tree<String>> grandparents = greatgrandparentTree.getChildren(); //get the grandparent
		// Only children 0 and 1 are read, so this assumes binary branching; the branch holding the
		// path is wrapped in parentheses.
		if (grandparents.get(0) == grandparentTree){
			feature = greatgrandparentTree.getLabel() + "->" + "(" + get_string_from_grandparent(grandparentTree, parentTree, footTree) + ")" + "," + grandparents.get(1).getLabel(); //construct features
		}
		else{
			feature = greatgrandparentTree.getLabel() + "->" + grandparents.get(0).getLabel() + "," + "(" + get_string_from_grandparent(grandparentTree, parentTree, footTree) + ")";
		}
		return feature;
	}
	
	//get the string representation of outside tree between grandparent and parent
	private String get_string_from_grandparent(Tree<String> grandparentTree, Tree<String> parentTree, Tree<String> footTree){
		String feature = null;
		
		//get the parents and see how the nodes look
		List<Tree<String>> parents = grandparentTree.getChildren(); //get the parents
		if (parents.get(0) == parentTree){
			feature = grandparentTree.getLabel() + "->" + "(" + get_string_from_parent(parentTree, footTree) + ")" + "," + parents.get(1).getLabel(); //construct features
		}
		else {
			feature = grandparentTree.getLabel() + "->" + parents.get(0).getLabel() + "," + "(" + get_string_from_parent(parentTree, footTree) + ")";
		}
		return feature;
	}
	
	//get the string representation of outside tree between parent and the foot constituent
	private String get_string_from_parent(Tree<String> parentTree, Tree<String> footTree) {
		String feature = null;

		List<Tree<String>> children = parentTree.getChildren(); //get the children
		if (children.get(0) == footTree){
			// The star marks which of the two children is the foot.
			feature = parentTree.getLabel() + "->" + children.get(0).getLabel() + "*" + "," + children.get(1).getLabel(); //construct features
		}
		else{
			feature =parentTree.getLabel() + "->" + children.get(0).getLabel() + "," + children.get(1).getLabel() + "*"; 
		}
		return feature;
	}

	//update the path to root
	private void update_foottoroot_path(Stack<Tree<String>> foottoroot, Tree<String> subroot){
		foottoroot.push(subroot);

		Tree<String> footTree = insideTree.getTree(); //get foot tree
		Constituent<String> footconstituent = insideTree.getConstituent(); //get foot constituent
		
		//if we have reached the foot, then we should stop
		if (subroot.equals(footTree)){
			return;
		}

		//if not recurse further
		List<Tree<String>> children = subroot.getChildren(); //get children of node
		for (int i = 0; i < children.size(); i++){
			Tree<String> childTree = children.get(i); //get child tree
			Constituent<String> childConstituent = constituentsMap.get(childTree); //get child constituent
			
			//if match then update foottoroot for this tree
			if (footconstituent.getStart() >= childConstituent.getStart() && footconstituent.getEnd() <= childConstituent.getEnd()){
				update_foottoroot_path(foottoroot, childTree); //recurse on this node
				// Only the first child that contains the span is followed.
				break;
			}
		}
	}
	
	//get the sub yield of string
	private void updateSubYield(Tree<String> subTree, List<String> subYield) {
		//if we have reached to foot, then we should not add
		if (subTree == insideTree.getTree()){
			return;
		}
		
		//if leaf add without further recursion
		if (subTree.isLeaf()){
			// Leaves are added left to right, so the list keeps the sentence order with the foot's
			// span left out.
			subYield.add(subTree.getLabel());
			return;
		}
		
		//recursion
		List<Tree<String>> childTrees = subTree.getChildren(); //get the children
		for (int index = 0; index < childTrees.size(); index++){
			updateSubYield(childTrees.get(index), subYield);
		}
	}
	
	//get the sub yield of the lemmas
	private void updateSubYield(Tree<String> subTree, HashSet<Integer> outsideYield,
			ConcurrentHashMap<String, HashSet<Integer>> constituenttolemmas) {
		//if we have reached to foot, then we should not add
		if (subTree == insideTree.getTree()){
			return;
		}
		
		//if preterminal add its lemmas
		if (subTree.isPreTerminal()){
			// The lookup key is the constituent's toString; a preterminal that is missing from the
			// lemma map makes addAll throw on null.
			outsideYield.addAll(constituenttolemmas.get(constituentsMap.get(subTree).toString()));
		}
		
		//recursion
		List<Tree<String>> childTrees = subTree.getChildren(); //get the children
		for (int index = 0; index < childTrees.size(); index++){
			updateSubYield(childTrees.get(index), outsideYield, constituenttolemmas);
		}
	}
}
