package matrix;

import Jama.EigenvalueDecomposition;

/**
 * The eigenvalues of a square Matrix, worked out by JAMA's EigenvalueDecomposition; real and
 * imaginary parts stand at the same index, with both members of a complex pair.
 */
public class LinearSolver {
    private EigenvalueDecomposition decomposition;

    public LinearSolver(Matrix matrix) {
        decomposition = new Jama.Matrix(matrix.getData()).eig();
    }

    public double[] getRealParts() {
        return decomposition.getRealEigenvalues();
    }

    public double[] getImagParts() {
        return decomposition.getImagEigenvalues();
    }
}
