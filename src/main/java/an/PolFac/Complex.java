/*
 * Holds a complex number as a real and an imaginary double. Division rounds its result to a
 * decimal grid, and the string form looks like 1.0+2.0i.
 */
package an.PolFac;

public class Complex {
        double real;
        double imag;

        Complex(){real=0; imag=0;
        }
        Complex(double real)
        {
            this.real=real; imag=0;
        }
        Complex(double real, double imag)
        {
            this.real=real; this.imag=imag;
        }

        /**
         * Multiplies by the conjugate of c and divides by |c|^2, then rounds both parts to steps
         * of 1/accuracy. For example, 1/(0+2i) gives real (1*0+0*2)/4 = 0 and imag (0*0-1*2)/4 =
         * -0.5.
         */
        public Complex divide(Complex c, double accuracy) {
            Complex result = new Complex();
            result.setReal((real*c.getReal()+imag*c.getImag())/
                    (Math.pow(c.getImag(),2)+Math.pow(c.getReal(), 2))
            );

            result.setImag((imag*c.getReal()-real*c.getImag())/
                    (Math.pow(c.getImag(),2)+Math.pow(c.getReal(), 2))
            );

            result.setReal(Math.round(result.getReal()*accuracy)/accuracy);
            result.setImag(Math.round(result.getImag()*accuracy)/accuracy);
            return result;
        }
        public double getImag() {
            return imag;
        }
        public double getReal() {
            return real;
        }
        public void setImag(double newImag)
        {
            imag = newImag;
        }
        public void setReal(double newReal)
        {
            real = newReal;
        }
        /**
         * A negative imag carries its own minus sign, so (1,-2) prints 1.0-2.0i and (1,2) prints
         * 1.0+2.0i.
         */
        public String toString() {
            return ((imag < 0) ? real+""+(imag) : real+""+"+"+imag) + "i";
        }
    }
