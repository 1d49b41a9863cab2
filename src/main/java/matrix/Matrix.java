/*
 * Stores a rectangular matrix as a double[][] of rows with its row and column counts. The array
 * constructor checks that every row has the same length. copy and clone build an
 * element-by-element duplicate.
 */
package matrix;

import java.io.Serializable;

public class Matrix implements Cloneable, Serializable {
    private int rowCount;
    private int colCount;
    private double[][] data;

    public Matrix(int m, int n) {
        rowCount = m;
        colCount = n;
        data = new double[m][n];
    }

    public Matrix(double[][] array) {
        // An empty outer array makes array[0] throw here.
        rowCount = array.length;      // # rows
        colCount = array[0].length;    // # columns
        // Make sure all rows have the same length
        for (int i = 0; i < rowCount; i++)
            if (array[i].length != colCount)
                throw new IllegalArgumentException(
                        "All rows must have the same length.");
        // The array itself is kept, not copied, so changes to it show through getData.
        this.data = array;
    }

    public Matrix copy() {
        Matrix newMat = new Matrix(rowCount, colCount);
        // Fills the new matrix's own array through its getter.
        double[][] newData = newMat.getData();

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                newData[i][j] = data[i][j];
            }
        }
        return newMat;
    }

    public double[][] getData() {
        return data;
    }

    public Object clone() {
        return copy();
    }

    public int getColCount() {
        return colCount;
    }
}
