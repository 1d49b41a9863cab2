/*
 * Holds a polynomial's coefficients, lowest power first, and writes them out as text from the
 * highest power down, leaving out the number on a coefficient of 1 or -1 for any power above zero.
 */
package polynomial;

/**
 * A polynomial whose coefficient of x^k stands at index k.
 */
public class Polynomial {
    private double[] coefficients;

    public Polynomial(double[] coefficients) {
        this.coefficients = coefficients;
    }

    /**
     * Prints it as the input is typed, highest power first: {5, -2, 1} gives "x^2-2.0x+5.0".
     */
    public String toString() {
        String text = "";
        for (int k = coefficients.length - 1; k >= 0; k--) {
            double c = coefficients[k];
            // Zero terms are skipped, so an all-zero or empty array prints as an empty string.
            if (c == 0) continue;
            if (c > 0 && text.length() > 0) text += "+";
            if (k == 0 || (c != 1 && c != -1)) text += c;
            else if (c == -1) text += "-";
            if (k > 1) text += "x^" + k;
            else if (k == 1) text += "x";
        }
        return text;
    }
}
