package alritec;

import java.util.Comparator;

/**
 * 
 * Comparator defining the comparison relation used for beam search.
 * 
 */

public class ComparatorBeamSearch implements Comparator<GraphNodeBeamSearch> {

	@Override
	public int compare(GraphNodeBeamSearch o1, GraphNodeBeamSearch o2) {

		// f-measure, highest first
		if (o2.node.fMeasureOnDevData != o1.node.fMeasureOnDevData) {
			return Double.compare(o2.node.fMeasureOnDevData, o1.node.fMeasureOnDevData);
		}

		// currentNtId order
		if (o2.currentNtId != o1.currentNtId) {
			// Higher currentNtId sorts first among nodes with equal f-measure.
			return o2.currentNtId - o1.currentNtId;
		}

		// ascending LS for the previous nonterminal id
		int oldNtid = o2.currentNtId - 1;
		return Double.compare(o1.node.getLSForNTId(oldNtid), o2.node.getLSForNTId(oldNtid));
	}

}
