/*
 * Builds one morphology string per token for every tree of the original corpus. readPTBFile pulls
 * feature=value pairs out of each preterminal label and lowercases them. It skips features listed
 * in restrictedMorphology and records every kept feature name in GlobalParameters.morphology.
 * extractMorphology then fixes that set as the feature order morphFeat and writes each token as
 * all features in that order, with the value or "_" when absent, one sentence per line. The same
 * strings are kept in linewise_morphology_final, indexed by tree and preterminal position, for
 * later preprocessing passes.
 */
package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PreprocessorExtractMorphology {
	/**
	 * Feature names dropped while reading; the set is static and is only added to, so entries from
	 * earlier calls remain.
	 */
	private static HashSet<String> restrictedMorphology;
	static{
		restrictedMorphology = new HashSet<String>();
	}
	/**
	 * Chooses which lemma-like features to exclude: none for swe-spmrl, "lem" and "cpos" for
	 * fre-spmrl and kor-spmrl, and "lem" and "lemma" for every other treebank.
	 */
	private static void updateRestrictedMorphology() {
		if(!GlobalParameters.languageAndTrainingData.equals("swe-spmrl")){
			if(GlobalParameters.languageAndTrainingData.equals("fre-spmrl") || GlobalParameters.languageAndTrainingData.equals("kor-spmrl")){
				restrictedMorphology.add("lem");
				restrictedMorphology.add("cpos");
			}
			else{
				restrictedMorphology.add("lem");
				restrictedMorphology.add("lemma");
				
			}
		}
	}
	public static void extractMorphology(){
		GlobalParameters.morphology = new HashSet<String>();
		GlobalParameters.linewise_morphology_final = new ArrayList<ArrayList<String>>();
		// Must run before readPTBFile, because exclusion is checked while features are collected.
		updateRestrictedMorphology();
		try {
			ArrayList<ArrayList<HashMap<String, String>>> linewise_morphology = new  ArrayList<ArrayList<HashMap<String, String>>>();
			TickTock trainingClock1 = new TickTock("PTB Morphology Reader");
			readPTBFile(GlobalParameters.corpusOriginal, linewise_morphology);
			System.err.println("Number of training trees: "+linewise_morphology.size());
			trainingClock1.tock();
			System.err.println(GlobalParameters.morphology.toString());
			
			// morphFeat takes the HashSet iteration order, which is not sorted; that order is then
			// shared by every output string.
			GlobalParameters.morphFeat = GlobalParameters.morphology.toArray();
			File file = new File(GlobalParameters.corpusMorph);
			try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
				for(int i=0;i<linewise_morphology.size();i++){
					ArrayList<HashMap<String, String>> morphlist = linewise_morphology.get(i);
					ArrayList<String> morphology_final = new  ArrayList<String>();
					for(int j=0;j<morphlist.size();j++){
						HashMap<String,String> wordmorph = morphlist.get(j);
						String finalfeat = "";
						// Example: with morphFeat [gen, num] and a token map {gen=m}, the string
						// is "gen=m|num=_"; a token with no features gives "gen=_|num=_".
						for(int k=0;k<GlobalParameters.morphFeat.length;k++){
							if(wordmorph.containsKey(GlobalParameters.morphFeat[k])){
								finalfeat = finalfeat + GlobalParameters.morphFeat[k] + "=" + wordmorph.get(GlobalParameters.morphFeat[k]);
							}
							else{
								finalfeat = finalfeat + GlobalParameters.morphFeat[k] + "=_";
							}
							if(k!=GlobalParameters.morphFeat.length-1)
								finalfeat = finalfeat + "|";
						}
						output.write(finalfeat+" ");
						morphology_final.add(finalfeat);
					}
					output.newLine();
					GlobalParameters.linewise_morphology_final.add(morphology_final);
				}
			}
		}
		catch (IOException e) {
			System.err
					.println("error with input/output:\n" + e.getMessage());
		}
	}

	private static void  readPTBFile(
			String ptbfile,
			ArrayList<ArrayList<HashMap<String, String>>> linewise_morphology) {
		PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(ptbfile,treeNormaliser);
		IterationMonitor iterationmonitor = new IterationMonitor(GlobalParameters.hugeFileCount);
		while (fileLineIterator.hasNext()) {
			iterationmonitor.update();
			// One map per preterminal, in tree order, so position j here matches preterminal j in
			// later passes over the same trees.
			ArrayList<HashMap<String, String>> morphlist = new  ArrayList<HashMap<String, String>>();
			Tree<String> pennTree = fileLineIterator.next();
			Iterator<Tree<String>> preterminals_iterator = pennTree.getPreTerminals().iterator();
			while (preterminals_iterator.hasNext()) {
				Tree<String> preterminal = preterminals_iterator.next();
				HashMap<String,String> wordmorph = new HashMap<String,String>();
				String label = preterminal.getLabel();
				if (label.contains("##")) {
					// Morphology is stored between the first and last "##" of the label
					Integer firstIndex = label.indexOf("##");
					Integer lastIndex = label.lastIndexOf("##");
					// If "##" appears only once, no second marker closes it and the morphology
					// string is empty.
					String morphstr = lastIndex >= firstIndex + 2 ? label.substring(firstIndex + 2, lastIndex) : "";
					// An empty morphstr splits into one empty piece, which has no "=" and adds
					// nothing, so the token keeps an empty map.
					String[] features = morphstr.split("\\|");
					for (int i = 0; i < features.length; i++) {
						String feature_val = features[i];
						if(feature_val.contains("=")){
							
							Integer eqIndex = feature_val.indexOf("=");
							// Only the first "=" splits, so a value may itself contain "="; name
							// and value are both lowercased.
							String feature = feature_val.substring(0, eqIndex).toLowerCase();
							String val = feature_val.substring(eqIndex + 1).toLowerCase();
							// Maps the Hungarian value "none" to the same "_" used for absent
							// features.
							if(GlobalParameters.languageAndTrainingData.equals("hun-spmrl") && val.equals("none"))
								val = "_";
							if(!restrictedMorphology.contains(feature)){
								GlobalParameters.morphology.add(feature);
								wordmorph.put(feature, val);
							}
						}
					}
				}
				morphlist.add(wordmorph);
			}
			linewise_morphology.add(morphlist);
		}
	}


}
