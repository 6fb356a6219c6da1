/*
 * Wraps one beam-search node with the id of the nonterminal currently being worked on, and
 * forwards most calls to that node. After a grammar has been evaluated,
 * processEvaluationFileAndComplete reads the node's .eval file from the grammar directory, stores
 * the bracketing F-measure on the node and marks it complete, so that file must exist before the
 * call.
 */
package alritec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class GraphNodeBeamSearch implements Serializable
{
	private static final long serialVersionUID = -7322933638898184064L;
	NodeBeamSearch node= null;
	int currentNtId;
	
	public GraphNodeBeamSearch(NodeBeamSearch node, int currentNtId)
	{
		this.node=node;
		this.currentNtId=currentNtId;
	}
	
	public void createUniqueId()
	{
		// Unique id files are created only while the node is incomplete; a completed node is left
		// untouched.
		if(node.isComplete==false)
			node.createUniqueIdFiles();
	}
	
	public void setCurrentNtId(int ntId)
	{
		this.currentNtId=ntId;
	}
	
	public void setFMeasureOnDevData(double fmeasure)
	{
		node.setFMeasureOnDevData(fmeasure);
	}
	
	public void setComplete()
	{
		this.node.setComplete();
	}
	
	public void setInComplete()
	{
		this.node.setInComplete();
	}
	
	public int getCurrentNtId()
	{
		return this.currentNtId;
	}
	
	public int getLSForCurrentNtId()
	{
		return node.getLSForNTId(this.currentNtId);
	}
	
	public int getLSForNTId(double ntId)
	{
		return node.getLSForNTId(ntId);
	}
	
	public String getTrainfilewithclusters()
	{
		return node.getTrainfilewithclusters();
	}
	
	public HashMap<Integer,Integer> getHashMapNtIdtoLS()
	{
		return node.getHashMapNtIdtoLS();
	}
	
	public String getGrammarfile()
	{
		return node.getGrammarfile();
	}
	
	public double getFMeasureOnDevData()
	{
		return node.getFMeasureOnDevData();
	}
	
	public boolean isNodeComplete()
	{
		return node.isComplete;
	}
	
	public void processEvaluationFileAndComplete()
	{
		String evaluationfilename=GlobalParameters.grammarDirectory+"/"+getGrammarfile()+".eval";
		double fmeasure=0.0;
		try (BufferedReader br= new BufferedReader(new FileReader(evaluationfilename)))
		{
			String line;
			while((line=br.readLine())!=null)
			{
				String trimmed= line.trim();
				if (trimmed.startsWith("Bracketing FMeasure")==true)
				{
					// The value is the last whitespace-separated token, e.g. "Bracketing FMeasure
					// = 87.5" gives 87.5; only the first matching line is read.
					String[] linedata= trimmed.split("\\s+");
					fmeasure= Double.parseDouble(linedata[linedata.length-1]);
					break;
				}
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// An F-measure of exactly 0.0, whether from a missing line, an unreadable file or a parse
		// error, leaves the node incomplete.
		if (fmeasure!=0.0)
		{
			System.err.println("Fmeasure: "+fmeasure+" "+evaluationfilename);
			setFMeasureOnDevData(fmeasure);
			setComplete();
		}
		else
		{
			System.err.println("Problem with the evaluation file: "+evaluationfilename);
		}
	}
}
