/*
 * Holds one search candidate: a map from nonterminal ids to integers, a completion flag, two file
 * names built from one random UUID, and a dev-data F-measure that starts at zero.
 */
package alritec;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public class NodeBeamSearch implements Serializable{

	private static final long serialVersionUID = 954650386174775335L;
	HashMap<Integer,Integer> ntIdtoLS = null;
	boolean isComplete = false;
	String uniqueid = null;
	String trainfilewithclusters = null;
	String grammarfile = null;
	double fMeasureOnDevData;
	
	public NodeBeamSearch() {
		ntIdtoLS = new HashMap<Integer,Integer>();
		isComplete = false;
		uniqueid = null;
		trainfilewithclusters = null;
		grammarfile = null;
		fMeasureOnDevData = 0;
	}
	
	/**
	 * Both names embed the same UUID so each train file pairs with its grammar file; they carry no
	 * directory.
	 */
	public void createUniqueIdFiles(){
		uniqueid = UUID.randomUUID().toString();
		trainfilewithclusters = "train-"+uniqueid+".txt";
		grammarfile = "grammar-"+uniqueid+".txt";
	}
	
	public void setFMeasureOnDevData(double val){
		fMeasureOnDevData = val;
	}
	
	public void setComplete(){
		isComplete = true;
	}
	
	public void setInComplete(){
		isComplete = false;
	}
	
	/**
	 * Both getters return the live map, so callers' changes alter this node directly.
	 */
	public HashMap<Integer, Integer> getNtIdtoLS() {
		return ntIdtoLS;
	}
	
	public HashMap<Integer, Integer> getHashMapNtIdtoLS() {
		return ntIdtoLS;
	}
	
	/**
	 * The double key is truncated to int; an absent id unboxes null and throws
	 * NullPointerException.
	 */
	public int getLSForNTId(double ntId){
		return ntIdtoLS.get((int)ntId);
	}
	
	public String getTrainfilewithclusters(){
		return trainfilewithclusters;
	}
	
	public String getGrammarfile(){
		return grammarfile;
	}
	
	public double getFMeasureOnDevData(){
		return fMeasureOnDevData;
	}
	
}
