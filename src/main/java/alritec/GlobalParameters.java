package alritec;

import edu.berkeley.nlp.PCFGLA.Binarization;

import java.util.ArrayList;
import java.util.HashSet;

/*
 * This class will keep track of global parameters
 * such as corpus name, file names, directory names and so on
 */
public class GlobalParameters 
{
	//String for corpus language
	public static String languageAndTrainingData= null;
	// name of original corpus
	public static String corpusOriginal= null;
	public static boolean isCorpusOriginalNormalized = false;
	// whether casing information is kept in the grammar
	public static boolean isPreserveCasing = false;
	// the feature types used
	public static String featuresUsed= null;
	// file with additional features
	public static String additionFeatureFile= null;
	/**
	 * Features seen fewer times than this are dropped.
	 */
	public static int frequencyCutoffNAACL= 3;// frequency threshold for keeping features
	public static int additionInsideFeatureCount = 100; // count of addition inside features 
	public static int additionOutsideFeatureCount = 100; // count of addition outside features
	// Following are rareword cutoff words
	public static int rarewordCutoff = 0;
	// Following will be used for handling rarewords
	public static String rarewordHandling= null;
	// following will be used to preterminal handling
	public static String preterminalHandling = null;
	// clustering method to use
	public static String clusteringMethod = null;
	//the following directory is for cluster use
	public static String clusterDirectory= null;
	// following will be used for training with clusters
	public static String trainWithClusterDirectory= null;
	// directory will have all the grammar training and testing files
	public static String grammarDirectory= null;
    // development and test files
	public static String developmentCONLLCorpus= null;
	public static String developmentGoldCorpus= null;
	public static String testCONLLCorpus= null;
	//The following information will be constant throughout the code
	public static int hugeFileCount=40000;
	//Following is the tree corpus
	public static String corpusNorm= null;
	//Following is the de-normalized tree corpus
	public static String corpusDenorm= null;
	//Following is corpus with parse tree
	public static String corpusParseTrees= null;
	//File with morphological information
	public static String corpusMorph= null;
	//Vocabulary associated with the corpus
	public static String corpusVocab= null;
	//Corpus to prune grammar
	public static String corpusForPruneGrammar= null;
	// file to store pruned grammar
	public static String PruneGrammarFile= null;
	//Corpus with clusters
	public static String corpusParseTreesWithClusters= null;
	//Grammar based on clusters
	public static String LPCFGGrammarFile= null;
	public static String LPCFGGrammarObjectFile= null;
	//Training, Development and TestFile in tagged format e.g. 
	//just the words and POS, separated by space
	public static String trainingTaggedCorpus= null;
	public static String developmentTaggedCorpus= null;
	public static String testTaggedCorpus= null;
	
	/**
	 * Horizontal and vertical markovization orders used with the binarization below.
	 */
	public static int markovizationH= 0;
	public static int markovizationV= 1;
	public static Binarization binarization= Binarization.RIGHT;
	/**
	 * SVD dimension is capped at mSVD; the lower and upper limits below bound the data sizes for
	 * which a given dimension is chosen.
	 */
	public static int mSVD= 100; // the maximum dimension for SVD
	public static int dataSVDLowerLimit= 10; // the lower limit of which we will use dimension of SVD
	public static int dataSVDUpperLimit= 100; // the upper limit for which we will use dimension of SVD
	/**
	 * Eigenvalues below this cutoff are treated as negligible.
	 */
	public static double eigenValueCutoff= 0.01;
	public static int replicateClustering= 10; // no. of replicates for kmeans clustering
	public static int maxClusterIteration= 1000; // total number of iterations for clustering
	/**
	 * Bounds on the ratio of nonterminal count to SVD dimension used when deciding on clustering.
	 */
	public static int dataClusterLowerLimit= 50; // the lower limit for clustering of: no. of nts/dimsvd
	public static int dataClusterUpperLimit= 500; // the upper limit for clustering of: no. of nts/dimsvd
	/**
	 * Upper bound on the number of clusters for any nonterminal.
	 */
	public static int TOTALCLUSTERS= 100; // maximum number of clusters

	// this following parameter states the location of parsing and evaluation tools
	public static String parsingCommand = "/gpfs/scratch/jdoe/tools/parsing-evaluation/parse_jdoe_grammar.pl";
	public static String evaluationCommand = "/gpfs/scratch/jdoe/tools/parsing-evaluation/eval";

	public static String outputDirectory= null;

	// this parameter will be used to have beam size on NodeBeamSearch
	public static int beamSize= 10;

	// we will store the featuregeneration object
	public static SpectralFeatureGenerator featuregenerator= null;
	// the following will be used for storing vocabulary
	public static Alphabet vocabulary_org= null;
	public static Alphabet vocabulary_parsing= null;
	public static Alphabet vocabulary_lower_final= null;
	public static ArrayList<ArrayList<String>> linewise_morphology_final= null;
    // set of morphological features
    public static HashSet<String> morphology= null;
    // morphological features
    public static Object[] morphFeat= null; 
	
	/*
	 * The following is the value of fuzzines which will be used by clustering algorithm
	 */
	public static double fuzziness= 3.0;
	// FOLLOWING WILL BE THE START TRAINING VALUE OF NUMBER OF CLUSTERS
	public static int predictedStartClusters= 4;
}
