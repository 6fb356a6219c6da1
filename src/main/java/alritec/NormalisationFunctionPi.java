/*
 * A Colt DoubleFunction dividing each value by a fixed parameter; zero gives infinity or NaN.
 */
package alritec;

import cern.colt.function.DoubleFunction;

public class NormalisationFunctionPi implements DoubleFunction {

	public double normalisingparameter;
	
	public NormalisationFunctionPi(double normalisingparameter) {
		this.normalisingparameter = normalisingparameter;
	}

	public double apply(double value) {
		return (value/normalisingparameter);
	}

}
