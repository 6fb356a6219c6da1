/*
 * Runs the bookkeeping for a beam search over latent-state counts per nonterminal. Each search
 * node carries a map from nonterminal id to count, plus a current id that marks the next
 * nonterminal to tune. A start node is built either from corpus frequencies or by reading a
 * grammar file and its evaluation file. createNewChild sets the current nonterminal's count and
 * advances the current id by one. Callers offer and poll nodes on the shared priority queue, whose
 * order comes from ComparatorBeamSearch, and use the two explore methods to pick candidate counts
 * for the top node until isContinueBeamSearch reports that every id has been passed.
 */
package alritec;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;

public class TuningBeamSearch {

	/**
	 * Candidate nodes are ordered by ComparatorBeamSearch. beamSize is only the initial capacity,
	 * so the queue itself does not cap how many nodes it holds.
	 */
	PriorityQueue<GraphNodeBeamSearch>	priorityQueue	= null;
	/**
	 * Keys are nonterminal ids stored as doubles, and values are their frequencies, which decide
	 * the cluster ranges explored.
	 */
	HashMap<Double, Double>				ntidToFrequency	= null;

	public TuningBeamSearch(HashMap<Double, Double> ntidToFrequency) {
		priorityQueue = new PriorityQueue<GraphNodeBeamSearch>(
				GlobalParameters.beamSize, new ComparatorBeamSearch());
		this.ntidToFrequency = ntidToFrequency;
	}

	public GraphNodeBeamSearch createStartNode() {
		NodeBeamSearch startNode = new NodeBeamSearch();
		Iterator<Double> ntIterator = ntidToFrequency.keySet().iterator();
		while (ntIterator.hasNext()) {
			Double ntIdDouble = ntIterator.next();
			Integer startClusterCount = getStartClusterCount((int) ntidToFrequency
					.get(ntIdDouble).doubleValue());
			startNode.ntIdtoLS.put((int) ntIdDouble.doubleValue(),
					startClusterCount);
		}
		// The current id starts at 1, so the first nonterminal tuned is id 1.
		return new GraphNodeBeamSearch(startNode, 1);
	}

	public GraphNodeBeamSearch createStartNodeInMiddle(
			String grammarFileFullPath, double startnodeid,
			HashMap<String, Double> ntstr_ntid) {
		NodeBeamSearch startNode = new NodeBeamSearch();
		startNode.ntIdtoLS = getClusterCountGrammarFile(grammarFileFullPath,
				ntstr_ntid);
		// The evaluation file sits beside the grammar with an .eval suffix. Its F-measure is
		// stored and the node is marked complete, so this grammar need not be rebuilt.
		String evaluationfilename = grammarFileFullPath + ".eval";
		double fmeasure = processEvaluationFile(evaluationfilename);
		startNode.setFMeasureOnDevData(fmeasure);
		startNode.setComplete();
		return new GraphNodeBeamSearch(startNode, (int) startnodeid);
	}

	public GraphNodeBeamSearch createNewChild(
			GraphNodeBeamSearch parentgraphnode, double clustercount) {
		NodeBeamSearch node = new NodeBeamSearch();
		Iterator<Integer> ntidIterator = parentgraphnode.node.ntIdtoLS.keySet()
				.iterator();
		while (ntidIterator.hasNext()) {
			Integer ntid = ntidIterator.next();
			Integer ls = parentgraphnode.node.ntIdtoLS.get(ntid);
			node.ntIdtoLS.put(ntid, ls);
		}
		// The parent's current nonterminal must have an entry in the copied map, because its count
		// is unboxed for the comparison below.
		Integer oldLs = node.ntIdtoLS.get(parentgraphnode.currentNtId);
		// An unchanged count means the child describes the same grammar, so it reuses the parent's
		// completion flag, files and F-measure instead of needing new training.
		if (oldLs == (int) clustercount) {
			node.isComplete = parentgraphnode.node.isComplete;
			node.uniqueid = parentgraphnode.node.uniqueid;
			node.trainfilewithclusters = parentgraphnode.node.trainfilewithclusters;
			node.grammarfile = parentgraphnode.node.grammarfile;
			node.fMeasureOnDevData = parentgraphnode.node.fMeasureOnDevData;
		} else {
			node.ntIdtoLS.put(parentgraphnode.currentNtId, (int) clustercount);
		}

		// In both branches the child moves on to the next nonterminal id.
		return new GraphNodeBeamSearch(node, parentgraphnode.currentNtId + 1);
	}

