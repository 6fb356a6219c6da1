/*
 * Checks the latent-state beam search: starting node values, the two candidate stages, and child
 * nodes that each advance to the next nonterminal. It also checks completion from ".eval" files in
 * the grammar directory and queue order by development F-measure. A second test starts the search
 * from an existing grammar text file. Evaluation files are written into the temporary folder,
 * which doubles as the grammar directory.
 */
package alritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TuningBeamSearchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates a child with ls states for the parent's nonterminal and gives it an id. If fmeasure
	 * is not null, it writes an .eval file named after the child's grammar file, then lets the
	 * child read it.
	 */
	private GraphNodeBeamSearch evaluated(TuningBeamSearch search, GraphNodeBeamSearch parent, int ls, String fmeasure)
			throws Exception {
		GraphNodeBeamSearch child = search.createNewChild(parent, ls);
		child.createUniqueId();
		if (fmeasure != null)
			Files.write(new File(folder.getRoot(), child.getGrammarfile() + ".eval").toPath(),
					Arrays.asList("Number of sentence        =     10", "Bracketing FMeasure       =  " + fmeasure));
		child.processEvaluationFileAndComplete();
		return child;
	}

	@Test
	public void beamSearchOverLatentStateCounts() throws Exception {
		GlobalParameters.grammarDirectory = folder.getRoot().getPath();
		// Keys are nonterminal ids and values their frequencies: id 1 is seen 1000 times and id 2
		// only 20 times.
		HashMap<Double, Double> frequencies = new HashMap<Double, Double>();
		frequencies.put(1.0, 1000.0);
		frequencies.put(2.0, 20.0);
		TuningBeamSearch search = new TuningBeamSearch(frequencies);

		GraphNodeBeamSearch start = search.createStartNode();
		// The start node works on id 1, which begins at predictedStartClusters states; every other
		// id begins at 1.
		assertEquals(1, start.getCurrentNtId());
		assertEquals(GlobalParameters.predictedStartClusters, start.getLSForNTId(1));
		assertEquals(1, start.getLSForNTId(2));

		HashSet<Integer> stageOne = search.exploreStageOneLatentStates(start);
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 4, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100)), stageOne);
		// Stage two around 20 offers the counts from 15 to 25 except 20, which stage one already
		// holds.
		assertEquals(new HashSet<Integer>(Arrays.asList(15, 16, 17, 18, 19, 21, 22, 23, 24, 25)),
				search.exploreStageTwoLatentStates(start, 20, stageOne));

		// the same count keeps the parent's files; another starts a new node
		GraphNodeBeamSearch same = search.createNewChild(start, 4);
		// A child works on the nonterminal after its parent's, here id 2.
		assertEquals(2, same.getCurrentNtId());
		GraphNodeBeamSearch best = evaluated(search, start, 10, "85.50");
		GraphNodeBeamSearch worse = evaluated(search, start, 20, "70.25");
		GraphNodeBeamSearch missing = evaluated(search, start, 30, null);
		// The child holds its own count, while the parent's id 1 count stays at 4.
		assertEquals(10, best.getLSForNTId(1));
		assertEquals(4, start.getLSForNTId(1));
		assertTrue(best.isNodeComplete());
		assertEquals(85.5, best.getFMeasureOnDevData(), 0);
		// Without an .eval file the node stays incomplete.
		assertFalse(missing.isNodeComplete());
		// stage two of the second nonterminal, seen 20 times, has no candidates
		assertTrue(search.exploreStageTwoLatentStates(best, 1, search.exploreStageOneLatentStates(best)).isEmpty());

		assertFalse(search.isContinueBeamSearch());
		search.offerToPriorityQueue(missing);
		search.offerToPriorityQueue(worse);
		search.offerToPriorityQueue(best);
		assertTrue(search.isContinueBeamSearch());
		// Nodes come out by F-measure, highest first (85.5 before 70.25), and the incomplete node
		// comes last.
		assertSame(best, search.pollFromPriorityQueue());
		assertSame(worse, search.pollFromPriorityQueue());
		assertSame(missing, search.pollFromPriorityQueue());
		search.offerToPriorityQueue(search.createNewChild(best, 1));
		assertFalse(search.isContinueBeamSearch());
	}

	@Test
	public void searchStartsInTheMiddleFromAGrammarFile() throws Exception {
		File grammar = new File(folder.getRoot(), "grammar.txt");
		// A grammar text file with an .eval file beside it that reports 77.5.
		Files.write(grammar.toPath(), Arrays.asList("interminals S ", "preterminals NN VB ", "root S 3 1:1 ",
				"term NN -> cat 2 1:0.5 2:1 ", "binary S -> NN VB 3 2 1 1,1,1:1 "));
		Files.write(new File(folder.getRoot(), "grammar.txt.eval").toPath(), Arrays.asList("Bracketing FMeasure = 77.5"));
		// Maps labels to nonterminal ids; the latent counts are read from the grammar file for
		// these labels.
		HashMap<String, Double> ids = new HashMap<String, Double>();
		ids.put("S", 1.0);
		ids.put("NN", 2.0);
		TuningBeamSearch search = new TuningBeamSearch(new HashMap<Double, Double>());
		// Starting at id 2 takes S's 3 states for id 1 and NN's 2 states for id 2. The F-measure
		// comes from the .eval file beside the grammar, yet the node reports no grammar file.
		GraphNodeBeamSearch node = search.createStartNodeInMiddle(grammar.getPath(), 2, ids);
		assertEquals(2, node.getCurrentNtId());
		assertEquals(3, node.getLSForNTId(1));
		assertEquals(2, node.getLSForNTId(2));
		assertTrue(node.isNodeComplete());
		assertEquals(77.5, node.getFMeasureOnDevData(), 0);
		assertNull(node.getGrammarfile());
	}
}
