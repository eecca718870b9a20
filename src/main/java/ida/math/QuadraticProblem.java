/*
 * Stores the points, gives their y values as the target, and gives the model values and the
 * Jacobian for a parameter vector (a, b, c). A least squares optimizer from Commons Math can fit
 * the quadratic with these. All three methods read the same lists, so points added later change
 * every result.
 */
package ida.math;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.DifferentiableMultivariateVectorFunction;
import org.apache.commons.math3.analysis.MultivariateMatrixFunction;

/**
 * Least squares problem of fitting y = a*x^2 + b*x + c to the added points; the parameters are
 * ordered a, b, c.
 */
@SuppressWarnings("deprecation")
public class QuadraticProblem implements DifferentiableMultivariateVectorFunction, Serializable {

    private static final long serialVersionUID = 1L;
    private final List<Double> x = new ArrayList<>();
    private final List<Double> y = new ArrayList<>();

    public void addPoint(double x, double y) {
	this.x.add(x);
	this.y.add(y);
    }

    /**
     * The y values of the points, the target of the fit.
     */
    public double[] calculateTarget() {
	double[] target = new double[y.size()];
	for (int i = 0; i < target.length; i++) {
	    target[i] = y.get(i);
	}
	return target;
    }

    @Override
    public double[] value(double[] abc) {
	double[] values = new double[x.size()];
	for (int i = 0; i < values.length; i++) {
	    double xi = x.get(i);
	    // The model value at xi is a*xi² + b*xi + c.
	    values[i] = abc[0] * xi * xi + abc[1] * xi + abc[2];
	}
	return values;
    }

    @Override
    public MultivariateMatrixFunction jacobian() {
	// The returned function reads the point lists each time it is called, so it picks up points
	// added after jacobian() was called.
	return abc -> {
	    double[][] jacobian = new double[x.size()][];
	    for (int i = 0; i < jacobian.length; i++) {
		double xi = x.get(i);
		// These are the partial derivatives with respect to a, b and c; for example, x = 2 gives
		// {4, 2, 1}.
		jacobian[i] = new double[] { xi * xi, xi, 1 };
	    }
	    return jacobian;
	};
    }
}