	public String printFullBeam() {
		String status = "";
		status += priorityQueue.size() + " ";
		Iterator<GraphNodeBeamSearch> iterator = priorityQueue.iterator();
		while (iterator.hasNext()) {
			GraphNodeBeamSearch gnode = iterator.next();
			// A complete node has already advanced past the nonterminal it tuned, so the count
			// shown is for currentNtId - 1.
			if (gnode.isNodeComplete()) {
				status += gnode.currentNtId + ":" + gnode.node.fMeasureOnDevData
						+ ":LS" + gnode.getLSForNTId(gnode.currentNtId - 1)
						+ ":" + gnode.node.isComplete + " ";
			} else {
				status += gnode.currentNtId + ":" + gnode.node.fMeasureOnDevData
						+ ":" + gnode.node.isComplete + " ";
			}
		}
		return status;
	}

	public String printBestNode() {
		String status = "\n";
		// Requires a non-empty queue, since peek on an empty queue returns null and the field
		// reads below would then fail.
		GraphNodeBeamSearch bestnode = priorityQueue.peek();
		status += "trainingfile: " + bestnode.node.trainfilewithclusters + "\n";
		status += "grammarfile: " + bestnode.node.grammarfile + "\n";
		status += "fscore: " + bestnode.node.fMeasureOnDevData + "\n";
		status += bestnode.node.ntIdtoLS.toString() + "\n";
		return status;
	}

	public GraphNodeBeamSearch peekFromPriorityQueue() {
		return priorityQueue.peek();
	}

	public void offerToPriorityQueue(GraphNodeBeamSearch graphnode) {
		priorityQueue.offer(graphnode);
	}

	public GraphNodeBeamSearch pollFromPriorityQueue() {
		return priorityQueue.poll();
	}

