/*
 * Builds word-frequency vocabularies from the denormalised corpus and then rewrites its trees for
 * parsing. extractVocabulary counts every terminal, lowercased unless casing is preserved, into
 * vocabulary_org and vocabulary_parsing. It freezes only vocabulary_org and writes "word count"
 * lines to corpusVocab. handlingPreterminalsAndRareTerminals reads the same corpus again,
 * optionally adds morphology to preterminal labels and replaces words seen at most rarewordCutoff
 * times by a class label. It writes word^tag lines, the rewritten trees and the parsing
 * vocabulary, replacing corpusVocab. It reads linewise_morphology_final by tree and preterminal
 * index, so extractMorphology must have run on the same trees in the same order.
 */
package alritec;

import edu.berkeley.nlp.syntax.Tree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class PreprocessorExtractVocabAndMasking {
	public static void extractVocabulary() {
		GlobalParameters.vocabulary_org = new Alphabet();
		// countMap is later read as each word's frequency.
		GlobalParameters.vocabulary_org.turnOnCounts();

		// Left unfrozen after the first pass so rare-word class labels can still be added in the
		// second.
		GlobalParameters.vocabulary_parsing = new Alphabet();
		GlobalParameters.vocabulary_parsing.turnOnCounts();

		PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(false);
		FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusDenorm, treeNormaliser);
		IterationMonitor iterationmonitor = new IterationMonitor(GlobalParameters.hugeFileCount);
		while (fileLineIterator.hasNext()) {
			iterationmonitor.update();
			Tree<String> pennTree = fileLineIterator.next();
			List<Tree<String>> terminals = pennTree.getTerminals();
			for (int i = 0; i < terminals.size(); i++) {
				Tree<String> leaftree = terminals.get(i);
				if (GlobalParameters.isPreserveCasing) {
					GlobalParameters.vocabulary_org.lookupIndex(leaftree.getLabel());
					GlobalParameters.vocabulary_parsing.lookupIndex(leaftree.getLabel());
				} else {
					GlobalParameters.vocabulary_org.lookupIndex(leaftree.getLabel().toLowerCase());
					GlobalParameters.vocabulary_parsing.lookupIndex(leaftree.getLabel().toLowerCase());
				}
			}
		}
		GlobalParameters.vocabulary_org.stopGrowth();
		System.err.println("\nOriginal Vocab size: " + GlobalParameters.vocabulary_org.size());
		File file = new File(GlobalParameters.corpusVocab);
		try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
			// One "word count" line per entry; this file is overwritten at the end of
			// handlingPreterminalsAndRareTerminals.
			Object[] lexicons = GlobalParameters.vocabulary_org.map.keys();
			for (int i = 0; i < lexicons.length; i++) {
				output.write(lexicons[i].toString() + " ");
				output.write(String.valueOf(GlobalParameters.vocabulary_org.countMap.get(lexicons[i])));
				output.newLine();
			}
		} catch (IOException e) {
			System.err.println("error with input/output:\n" + e.getMessage());
		}
	}

	public static void handlingPreterminalsAndRareTerminals() {
		GlobalParameters.vocabulary_lower_final = new Alphabet();
		GlobalParameters.vocabulary_lower_final.turnOnCounts();
		try {
			File file_toparse = new File(GlobalParameters.trainingTaggedCorpus);
			File file_train_final = new File(GlobalParameters.corpusParseTrees);
			try (BufferedWriter output_toparse = new BufferedWriter(new FileWriter(file_toparse));
				BufferedWriter output_train_final = new BufferedWriter(new FileWriter(file_train_final))) {

				PTBTreeNormaliser treeNormaliser = new PTBTreeNormaliser(false);
				FileLineIterator fileLineIterator = new FileLineIterator(GlobalParameters.corpusDenorm, treeNormaliser);
				IterationMonitor iterationmonitor = new IterationMonitor(GlobalParameters.hugeFileCount);
				// Tree index into linewise_morphology_final; it advances once per tree.
				int linecount = 0;
				while (fileLineIterator.hasNext()) {
					iterationmonitor.update();
					Tree<String> pennTree = fileLineIterator.next();
					List<Tree<String>> preterminals = pennTree.getPreTerminals();
					for (int i = 0; i < preterminals.size(); i++) {
						Tree<String> preterminal = preterminals.get(i);
						// The plain tag is captured before any relabelling, so the rare-word
						// labels below use the tag without morphology.
						String POS = preterminal.getLabel();
						if (GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morph")) {
							String morphology = GlobalParameters.linewise_morphology_final.get(linecount).get(i);

							// Appends every morphology value, without feature names, each followed
							// by "P". Example: tag NN with "gen=m|num=s|case=_" gives
							// "NN_SmPsP_P"; a value "a/b" is written as "a_b".
							String posplusmorph = POS+"_S";
							String[] features = morphology.split("\\|");
							for (int j = 0; j < features.length; j++) {
								String feature_lowerval = features[j];
								Integer eqIndex = feature_lowerval.indexOf("=");
								String lowerval = feature_lowerval.substring(eqIndex + 1);
								lowerval = lowerval.replace("/", "_");
								posplusmorph = posplusmorph + lowerval + "P";
							}
							preterminal.setLabel(posplusmorph);
						}
						else if (GlobalParameters.preterminalHandling.equalsIgnoreCase("pos+morphpart")) {
							// Appends the value of a single feature, "azp" for bas-spmrl;
							// elsewhere the match is against an empty feature name. Without a
							// match the label is just the tag plus "_S".
							String posplusmorph = POS+"_S";
							String morphfeat = "";
							if(GlobalParameters.languageAndTrainingData.equals("bas-spmrl"))
								morphfeat="azp";
							String morphology = GlobalParameters.linewise_morphology_final.get(linecount).get(i);
							String[] features = morphology.split("\\|");
							for (int j = 0; j < features.length; j++) {
								String feature_lowerval = features[j];
								Integer eqIndex = feature_lowerval.indexOf("=");
								String feature = feature_lowerval.substring(0, eqIndex);
								String lowerval = feature_lowerval.substring(eqIndex + 1);
								lowerval = lowerval.replace("/", "_");
								if (feature.equalsIgnoreCase(morphfeat)) {
									posplusmorph = posplusmorph + lowerval + "P";
									break;
								}
							}
							preterminal.setLabel(posplusmorph);
						}
						// The preterminal's first child is the word leaf.
						Tree<String> leaftree = preterminal.getChildren().get(0);
						String word = leaftree.getLabel();
						// Frequency is looked up with the same casing rule that was used when the
						// words were counted.
						int frequency = 0;
						if (GlobalParameters.isPreserveCasing) {
							frequency = GlobalParameters.vocabulary_org.countMap.get(word);
						} else {
							frequency = GlobalParameters.vocabulary_org.countMap.get(word.toLowerCase());
						}

						// Rare words are replaced by a class label, which gets count
						// rarewordCutoff + 10 in vocabulary_parsing so it stays above the cutoff;
						// with cutoff 1 that count is 11.
						if (frequency <= GlobalParameters.rarewordCutoff) {
							if (GlobalParameters.rarewordHandling.equalsIgnoreCase("pos")) {
								leaftree.setLabel(POS);
								GlobalParameters.vocabulary_parsing.lookupIndex(POS);
								GlobalParameters.vocabulary_parsing.countMap.put(POS, GlobalParameters.rarewordCutoff + 10);
							} else if (GlobalParameters.rarewordHandling.equalsIgnoreCase("morph")) {
								 String morphology = GlobalParameters.linewise_morphology_final.get(linecount).get(i);
								 leaftree.setLabel(morphology);
								 GlobalParameters.vocabulary_parsing.lookupIndex(morphology);
								 GlobalParameters.vocabulary_parsing.countMap.put(morphology, GlobalParameters.rarewordCutoff + 10);
							} 
							else if (GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morph")) {
								String morphology = GlobalParameters.linewise_morphology_final.get(linecount).get(i);
								// Example: tag NN and "gen=m|num=_" give the leaf
								// "NN|gen=m|num=_".
								String posplusmorph = POS+"|"+morphology;
								leaftree.setLabel(posplusmorph);
								GlobalParameters.vocabulary_parsing.lookupIndex(posplusmorph);
								GlobalParameters.vocabulary_parsing.countMap.put(posplusmorph, GlobalParameters.rarewordCutoff + 10);
							}
							else if (GlobalParameters.rarewordHandling.equalsIgnoreCase("pos+morphpart")) {
								String morphology = GlobalParameters.linewise_morphology_final.get(linecount).get(i);
								// Keeps only the "azp" feature with its name, such as "NN|azp=x";
								// slashes are not replaced here, and without a match the leaf is
								// "NN|".
								String posplusmorph = POS+"|";
								String morphfeat = "";
								if(GlobalParameters.languageAndTrainingData.equals("bas-spmrl"))
									morphfeat="azp";
								String[] features = morphology.split("\\|");
								for (int j = 0; j < features.length; j++) {
									String feature_lowerval = features[j];
									Integer eqIndex = feature_lowerval.indexOf("=");
									String feature = feature_lowerval.substring(0, eqIndex);
									String lowerval = feature_lowerval.substring(eqIndex + 1);
									if (feature.equalsIgnoreCase(morphfeat)) {
										posplusmorph = posplusmorph + feature+"="+lowerval;
										break;
									}
								}
								leaftree.setLabel(posplusmorph);
								GlobalParameters.vocabulary_parsing.lookupIndex(posplusmorph);
								GlobalParameters.vocabulary_parsing.countMap.put(posplusmorph, GlobalParameters.rarewordCutoff + 10);
							}
							else if (!GlobalParameters.isPreserveCasing) {
								leaftree.setLabel(word.toLowerCase());
							}
						} else if (!GlobalParameters.isPreserveCasing) {
							leaftree.setLabel(word.toLowerCase());
						}
						// Each token is written as leaf^preterminal label, separated by spaces,
						// one sentence per line.
						output_toparse.write(leaftree.getLabel() + "^" + preterminal.getLabel() + " ");
						// Counts the final leaf labels, lowercased whatever the casing setting.
						GlobalParameters.vocabulary_lower_final.lookupIndex(leaftree.getLabel().toLowerCase());
					}
					output_toparse.newLine();
					// The tree is written after its labels were changed in place above.
					output_train_final.write(pennTree.toString());
					output_train_final.newLine();
					linecount++;
				}
			}

			GlobalParameters.vocabulary_lower_final.stopGrowth();
			System.err.println("\nFinal Vocab (denorm final, lower) size: " + GlobalParameters.vocabulary_lower_final.size());
			GlobalParameters.vocabulary_parsing.stopGrowth();
			System.err.println("\nFinal Vocab (for parsing) size: " + GlobalParameters.vocabulary_parsing.size());

			// Replaces the file from extractVocabulary with the parsing vocabulary, class labels
			// included.
			File file = new File(GlobalParameters.corpusVocab);
			try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
				Object[] lexicons = GlobalParameters.vocabulary_parsing.map.keys();
				for (int i = 0; i < lexicons.length; i++) {
					output.write(lexicons[i].toString() + " ");
					output.write(String.valueOf(GlobalParameters.vocabulary_parsing.countMap.get(lexicons[i])));
					output.newLine();
				}
			}
		} catch (IOException e) {
			System.err.println("error with input/output:\n" + e.getMessage());
		}
	}
}
