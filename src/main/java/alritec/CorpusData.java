package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/*
 * This class contains all the vocabulary information derived from corpus.
 * We will derive information such as nonterminalset, terminalset, interminalset etc
 * We will also store bijective map between various strings and indices
 */
public class CorpusData 
{
	//Following is the bijective map between nonterminals and their id
	public Alphabet nonterminalsAlphabet;
	
	// Following are all the nonterminals in the corpus
	public HashSet<Integer> nonterminals;
	// Following are all the interminals in the corpus
	public HashSet<Integer> interminals;
	// Following are all the preterminals in the corpus
	public HashSet<Integer> preterminals;
		
	//Following is the bijective map between terminals and their id
	public Alphabet terminalsAlphabet;
	
	//Following hashmap will store nonterminal as the string e.g. S , VP etc and
	//a queue of arraylists containing cluster values
	public HashMap<String,Queue<ArrayList<Double>>> nonterminalsClusterInfo;
	
	public CorpusData()
	{
		// Ids are handed out in first-seen order and counts are kept, so each label's frequency is
		// recorded as the corpus is read.
		nonterminalsAlphabet= new Alphabet();
		nonterminalsAlphabet.turnOnCounts();
		nonterminals= new HashSet<Integer>();
		interminals= new HashSet<Integer>();
		preterminals= new HashSet<Integer>();
		
		terminalsAlphabet= new Alphabet();
		terminalsAlphabet.turnOnCounts();
		
		nonterminalsClusterInfo =new HashMap<String,Queue<ArrayList<Double>>>();
	}
	
	public void resetNonterminalsClusterInfo()
	{
		nonterminalsClusterInfo=new HashMap<String,Queue<ArrayList<Double>>>();
	}
	
	/*
	 * This method will update NT cluster information
	 */
	public void updateNonterminalsClusterInfo(String nonterminal, Queue<ArrayList<Double>> clusterQueue)
	{
		nonterminalsClusterInfo.put(nonterminal, clusterQueue);
	}
	
	/*
	 * It will return true if clusterinformation of a nonterminal exists
	 * otherwise false
	 */
	public boolean isNonterminalInClusterInfo(String nonterminal)
	{
		if (nonterminalsClusterInfo.containsKey(nonterminal))
			return true;
		return false;
	}
	