	public boolean isContinueBeamSearch() {
		GraphNodeBeamSearch topNode = priorityQueue.peek();
		if (topNode == null) {
			return false;
		}
		Integer nodetoprocess = topNode.currentNtId;
		// Ids are treated as running from 1 to the number of nonterminals, so a top node past that
		// count has tuned them all.
		if (nodetoprocess > ntidToFrequency.size()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * adds potential latent states
	 */
	public HashSet<Integer> exploreStageOneLatentStates(
			GraphNodeBeamSearch topnode) {
		// get a frequency for the top node
		HashSet<Integer> potentialLatentStates = new HashSet<Integer>();
		Integer nodeidtoexplore = topnode.currentNtId;
		Integer frequency = ntidToFrequency.get(nodeidtoexplore.doubleValue())
				.intValue();
		Integer totalclusters = getTotalClusterCount(frequency);
		// Ten evenly spaced candidates are sampled when the cluster range has at least ten values.
		int numthread = 10;

		if (totalclusters >= numthread) {
			potentialLatentStates.add(1);
			// Example: 32 total clusters give an interval of 3.2, so after truncation the loop
			// adds roughly 3, 6, 9, 12, 16, 19, 22, 25, 28 and 32.
			float interval = totalclusters.floatValue() / numthread;
			for (float i = interval; i <= totalclusters; i = i + interval) {
				potentialLatentStates.add((int) i);
			}
		} else {
			// Below ten clusters, only a single latent state is tried besides the node's current
			// count.
			potentialLatentStates.add(1);
		}

		// The node's current count is always included, and the set drops any duplicates.
		potentialLatentStates.add(topnode.node.ntIdtoLS.get(nodeidtoexplore));
		return potentialLatentStates;
	}

	/**
	 * in addition to the previous function, explore prev and next split number
	 */
	public HashSet<Integer> exploreStageTwoLatentStates(
			GraphNodeBeamSearch topnode, double bestls,
			HashSet<Integer> stageone_ls) {
		// get a frequency for the top node
		HashSet<Integer> potentialLatentStates = new HashSet<Integer>();
		Integer nodeidtoexplore = topnode.currentNtId;
		Integer frequency = ntidToFrequency.get(nodeidtoexplore.doubleValue())
				.intValue();
		Integer totalclusters = getTotalClusterCount(frequency);
		int numthread = 10;
		if (totalclusters >= numthread) {
			// Takes up to five counts below and five above the best stage-one count, keeping only
			// values within 1 to totalclusters that stage one has not already tried; bestls itself
			// is never added. Example: bestls 12 with stage one {1,3,6,9,12,16,...} yields 7, 8,
			// 10, 11, 13, 14, 15 and 17.
			int startls = (int) bestls - numthread / 2;
			for (int i = startls; i < bestls; i++) {
				if (i > 0 && i <= totalclusters && !stageone_ls.contains(i)) {
					potentialLatentStates.add(i);
				}
			}
			int endls = (int) bestls + numthread / 2;
			for (int i = (int) bestls + 1; i <= endls; i++) {
				if (i > 0 && i <= totalclusters && !stageone_ls.contains(i)) {
					potentialLatentStates.add(i);
				}
			}
			return potentialLatentStates;
		} else {
			// With fewer than ten total clusters the result is empty.
			return potentialLatentStates;
		}
	}

	private int getTotalClusterCount(int frequency) {
		// low frequencies get a single cluster, high frequencies the maximum,
		// frequencies in between are mapped linearly
		if (frequency <= GlobalParameters.dataClusterLowerLimit) {
			return 1;
		} else if (frequency >= GlobalParameters.dataClusterUpperLimit) {
			return GlobalParameters.TOTALCLUSTERS;
		} else {
			double left_clusters = GlobalParameters.TOTALCLUSTERS - 2;
			double interval_length = (GlobalParameters.dataClusterUpperLimit - GlobalParameters.dataClusterLowerLimit)
					/ left_clusters;
			// Example with limits 100 and 1000 and 20 total clusters: the interval is 900 / 18 =
			// 50, so frequency 275 gives ceil(3.5) + 1 = 5. Frequencies strictly between the
			// limits map to 2 through TOTALCLUSTERS - 1, which assumes more than two total
			// clusters.
			return (int) Math.ceil((frequency - GlobalParameters.dataClusterLowerLimit)
					/ interval_length)
					+ 1;
		}
	}

	/**
	 * Uses the same piecewise mapping as getTotalClusterCount, but with predictedStartClusters as
	 * the top value.
	 */
	private int getStartClusterCount(int frequency) {
		// low frequencies get a single cluster, high frequencies the predicted
		// start count, frequencies in between are mapped linearly
		if (frequency <= GlobalParameters.dataClusterLowerLimit) {
			return 1;
		} else if (frequency >= GlobalParameters.dataClusterUpperLimit) {
			return GlobalParameters.predictedStartClusters;
		} else {
			double left_clusters = GlobalParameters.predictedStartClusters - 2;
			double interval_length = (GlobalParameters.dataClusterUpperLimit - GlobalParameters.dataClusterLowerLimit)
					/ left_clusters;
			return (int) Math.ceil((frequency - GlobalParameters.dataClusterLowerLimit)
					/ interval_length)
					+ 1;
		}
	}

	private HashMap<Integer, Integer> getClusterCountGrammarFile(
			String grammarfilename, HashMap<String, Double> ntstr_ntid) {
		HashMap<Integer, Integer> ntidtols = new HashMap<Integer, Integer>();
		try (FileInputStream fstream = new FileInputStream(grammarfilename);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					fstream))) {
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// Field 1 names the nonterminal, and the count sits in field 2 for root lines,
				// field 4 for term lines and field 5 for binary lines. A later line for the same
				// nonterminal overwrites the earlier count.
				if (strLine.startsWith("root ")) {
					String[] linedata = strLine.split("\\s+");
					String ntstr = linedata[1].trim();
					// Every nonterminal name met must be a key of ntstr_ntid, since the looked-up
					// id is unboxed.
					Integer ntid = ntstr_ntid.get(ntstr).intValue();
					Integer lscount = Integer.parseInt(linedata[2]);
					ntidtols.put(ntid, lscount);
				}
				if (strLine.startsWith("term ")) {
					String[] linedata = strLine.split("\\s+");
					String ntstr = linedata[1].trim();
					Integer ntid = ntstr_ntid.get(ntstr).intValue();
					Integer lscount = Integer.parseInt(linedata[4]);
					ntidtols.put(ntid, lscount);
				}
				if (strLine.startsWith("binary ")) {
					String[] linedata = strLine.split("\\s+");
					String ntstr = linedata[1].trim();
					Integer ntid = ntstr_ntid.get(ntstr).intValue();
					Integer lscount = Integer.parseInt(linedata[5]);
					ntidtols.put(ntid, lscount);
				}

				// Reading stops as soon as every nonterminal in ntstr_ntid has a count.
				if (ntidtols.size() == ntstr_ntid.size()) {
					break;
				}
			}
		} catch (IOException e) {
			// On an IO failure, the partly filled map is still returned.
			System.err.println("Error with IO: " + e.getMessage());
		}
		return ntidtols;
	}

	private double processEvaluationFile(String evaluationfilename) {
		double fmeasure = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(
					evaluationfilename))) {
			String line = "";
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Only the first matching line counts, and its last whitespace-separated token is
				// parsed as the F-measure.
				if (line.startsWith("Bracketing FMeasure")) {
					String[] linedata = line.split("\\s+");
					fmeasure = Double
							.parseDouble(linedata[linedata.length - 1]);
					break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Zero serves as the failure value, returned when the file is missing or unreadable, lacks
		// the line, or holds an unparsable number.
		if (fmeasure != 0) {
			System.err.println("Fmeasure: " + fmeasure + " "
					+ evaluationfilename);
		} else {
			System.err.println("Problem with the evaluation file: "
					+ evaluationfilename);
		}
		return fmeasure;
	}

}
