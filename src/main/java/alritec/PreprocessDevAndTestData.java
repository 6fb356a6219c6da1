/*
 * Converts CoNLL-style token files for development and test data into a tagged corpus, one
 * sentence per output line, with each token written as terminal^preterminal followed by a space.
 * Each input line supplies the word, tag and morphology from whitespace-separated columns 1, 5 and
 * 7. These pass through the word, tag and morphology normalizers, then through the preterminal and
 * terminal builders, whose choices are driven by the settings in GlobalParameters. The two public
 * methods differ only in which input and output paths they use.
 */
package alritec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

//preprocess dev and test data and create tagged corpus using simple rules

public class PreprocessDevAndTestData {

	//preprocess the development data
	public static void preprocessDevCoNLLData() {
		File file = new File(GlobalParameters.developmentTaggedCorpus);
		// Try-with-resources closes the writer and both readers even on error. An IOException is
		// only printed, so the output file may be left partly written.
		try (BufferedWriter output = new BufferedWriter(new FileWriter(file));
			FileInputStream fstream = new FileInputStream(GlobalParameters.developmentCONLLCorpus);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream))){
			String strLine;
			String sentence = "";
			
			while ((strLine = br.readLine()) != null)   {
				strLine = strLine.trim();
				// A blank line ends a sentence; the length check stops runs of blank lines from
				// writing empty output lines.
				if (strLine.length() == 0){
					if (sentence.length() != 0) {
						output.write(sentence + "\n");
						sentence = "";
					}
					continue;
				}
				// Each token line needs at least eight whitespace-separated fields, since index 7
				// is read; morphology must be parsed before the terminal and preterminal because
				// both consume it.
				String[] items = strLine.split("\\s+");
				String word = process_word(items[1].trim());
				String pos = process_pos(items[5].trim());
				String morphstr = process_morph(pos, items[7].trim());
				
				String preterminal = process_preterminal(pos, morphstr);
				String terminal = process_terminal(word, pos, morphstr);
				// Every token, including the last, gets a trailing space, e.g. word dog with tag
				// NN adds "dog^NN ".
				sentence += terminal + "^" + preterminal + " ";
			}
			
			// Flushes the final sentence when the file does not end with a blank line.
			if (sentence.length() != 0) {
				output.write(sentence + "\n");
				sentence = "";
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}

	//preprocess the test data
	public static void preprocessTestCoNLLData() {
		File file = new File(GlobalParameters.testTaggedCorpus);
		try (BufferedWriter output = new BufferedWriter(new FileWriter(file));
			FileInputStream fstream = new FileInputStream(GlobalParameters.testCONLLCorpus);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream))){
			String strLine;
			String sentence = "";
			
			while ((strLine = br.readLine()) != null)   {
				strLine = strLine.trim();
				if (strLine.length() == 0){
					if (sentence.length() != 0) {
						output.write(sentence + "\n");
						sentence = "";
					}
					continue;
				}
				// Same column layout and token format as the development reader.
				String[] items = strLine.split("\\s+");
				String word = process_word(items[1].trim());
				String pos = process_pos(items[5].trim());
				String morphstr = process_morph(pos, items[7].trim());
				
				String preterminal = process_preterminal(pos, morphstr);
				String terminal = process_terminal(word, pos, morphstr);

				sentence += terminal + "^" + preterminal + " ";
			}
			
			if (sentence.length() != 0) {
				output.write(sentence + "\n");
				sentence = "";
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	//process terminal
	private static String process_terminal(String word, String pos, String morphstr) {
		String terminal = "";
		// A word missing from the vocabulary keeps frequency 0, so it always counts as rare; the
		// cutoff is inclusive, so with a cutoff of 1 a word seen once is replaced too.
		int lookupindex = GlobalParameters.vocabulary_org.lookupIndex(word);
		
		int frequency = 0;
		if (lookupindex != -1) frequency = GlobalParameters.vocabulary_org.countMap.get(word);
		if (frequency <= GlobalParameters.rarewordCutoff){
			if (GlobalParameters.rarewordHandling.equalsIgnoreCase("pos")) terminal = pos;
			else if (GlobalParameters.rarewordHandling.equalsIgnoreCase("morph")) terminal = morphstr;
			else if (GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morph")) terminal = pos + "|" + morphstr;
			else {
				// Keeps the tag plus a single named feature; only for bas-spmrl is a name chosen
				// (azp), and the loop stops at its first match.
				if (GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morphpart")){
					terminal = pos + "|";
					String morphfeat = "";
					if (GlobalParameters.languageAndTrainingData.equals("bas-spmrl")) morphfeat = "azp";
					String[] features = morphstr.split("\\|");
					for (int j = 0; j < features.length; j++){
						String feature_lowerval = features[j];
						Integer eqIndex =  feature_lowerval.indexOf("=");
						// Assumes each piece contains "="; the string built by process_morph
						// writes every feature as name=value.
						String feature = feature_lowerval.substring(0, eqIndex);
						String lowerval =  feature_lowerval.substring(eqIndex+1);
						if (feature.equalsIgnoreCase(morphfeat)){
							terminal += feature + "=" + lowerval;
							break;
						}
					}
				} else terminal = word;
			}		
		}
		else terminal = word;
		return terminal;
	}
	
	
	//process preterminals
	private static String process_preterminal(String pos, String morphstr) {
		String preterminal = pos;
		// For pos+morph every feature value is appended, each followed by P, e.g. NN with
		// "case=nom|num=sg" gives "NN_SnomPsgP"; slashes in values become underscores.
		if (GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morph")){
			preterminal = pos + "_S";
			String[] features = morphstr.split("\\|");
			for (int j = 0; j < features.length; j++){
				String feature_lowerval = features[j];
				Integer eqIndex =  feature_lowerval.indexOf("=");
				String lowerval =  feature_lowerval.substring(eqIndex+1);
				lowerval = lowerval.replace("/","_");
				preterminal += lowerval + "P";
			}
		}
		// Like pos+morph, but appends only the value of the single selected feature.
		if (GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morphpart")){
			preterminal = pos + "_S";
			String morphfeat = "";
			if (GlobalParameters.languageAndTrainingData.equals("bas-spmrl")) morphfeat = "azp";
			String[] features = morphstr.split("\\|");
			for (int j = 0; j < features.length; j++){
				String feature_lowerval = features[j];
				Integer eqIndex =  feature_lowerval.indexOf("=");
				String feature = feature_lowerval.substring(0, eqIndex);
				String lowerval =  feature_lowerval.substring(eqIndex+1);
				lowerval = lowerval.replace("/","_");
				if (feature.equalsIgnoreCase(morphfeat)){
					preterminal += lowerval + "P";
					break;
				}
			}
		}
		return preterminal;
	}

	//do morphological analysis
	private static String process_morph(String pos, String morphstr){
		// Morphology is parsed only when a rare-word or preterminal setting uses it; otherwise the
		// empty string is returned.
		if (GlobalParameters.rarewordHandling.equalsIgnoreCase("morph") || GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morph") 
				|| GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morphpart")
				|| GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morph") 
				|| GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morphpart") ){
			HashMap<String, String> wordmorph = new HashMap<String, String>();

			String[] features = morphstr.split("\\|");
			for (int i = 0; i < features.length; i++){
				String feature_val = features[i];
				// Pieces without "=" are skipped; names and values are lowercased, and a repeated
				// name keeps its last value.
				if (feature_val.contains("=")){
					Integer eqIndex =  feature_val.indexOf("=");
					String feature = feature_val.substring(0, eqIndex).toLowerCase();
					String val =  feature_val.substring(eqIndex+1).toLowerCase();
					
					// For hun-spmrl a value of none is mapped to the same "_" used for absent
					// features; for bas-spmrl the fpos feature is stored under azp.
					if (GlobalParameters.languageAndTrainingData.equals("hun-spmrl") && val.equals("none")) val = "_";
					if (GlobalParameters.languageAndTrainingData.equals("bas-spmrl") && feature.equals("fpos")) {
						feature = "azp";
					}
					wordmorph.put(feature, val);
				}
			}
			
			//set default azp, if needed
			if (GlobalParameters.languageAndTrainingData.equals("bas-spmrl") && !wordmorph.containsKey("azp")){
				// bas-spmrl tokens lacking azp fall back to their lowercased tag.
				wordmorph.put("azp", pos.toLowerCase());
			}
			
			//pick the morphological features
			String finalfeat = "";
			// The output lists every configured feature in GlobalParameters.morphFeat order, using
			// "_" when absent, e.g. features {case,num} with input "Num=Sg" yield "case=_|num=sg".
			for (int k = 0; k < GlobalParameters.morphFeat.length; k++){
				if (wordmorph.containsKey(GlobalParameters.morphFeat[k]))	finalfeat += GlobalParameters.morphFeat[k] + "=" + wordmorph.get(GlobalParameters.morphFeat[k]);
				else finalfeat += GlobalParameters.morphFeat[k] + "=_";
				if (k != GlobalParameters.morphFeat.length-1) finalfeat += "|";
			}
			
			return finalfeat;
		}
		else return "";
	}
	
	//process part of speech tag 
	private static String process_pos(String pos) {
		// Language-specific tag merging: Swedish PP becomes P, and the listed Hungarian
		// punctuation-like tags all become PUNC.
		if (GlobalParameters.languageAndTrainingData.equals("swe-spmrl") && pos.equals("PP")) pos = "P";
		if (GlobalParameters.languageAndTrainingData.equals("hun-spmrl") && (pos.equals("K") || pos.equals("-") || pos.equals(",") 
				|| pos.equals(";") || pos.equals(":") || pos.equals("!") || pos.equals("?") || pos.equals(".") || pos.equals("Nc-sn") || pos.equals("/") || pos.equals("&"))){
			pos = "PUNC";
		}
		return pos;
	}
	
	//process word
	private static String process_word(String word){
		// Unless casing is preserved, the word is lowercased before it is looked up in the
		// vocabulary and before it is written.
		if (GlobalParameters.isPreserveCasing) return word;
		return word.toLowerCase();
	}	
	
}
