/*
 * The order of calls is fixed: count the training instances, preprocess the training corpus, then
 * the development and test corpora. Resetting the shared fields first means each test starts from
 * the same settings, whatever an earlier test left. The interface is returned so callers can read
 * the processed training data.
 */
package alritec;

import java.io.File;

/**
 * Sets GlobalParameters as the host does and preprocesses a sample treebank of examples/.
 */
class SampleCorpus {
	static MatlabInterface preprocess(String language, File outputDirectory) {
		GlobalParameters.languageAndTrainingData = language;
		GlobalParameters.outputDirectory = outputDirectory.getPath();
		GlobalParameters.isCorpusOriginalNormalized = false;
		GlobalParameters.isPreserveCasing = false;
		// Cleared so that no extra feature file or tagged corpora from an earlier run are picked
		// up.
		GlobalParameters.additionFeatureFile = null;
		GlobalParameters.rarewordCutoff = 1;
		GlobalParameters.frequencyCutoffNAACL = 3;
		GlobalParameters.developmentTaggedCorpus = null;
		GlobalParameters.testTaggedCorpus = null;
		// Swedish also points at CoNLL development and test files and uses pos+morph for features,
		// rare words and preterminals; English uses plain pos tags.
		if (language.equals("swe-spmrl")) {
			GlobalParameters.corpusOriginal = "examples/swe-spmrl/train.ptb";
			GlobalParameters.developmentCONLLCorpus = "examples/swe-spmrl/dev.conll";
			GlobalParameters.testCONLLCorpus = "examples/swe-spmrl/test.conll";
			GlobalParameters.featuresUsed = "naacl+morph";
			GlobalParameters.rarewordHandling = "pos+morph";
			GlobalParameters.preterminalHandling = "pos+morph";
		} else {
			GlobalParameters.corpusOriginal = "examples/eng-ptb/train.mrg";
			GlobalParameters.featuresUsed = "naacl";
			GlobalParameters.rarewordHandling = "pos";
			GlobalParameters.preterminalHandling = "pos";
		}
		MatlabInterface mi = new MatlabInterface();
		mi.settingNumberOfTrainingInstances();
		mi.preprocessTrainingCorpus();
		mi.preprocessDevAndTestCorpus();
		return mi;
	}
}