	/*
	 * This method will read corpus and put all the information
	 * in corpus data object
	 */
	public void extractBasicInfo( )
	{
		// normalise trees before reading them
		PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(true);
		FileLineIterator fileLineIterator= new FileLineIterator(GlobalParameters.corpusParseTrees,ptbTreeNormaliser);
		IterationMonitor iterationmonitor= new IterationMonitor(GlobalParameters.hugeFileCount);
		while (fileLineIterator.hasNext() == true)
		{
			iterationmonitor.update();
			Tree<String> pennTree= fileLineIterator.next();
			Iterator<Tree<String>> nodeTrees = pennTree.iterator();
			while (nodeTrees.hasNext())
			{
			    Tree<String> nodeTree = nodeTrees.next();
			    // Leaves go to the terminal alphabet; preterminals and inner nodes share the
			    // nonterminal alphabet, so one id can be in both preterminals and interminals if a
			    // label plays both roles.
			    if (nodeTree.isLeaf() == true)
			    {
			    	terminalsAlphabet.lookupIndex(nodeTree.getLabel());
			    }
			    else if (nodeTree.isPreTerminal() == true)
			    {
			    	int preterminalId = nonterminalsAlphabet.lookupIndex(nodeTree.getLabel());
			    	preterminals.add(preterminalId);
			    	nonterminals.add(preterminalId);
			    }
			    else
			    {
			    	int interminalId= nonterminalsAlphabet.lookupIndex(nodeTree.getLabel());
			    	interminals.add(interminalId);
			    	nonterminals.add(interminalId);
			    }
			}	
		}
		// After this pass both alphabets are frozen; later lookups of unseen labels no longer add
		// new ids.
		terminalsAlphabet.stopGrowth();
		nonterminalsAlphabet.stopGrowth();
		System.err.println("\nSize of terminalsAlphabet: "+terminalsAlphabet.size());
		System.err.println("Size of nonterminalsAlphabet: "+nonterminalsAlphabet.size());
	}
	
	
	public void updateAndWriteNTWithClusters( )
	{
		System.err.println("WARNING: ASSIGNING CLUSTERS TO NODES IN POSTORDER. MAKE SURE SAME HAS BEEN USED FOR ASSIGING FEATURES.");
		System.err.println("Creating a local copy of nonterminalsClusterInfo");
		// The queues are drained by remove(), so working on a copy leaves nonterminalsClusterInfo
		// intact for a later call.
		HashMap<String,Queue<ArrayList<Double>>> nonterminalsClusterInfo_copy = createDeepCopyOfClusterInfo();			
		
		// normalise trees before reading them
		PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(true);
		FileLineIterator fileLineIterator= new FileLineIterator(GlobalParameters.corpusParseTrees,ptbTreeNormaliser);
		IterationMonitor iterationmonitor= new IterationMonitor(GlobalParameters.hugeFileCount);
		//for printing to file of parse trees
		File file = new File(GlobalParameters.corpusParseTreesWithClusters);
		try (FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osw=new OutputStreamWriter(fos);
			Writer w = new BufferedWriter(osw))
		{
			
			while (fileLineIterator.hasNext() == true)
			{
				iterationmonitor.update();
				Tree<String> pennTree= fileLineIterator.next();
				List<Tree<String>> nodelist = pennTree.getPostOrderTraversal();
				Iterator<Tree<String>> nodeTrees = nodelist.iterator();
				
				while (nodeTrees.hasNext())
				{
				    Tree<String> nodeTree = nodeTrees.next();
				    if (nodeTree.isLeaf() == false)
				    {
				    	String nonterminal= nodeTree.getLabel();
				    	// Each nonterminal's queue holds one cluster vector per occurrence,
				    	// consumed in postorder; the queue must have been filled in the same
				    	// traversal order over the same file, or vectors land on the wrong nodes.
				    	// An unknown label gives null and an exhausted queue throws.
				    	ArrayList<Double> clustervalues= nonterminalsClusterInfo_copy.get(nonterminal).remove();
				    	String datatoappend="";
				    	for (int i=0; i<clustervalues.size(); i++)
				    	{ 
				    		double value= clustervalues.get(i);
				    		BigDecimal valueBigD= new BigDecimal(value);
				    		// zero values are not written
				    		if (value != 0.0)
				    		{
				    			// Indices are written 1-based and only for nonzero entries, e.g.
				    			// values [0.0, 0.25] make the suffix "-2:0.25"; toPlainString of
				    			// the exact BigDecimal avoids exponent notation.
				    			datatoappend=datatoappend+"-"+(i+1)+":"+valueBigD.toPlainString();
				    		}
				    	}
				    	// setLabel() will change the label in the tree 
				    	// which is reflected in the modification of pennTree
				    	nodeTree.setLabel(nonterminal+datatoappend);
				    }
				}	
				// Labels were rewritten in place, so printing the root writes the annotated tree.
				w.write(pennTree.toString()+"\n");
			}
		}
		catch (IOException e) 
		{
	    	// On an I/O failure the output file may be partial.
	    	System.err.println("Error with I/O: "+e.getMessage());
	    }
	}
	
	private HashMap<String, Queue<ArrayList<Double>>> createDeepCopyOfClusterInfo()
	{
		HashMap<String, Queue<ArrayList<Double>>> nonterminalsClusterInfo_copy = new HashMap<String, Queue<ArrayList<Double>>>();
		Iterator<String> keyset = nonterminalsClusterInfo.keySet().iterator();
    	while (keyset.hasNext())
    	{
    		String ntstr = keyset.next();
    		Queue<ArrayList<Double>> ntqueue = nonterminalsClusterInfo.get(ntstr);
    		Iterator<ArrayList<Double>> iter_arraylistdouble = ntqueue.iterator();
    		Queue<ArrayList<Double>> ntqueue_copy = new LinkedList<ArrayList<Double>>();
    		while (iter_arraylistdouble.hasNext())
    		{
    			ArrayList<Double> arraylistdouble_org = iter_arraylistdouble.next();
    			// The lists are cloned so the copy's queues own separate lists; the Double
    			// elements themselves are shared.
    			ntqueue_copy.add((ArrayList<Double>)arraylistdouble_org.clone());
    		}
    		nonterminalsClusterInfo_copy.put(ntstr, ntqueue_copy);
    	}
    	return nonterminalsClusterInfo_copy;
	}
}
