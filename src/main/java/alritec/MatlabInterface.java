package alritec;

import edu.berkeley.nlp.syntax.Constituent;
import edu.berkeley.nlp.syntax.Tree;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * This is simply just adding wrappers around all the constructors, 
 *  and should be working as the interface between java classes and matlab. 
 */
public class MatlabInterface implements Serializable {
	/**
	 * Fixed serialization id, so serialized instances stay readable as long as the fields are
	 * compatible.
	 */
	private static final long serialVersionUID = -354444838522147434L;
	
	/*
	 * Setting number of training examples (to have an upper bound)
	 */
	public void settingNumberOfTrainingInstances() {
		// Counts every tree in the original corpus by reading it through once. The iterator's
		// items are discarded.
		System.err.print("Setting number of training instances: ");
		PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusOriginal, treeNormaliser);
		int linecount = 0;
		while(fileLineIterator.hasNext()){
			linecount++;
			fileLineIterator.next();
		}
		System.err.println(linecount);
		// One more than the number of lines, so the count is an upper bound. getIterationMonitor
		// reads this, so call this method before it.
		GlobalParameters.hugeFileCount = linecount+1;
	} // end of function
	
	/*
	 * Extracts morphology features, normalise the training corpus, create the training corpus for parsing (remove terminals),
	 * and generate the training data for grammar pruning. All in one step. 
	 */
	public void preprocessTrainingCorpus() {
		
		/*
		 * If needed, we produce the normalised training file
		 */
		if( GlobalParameters.featuresUsed.equalsIgnoreCase("naacl+morph") ||
			GlobalParameters.rarewordHandling.equalsIgnoreCase("morph") ||
			GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morph") || 
			GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morphpart") ||
			GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morph") ||
			GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morphpart") ){
			// The morphology file is produced only for these settings. Otherwise corpusMorph keeps
			// whatever value it had.
			System.err.println("\nExtracting and normalising morphology features from " + GlobalParameters.corpusOriginal);
			GlobalParameters.corpusMorph= GlobalParameters.outputDirectory+"/train.morph";
			System.err.println("Writing morphology data to " + GlobalParameters.corpusMorph);
			PreprocessorExtractMorphology.extractMorphology();
		}
		
		/*
		 *  Step 1: normalise and denormalise
		 */
		System.err.println("\nNormalise and denormalise " + GlobalParameters.corpusOriginal);
		// The preprocessors below take no arguments, so each output path is put on
		// GlobalParameters before its call. Keep each assignment ahead of its call.
		GlobalParameters.corpusNorm= GlobalParameters.outputDirectory+"/train.norm";
		System.err.println("Writing norm data to " + GlobalParameters.corpusNorm);
		PreprocessorNormDenorm.normaliseCorpus();
		
		// Denormalisation runs after normalisation in this method; the vocabulary step logs
		// corpusDenorm as its input.
		GlobalParameters.corpusDenorm= GlobalParameters.outputDirectory+"/train.denorm";
		System.err.println("\nWriting denorm data to " + GlobalParameters.corpusDenorm);
		PreprocessorNormDenorm.denormaliseCorpus();
		
		/*
		 *  Step 2:  Extract vocabulary
		 */
		System.err.println("\nExtract vocabulary from " + GlobalParameters.corpusDenorm);
		
		// corpusVocab first names the original vocabulary. It is reassigned in step 3, so later
		// steps see the parsing vocabulary.
		GlobalParameters.corpusVocab= GlobalParameters.outputDirectory+"/train.vocab.org";
		System.err.println("Writing original vocabulary to " + GlobalParameters.corpusVocab);
		PreprocessorExtractVocabAndMasking.extractVocabulary();
		
		/*
		 *  Step 3:  Handling preterminals and rare-terminals
		 */
		System.err.println("\nHandling preterminals and rare-terminals in " + GlobalParameters.corpusDenorm);
		
		// All three paths must be set before handlingPreterminalsAndRareTerminals runs.
		// corpusParseTrees is also the input named for step 4.
		GlobalParameters.corpusParseTrees= GlobalParameters.outputDirectory+"/train.denorm.final";
		GlobalParameters.corpusVocab= GlobalParameters.outputDirectory+"/train.vocab.parsing";
		GlobalParameters.trainingTaggedCorpus = GlobalParameters.outputDirectory+"/train.toparse";
		System.err.println("Writing the final training corpus to " + GlobalParameters.corpusParseTrees);
		System.err.println("Writing final vocabulary (for parsing) to " + GlobalParameters.corpusVocab);
		System.err.println("Writing training tagged corpus to " + GlobalParameters.trainingTaggedCorpus);
	
		PreprocessorExtractVocabAndMasking.handlingPreterminalsAndRareTerminals();
		
		/*
		 *  Step 4:  Generating training data for Prune Grammar
		 */
		System.err.println("\nGenerating training corpus for Prune Grammar from " + GlobalParameters.corpusParseTrees);
		
		// Step 4 output becomes the input named for step 5, so these two steps stay in this order.
		GlobalParameters.corpusForPruneGrammar= GlobalParameters.outputDirectory+"/train.denorm.final.prunegrammar";
		System.err.println("Writing the Prune Grammar training corpus to " + GlobalParameters.corpusForPruneGrammar);
		PreprocessorPruneGrammar.generateTrainingDataForPruneGrammar();
											
		/*
		 *  Step 5:  Generating Prune grammar
		 */
		System.err.println("\nGenerating the prune grammar from " + GlobalParameters.corpusForPruneGrammar);
		
		GlobalParameters.PruneGrammarFile= GlobalParameters.outputDirectory+"/grammar-prune.txt";
		System.err.println("Writing the Prune Grammar to " + GlobalParameters.PruneGrammarFile);
		PreprocessorPruneGrammar.estimatePruneGrammar();
		
	} // end of function	
		
	/*
	 * Preprocesses the development and test data for CoNLL languages.
	 */
	public void preprocessDevAndTestCorpus(){
		
		/*
		 * If we have a language in a non-CoNLL format, then we do not touch the Dev/Test corpus
		 */
		if( GlobalParameters.languageAndTrainingData.equals("eng-ptb") ||
			GlobalParameters.languageAndTrainingData.equals("german-negra") ||
			GlobalParameters.languageAndTrainingData.equals("unknown")  ){
		
				// For these languages no dev or test path is assigned here;
				// developmentTaggedCorpus and testTaggedCorpus keep their existing values.
				System.err.println("Development corpus: "+ GlobalParameters.developmentTaggedCorpus);
			
		}else{ // else this is a CoNLL language, and we process the dev and test data
			
			System.err.println("Process the development CoNLL data");
			GlobalParameters.developmentTaggedCorpus= GlobalParameters.outputDirectory+"/dev.toparse";
			System.err.println("Writing the dev to parse:  "+GlobalParameters.developmentTaggedCorpus);
			PreprocessDevAndTestData.preprocessDevCoNLLData();
					
			System.err.println("Process the test CoNLL data");
			GlobalParameters.testTaggedCorpus= GlobalParameters.outputDirectory+"/test.toparse";
			System.err.println("Writing the test to parse:  "+GlobalParameters.testTaggedCorpus);
			PreprocessDevAndTestData.preprocessTestCoNLLData();
			
		}
	} // end of function
	
	/*
	 * For updating NAACL dictionary into the memory
	 */
	public void updateNAACLDictionary( NAACLFeaturesDictionary naacldict ){
		TickTock trainingClock = new TickTock("Update NAACL Feature Dictionary");
		
		naacldict.extractInfoNAACLDictionary();
		
		trainingClock.tock();
	}
	
	public void updatecorpusDataWithNonterminals(CorpusData corpusData){
		TickTock trainingClock = new TickTock("Extract-Nonterminals-Clock");
		
		System.err.println("Start updating corpusData with nonterminals ...");
		System.err.println("Reading trees (one-by-one) from the file: " + GlobalParameters.corpusParseTrees);
		corpusData.extractBasicInfo();
		
		trainingClock.tock();
	}
	
	/*
	 * Used to lookup nonterminals
	 */
	public String getNonterminalAlphabet (CorpusData corpusData,int ntId){
		// Returns the nonterminal string for an id previously assigned by the alphabet.
		return (String)corpusData.nonterminalsAlphabet.reverseMap.get(ntId);
	}
	
	/*
	 * Used to get frequency of nonterminal alphabet
	 */
	public int getFrequencyNonterminalAlphabet(CorpusData corpusData,int ntId ){
		// ntId must be an id known to the alphabet. Its string is looked up first, then that
		// string's count.
		return corpusData.nonterminalsAlphabet.countMap.get(corpusData.nonterminalsAlphabet.reverseMap.get(ntId));	
	}
	
	/*
	 * Generating the ClusterSpectralFeatureGenerator
	 */
	public ClusterSpectralFeatureGenerator getClusterSpectralFeatureGenerator(NAACLFeaturesDictionary naacldict){
		return new ClusterSpectralFeatureGenerator(naacldict);
	}
	
	/*
	 * If NAACL features need to be generated.
	 */
	public boolean isNAACLFeaturesRequired(){
		// Any value other than "none" (ignoring case) counts as requiring features.
		if(GlobalParameters.featuresUsed.equalsIgnoreCase("none")){
			return false;
		}else{
			return true;
		}
	}
	
	/*
	 * If ADDITIONAL features are used.
	 */
	public boolean isAdditionalFeaturesRequired(){
		if(GlobalParameters.additionFeatureFile==null){
			return false;
		}else{
			return true;
		}
	}
	
	/*
	 * Dimensions of the inside and outside features
	 */
	public int dInsideTree(){
		return GlobalParameters.featuregenerator.dInsideTree();
	}
	public int dprimeOutsideTree(){
		return GlobalParameters.featuregenerator.dprimeOutsideTree();
	}
	
	/*
	 * Get the number of inside and outside additional features
	 */
	public int getCountInsideAdditionalFeatures(){
		return GlobalParameters.additionInsideFeatureCount;
	}
	public int getCountOutsideAdditionalFeatures(){
		return GlobalParameters.additionOutsideFeatureCount;
	}
	
	/*
	 * When called generates Inside and outside trees.
	 */
	public InsideTree getInsideTreeT1(Tree<String> nodeTree, Map<Tree<String>, Constituent<String>> constituentsMap,int treeId) {
		return GlobalParameters.featuregenerator.getInsideTreeT1(nodeTree, constituentsMap, treeId);
	}
	public OutsideTree getOutsideTree(Tree<String> rootTree, Map<Tree<String>, Constituent<String>> constituentsMap,InsideTree insideTreeT1){
		return GlobalParameters.featuregenerator.getOutsideTree(rootTree, constituentsMap, insideTreeT1);
	}
	
	/*
	 * Get the phi from insideTree
	 */
	public double[] getPhiInsideTree(InsideTree insideTree){
		return GlobalParameters.featuregenerator.getPhiInsideTree(insideTree);
	}
	
	/*
	 * Get the psi from outsideTree
	 */
	public double[] getPsiOutsideTree(OutsideTree outsideTree){
		return GlobalParameters.featuregenerator.getPsiOutsideTree(outsideTree);
	}

	/*
	 * Extracts the label before the last two '#'-separated fields (phi and psi) of a node
	 */
	public String getLabel_AdditionalFeatureLabel(Tree<String> node){
		// Label layout is NONTERMINAL#phi#psi, e.g. "NP#0.1,0.2#0.3" gives "NP". Splitting from
		// the right keeps any '#' inside the nonterminal. With fewer than two '#', substring
		// throws StringIndexOutOfBoundsException.
		String fulllabel = node.getLabel();
		int lastindex = fulllabel.lastIndexOf("#");
		String reststring = fulllabel.substring(0, lastindex);
		int secondlastindex = reststring.lastIndexOf("#");
		return reststring.substring(0,secondlastindex);
	}

	/*
	 * Extracts phi (second last '#'-separated field, comma-separated values) from a node
	 */
	public double[] getPhi_AdditionalFeatureLabel(Tree<String> node){
		String fulllabel = node.getLabel();
		int lastindex = fulllabel.lastIndexOf("#");
		String reststring = fulllabel.substring(0, lastindex);
		int secondlastindex = reststring.lastIndexOf("#");
		// For "NP#0.1,0.2#0.3" this yields ["0.1", "0.2"].
		String[] phistring = reststring.substring(secondlastindex+1).split(",");
		double[] phi = new double[GlobalParameters.additionInsideFeatureCount];
		// Returns null, not an array, when the field count differs from
		// additionInsideFeatureCount, so callers must check for null. A non-numeric field makes
		// parseDouble throw.
		if(GlobalParameters.additionInsideFeatureCount!=phistring.length){
			System.err.println("Additional feature count does not match with features provided.");
			return null;
		}
		for(int i=0;i<phistring.length;i++){
			phi[i] = Double.parseDouble(phistring[i]);
		}
		return phi;
	}
	
	/*
	 * Extracts psi (last '#'-separated field, comma-separated values) from a node
	 */
	public double[] getPsi_AdditionalFeatureLabel(Tree<String> node){
		String fulllabel = node.getLabel();
		int lastindex = fulllabel.lastIndexOf("#");
		// For "NP#0.1,0.2#0.3" this yields ["0.3"].
		String[] psistring = fulllabel.substring(lastindex+1).split(",");
		double[] psi = new double[GlobalParameters.additionOutsideFeatureCount];
		// Returns null on a count mismatch with additionOutsideFeatureCount, as in
		// getPhi_AdditionalFeatureLabel.
		if(GlobalParameters.additionOutsideFeatureCount!=psistring.length){
			System.err.println("Additional feature count does not match with features provided.");
			return null;
		}
		for(int i=0;i<psistring.length;i++){
			psi[i] = Double.parseDouble(psistring[i]);
		}
		return psi;
	}
	
	/*
	 * Get iterator (for POSTORDER TRAVERSAL) over the nodes of a tree
	 */
	public Iterator<Tree<String>> getPostOrderNodeListIterator(Tree<String> penntree){
		List<Tree<String>> nodelist = penntree.getPostOrderTraversal();
		return nodelist.iterator();
	}
	
	/*
	 * Get line iterator over files
	 */
	public FileLineIterator getFileLineIterator(){
		// Reads corpusParseTrees, which preprocessTrainingCorpus sets.
		PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(true);
		return new FileLineIterator(GlobalParameters.corpusParseTrees, ptbTreeNormaliser);
	}
	
	/*
	 * Get line iterator on additional_feature_file
	 */
	public FileLineIterator getAdditionalFeatureFileIterator(){
		// Returns null when no additional feature file is configured; pair with
		// isAdditionalFeaturesRequired.
		if(GlobalParameters.additionFeatureFile==null){
			return null;
		}else{
			PTBTreeNormaliser ptbTreeNormaliser = new PTBTreeNormaliser(false);
			return new FileLineIterator(GlobalParameters.additionFeatureFile, ptbTreeNormaliser);
		}
	}
	
	/*
	 * get Iteration monitor
	 */
	public IterationMonitor getIterationMonitor(){
		// Uses hugeFileCount, which settingNumberOfTrainingInstances sets.
		return new IterationMonitor(GlobalParameters.hugeFileCount);
	}
	
	/*
	 * get tock monitor
	 */
	public TickTock getClock(String name){
		return new TickTock(name);
	}
	
	/*
	 * get queue of list of doubles
	 */
	public Queue<ArrayList<Double>> getQueueOfDoubleArray(){
		return new LinkedList<ArrayList<Double>>();
	}
	
	/*
	 * get ArrayList of doubles
	 */
	public ArrayList<Double> getDoubleArray(){
		return new ArrayList<Double>();
	}
	
	/*
	 * get HashMap of String,Integer
	 */
	public HashMap<String,Integer> getHashMapStrInt(){
		return new HashMap<String,Integer>();
	}
	
	/*
	 * get HashMap of Double,Double
	 */
	public HashMap<Double,Double> getHashMapDoubleDouble(){
		return new HashMap<Double,Double>();
	}
	
	/*
	 * get HashMap of String,Double
	 */
	public HashMap<String, Double> getHashMapStringDouble(){
		return new HashMap<String,Double>();
	}
	
	/*
	 * get Iterator for HashSet
	 */
	public Iterator<Integer> getIteratorHashSet(HashSet<Integer> hashset){
		return hashset.iterator();
	}
	
	/*
	 * get Iterator for hashmap.keyset()
	 */
	public Iterator<Integer> getIteratorHashMapKeyset(HashMap<Integer, Integer> hashmap){
		return hashmap.keySet().iterator();	
	}
	
	/*
	 * get value from hashmap
	 */
	public int getValueFromHashMap(HashMap<Integer, Integer> hashmap,double key){
		// The key arrives as a double and is truncated to int, e.g. 3.7 becomes 3. A missing key
		// gives null, which throws NullPointerException when unboxed to int.
		return hashmap.get((int)key);
	}
	
	/*
	 * Get a new HashMap of Double,GraphNodeBeamSearch
	 */
	public HashMap<Double,GraphNodeBeamSearch> getHashMapDoubleGraphNode(){
		return new HashMap<Double,GraphNodeBeamSearch>();
	}
	
	/*
	 * Get size of the hashmap
	 */
	public int getSizeHashMapDoubleGraphNode(HashMap<Double, GraphNodeBeamSearch> hashmap){
		return hashmap.size();
	}
	
	/*
	 * Get size of the HashSet<Integer>
	 */
	public int getSizeHashSetInteger(HashSet<Integer> hashset){
		return hashset.size();
	}
	
	/*
	 * Get GraphNodeBeamSearch from HashMap
	 */
	public GraphNodeBeamSearch getGraphNodeFromHashMap(HashMap<Double, GraphNodeBeamSearch> hashmap, Double count){
		// Returns null when no node is stored under this count.
		return hashmap.get(count);
	}
	
	/*
	 * Number of latent states for a given number of instances
	 */
	public int getmSVD(int countInstance){
		// Counts at or below the lower limit get 1 latent state, and counts at or above the upper
		// limit get mSVD. Between them, the range is cut into mSVD-2 equal intervals, giving 2 to
		// mSVD-1.
		if(countInstance<=GlobalParameters.dataSVDLowerLimit){
			return 1;
		}else if(countInstance>=GlobalParameters.dataSVDUpperLimit){
			return GlobalParameters.mSVD;
		}else{
			double left_msvds = GlobalParameters.mSVD-2;
			double interval_length = (GlobalParameters.dataSVDUpperLimit-GlobalParameters.dataSVDLowerLimit)/left_msvds;
			// Example: lower 100, upper 1000, mSVD 11 gives an interval of 100. Count 450 gives
			// ceil(3.5)+1 = 5. If mSVD is 2 the interval is infinite and this returns 1.
			return (int)Math.ceil((countInstance - GlobalParameters.dataSVDLowerLimit)/interval_length)+1;
		}
	}
	
	/*
	 * Write grammar to File
	 */
	public void writeGrammarToFile(SpectralLPCFGGrammar lpcfggrammar, String gmfileName){
        try {
			// An IOException is only logged. The caller is not told that the grammar was not
			// written.
			lpcfggrammar.writeToFile(gmfileName);
		} catch (IOException e) {
			System.err.println("Input/Output error: " + e.getMessage());
		}
	}
	
	/*
	 * Update the 'pi' parameters
	 */
	public void updatePiParameter(SpectralLPCFGGrammar lpcfggrammar, int interminalId, int index, double val) {
		// The id selects the vector. setQuick does no range check, so index must be within that
		// vector's size.
		lpcfggrammar.piParameters.get(interminalId).setQuick(index, val);	
	}
	
	/*
	 * Update the 'q' parameters
	 */
	public void updateQParameter(SpectralLPCFGGrammar lpcfggrammar, int unaryId, int index, double val) {
		lpcfggrammar.qParameters.get(unaryId).setQuick(index, val);		
	}
	
	/*
	 * Update the 't' parameters
	 */
	public void updateTParameter(SpectralLPCFGGrammar lpcfggrammar, int binaryId, int index, double val) {
		lpcfggrammar.tParameters.get(binaryId).setQuick(index, val);		
	}

	/*
	 * For updating LPCFG basics
	 */
	public void updateLPCFGGrammarBasics(SpectralLPCFGGrammar lpcfggrammar){
		TickTock trainingClock = new TickTock("Update LPCFG Grammar Basics");
		
		lpcfggrammar.extractBasicInfo();
		
		trainingClock.tock();
	}
	
	/*
	 * Update NT to number of Latent States
	 */
	public void updateLPCFGGrammarNTState(SpectralLPCFGGrammar lpcfggrammar, String nonterminal, int m){
		int nonterminalid = lpcfggrammar.nonterminalsAlphabet.lookupIndex(nonterminal);
		lpcfggrammar.ntlatentstates.put(nonterminalid,m);
	}
	
	/*
	 * Iterator for various variables
	 */
	public Iterator<Integer> getUnaryRulesIterator(SpectralLPCFGGrammar lpcfggrammar){
		return lpcfggrammar.unaryrules.iterator();
	}
	
	public Iterator<Integer> getBinaryRulesIterator(SpectralLPCFGGrammar lpcfggrammar){
		return lpcfggrammar.binaryrules.iterator();
	}
	
	public Iterator<Integer> getInterminalsIterator(SpectralLPCFGGrammar lpcfggrammar){
		return lpcfggrammar.interminals.iterator();
	}
	
	public Iterator<Integer> getNonterminalsIterator(SpectralLPCFGGrammar lpcfggrammar){
		return lpcfggrammar.nonterminals.iterator();
	}
	
	public Iterator<Integer> getPreterminalsIterator(SpectralLPCFGGrammar lpcfggrammar){
		return lpcfggrammar.preterminals.iterator();
	}
	
	/*
	 * Initialize grammar parameters
	 */
	public void initializeGrammarParameters(SpectralLPCFGGrammar lpcfggrammar){
		lpcfggrammar.initializeGrammarParameters();
	}
	
	/*
	 * Lookup various parameters
	 */
	public int lookupNonterminal(SpectralLPCFGGrammar lpcfggrammar, String nonterminal){
        return lpcfggrammar.nonterminalsAlphabet.lookupIndex(nonterminal);
	}
	
	public int lookupTerminal(SpectralLPCFGGrammar lpcfggrammar,String terminal){
		return lpcfggrammar.terminalsAlphabet.lookupIndex(terminal);
	}
	
	public int lookupRule(SpectralLPCFGGrammar lpcfggrammar,CNFRule rule){
		return lpcfggrammar.rulesAlphabet.lookupIndex(rule);
	}
	
	public int getRuleCount(SpectralLPCFGGrammar lpcfggrammar,int ruleid){
		return lpcfggrammar.rulesAlphabet.countMap.get(lpcfggrammar.rulesAlphabet.reverseMap.get(ruleid));
	}
	
	public int getNonterminalCount(SpectralLPCFGGrammar lpcfggrammar,int ntid){
		return lpcfggrammar.nonterminalsAlphabet.countMap.get(lpcfggrammar.nonterminalsAlphabet.reverseMap.get(ntid));
	}
	
	/*
	 * Is the node the root (same as the given tree)
	 */
	public boolean isRoot(Tree<String> nodeTree, Tree<String> parentTree){
		// True only when the node equals the tree passed as root.
		if(nodeTree.equals(parentTree)){
			return true;
		}
		return false;
	}
	
	/*
	 * Change a particular node label
	 */
	public void changeTreeLabel(Tree<String> nodeTree, int instanceInfo){
		// Appends "-instance", e.g. "NP" with 3 gives "NP-3". getLabel_LabelInsance and
		// getInstance_LabelInsance undo this.
		nodeTree.setLabel( nodeTree.getLabel()+"-"+instanceInfo );		
	}
	
	/*
	 * Get the label part (before the last '-') of a label
	 */
	public String getLabel_LabelInsance(String label){
		// Splits at the last '-', so "NP-SBJ-3" gives "NP-SBJ". A label with no '-' makes
		// substring throw.
		int lastIndexofdash = label.lastIndexOf("-");
		return label.substring(0,lastIndexofdash);
	}
	
	/*
	 * Get the instance part (after the last '-') of a label
	 */
	public int getInstance_LabelInsance(String label){
		int lastIndexofdash = label.lastIndexOf("-");
		// The suffix must be an integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(label.substring(lastIndexofdash+1,label.length()));
	}
	
	/*
	 * Is Node not leaf
	 */
	public boolean isNodeTreeNotLeaf(Tree<String> nodeTree){
		if(!nodeTree.isLeaf()){
			return true;
		}
		return false;
	}
	
	/*
	 * Is node Preterminal
	 */
	public boolean isNodeTreePreterminal(Tree<String> nodeTree){
		if(nodeTree.isPreTerminal()){
			return true;
		}
		return false;
	}
	
	/*
	 * Is Node Valid
	 */
	public boolean isNodeTreeValid(Tree<String> nodeTree,String nonterminal){
		if(!nodeTree.isLeaf()){
			if(nodeTree.getLabel().equals(nonterminal)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/*
	 * Get Unary CNF rule
	 */
	public CNFRule getUnaryCNFRule(int preterminalId, int terminalId){
		return new CNFRule(preterminalId, terminalId);
	}
	
	/*
	 * Get Binary CNF rule
	 */
	public CNFRule getBinaryCNFRule(int parentId,int leftChildId,int rightChildId,Tree<String> leftChild,Tree<String> rightChild){
		// A child counts as an interminal exactly when it is not a preterminal.
		boolean isleftInterminal = !leftChild.isPreTerminal();
		boolean isrightInterminal = !rightChild.isPreTerminal();
		return new CNFRule(parentId, leftChildId, rightChildId, isleftInterminal, isrightInterminal);
	}
	
	/*
	 * Print an object
	 */
	public void printObject(Object obj){
		System.err.println(obj.toString());
	}
} // end of the class
