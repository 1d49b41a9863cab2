/*
 * Android activity where the user types a polynomial in x and sees it factored. The polynomial is
 * parsed into coefficients indexed by power, and the roots are found as eigenvalues of a companion
 * matrix. showMainScreen builds the input view and wires the keypad to insertText. Its calculate
 * button stores the input and decimals in static fields and runs calculate, and any exception
 * becomes the error dialog. Stored preferences hold a rated flag and a start count, which decide
 * when the rate prompt appears on exit or back. inMainView tracks which layout is shown, so back
 * goes from results to input.
 */
package an.PolFac;

import polynomial.Polynomial;
import matrix.Matrix;
import Jama.EigenvalueDecomposition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class StartCalculator extends Activity {
	Button buttonCalc;
	EditText inputField;
	EditText decimalField;
	String lastInput 	= "";
	String pendingText 	= "";
	String tempText		= "";
	String errorText = "";
	/**
	 * Both flags start FALSE.
	 */
	Boolean ratePromptShown, inMainView = ratePromptShown = Boolean.FALSE;
	/**
	 * Static, so the last input and decimal count outlive this activity instance while the process
	 * lives and refill the fields whenever the main screen is rebuilt.
	 */
	static String savedInput= "";
	static String savedDecimals= "3";
	Button backButton, exitButton;
	int ratedValue = 0, startCount = 0;

	public void insertText(String buttonText)
	{	
		EditText myEditText = findViewById(R.id.binn);
		
		// With no cursor the selection start is negative, so text goes to the end.
		int position = myEditText.getSelectionStart();
		if (position < 0)
			position = myEditText.getText().toString().length();
		
		// Deletes the character before the cursor; at position 0 the text stays unchanged.
		if (buttonText=="del" || buttonText=="\u2190"){
			String before = myEditText.getText().toString();
			myEditText.setText(before.substring(0,Math.max(position-1,0))+before.substring(position, before.length()));
			myEditText.setSelection(Math.max(position-1,0));
		}
		else{
			String before = myEditText.getText().toString();
			myEditText.setText(before.substring(0,position)+buttonText+before.substring(position, before.length()));
			// Moves the cursor past the one inserted character; every keypad text except the
			// delete key is a single character.
			myEditText.setSelection(position+1);
		}
	}
	
	public void calculate()
	{
		// Decimals "3" give accuracy 1000, so results round to 0.001; a non-integer field throws
		// here and the click handler shows the error dialog.
		double accuracy = Math.pow(10,Integer.parseInt(savedDecimals));
		// Coefficient of x^k sits at index k, so exponents above 1000 throw and end in the error
		// dialog.
		double [] pol = new double[1001];
		for (int i=0; i<1001; i++) pol[i]=0;
		lastInput = inputField.getText().toString();
		String input = lastInput;
		if (input.equals("")) input = "0";
		// input with parentheses is not supported and is treated as 0
		if (input.contains("(") || input.contains(")")) input = "0";
		// Gives a bare -x an explicit coefficient, so the term still has a number before x.
		String sub = input.replace("-x", "-1x");

		// Inserts '*' before each x not preceded by '*', '+' or '-'. For example, "3x^2-1x+5"
		// becomes "3*x^2-1*x+5". An x at index 0 is left as is.
		for (int i=1; i<sub.length(); i++)
		{	if(sub.charAt(i)=='x')
				if (sub.charAt(i-1)!='*' && (sub.charAt(i-1)!='+' && sub.charAt(i-1)!='-'))
					sub = sub.substring(0, i)+"*"+sub.substring(i, sub.length());
		}
		// Turns every minus into "+-" so that splitting on plus keeps each term's sign. The
		// leading "+" is then dropped to avoid an empty first term.
		sub=sub.replace("-", "+-");
		if (sub.startsWith("+-")) sub=sub.substring(1,sub.length());
		// Swaps '+', '^' and '*' for plain letters because String.split takes a regex, where those
		// are metacharacters. For example, "3*x^2+-1*x+5" splits into "3vxq2", "-1vx" and "5".
		sub = sub.replace("+", "p");
		sub = sub.replace("^", "q");
		sub = sub.replace("*", "v");
		String [] split = sub.split("p");
		for (int i=0; i<split.length; i++)
		{
			if (split[i].contains("q"))
			{
				// Text after 'q' is the exponent; the coefficient is the part before 'v', or ±1
				// when there is none.
				String [] aroundPower = split[i].split("q");
				if (aroundPower.length > 0 && aroundPower[0].contains("v"))
				{
					String [] factors = aroundPower[0].split("v");
					pol[Integer.parseInt(aroundPower[1])] = parseNumber(factors[0]);
				}
				else if (aroundPower[0].contains("-"))
					pol[Integer.parseInt(aroundPower[1])] = -1;
				else
					pol[Integer.parseInt(aroundPower[1])] = 1;
			}
			else if (split[i].contains("x"))
			{
				String [] aroundX = split[i].split("x");
				if (aroundX.length > 0 && aroundX[0].contains("v"))
				{
					String [] factors = aroundX[0].split("v");
					pol[1] += parseNumber(factors[0]);
				}
				else if (split[i].contains("-"))
					pol[1] += -1;
				else pol[1] += 1;
			}
			else
				pol[0] += parseNumber(split[i]);
		}
		
		// An all-zero polynomial, such as empty input, runs highest below 0. The exception it
		// raises reaches the click handler's error dialog.
		int highest = 1000;
		while(pol[highest]==0) highest--;
		int lowest = 0;
		while(pol[lowest]==0) lowest++;
		// Dividing by x^lowest leaves a polynomial of this degree plus lowest roots at zero.
		int degree = highest - lowest;
		double [] imag, real;
		if (degree > 0)
		{
		double matrixarray [][] = new double[degree][degree];
		for (int i=0; i<matrixarray[0].length; i++)
			for (int j=0; j<matrixarray[0].length; j++)
				matrixarray[i][j] = 0;
		//fill matrixarray with companion matrix
		for (int j=0; j<matrixarray[0].length; j++)
			matrixarray[0][j] = -pol[j+lowest+1]/pol[lowest];
		for (int i=0; i<matrixarray[0].length-1; i++)
			matrixarray[i+1][i] = 1;
		Matrix companion= new Matrix(matrixarray);
		// The real and imaginary eigenvalue arrays are parallel: index i is one eigenvalue.
		EigenvalueDecomposition eigenvalues = new EigenvalueDecomposition(new Jama.Matrix(companion.getData()));
		real = eigenvalues.getRealEigenvalues();		
		imag = eigenvalues.getImagEigenvalues();
		
		// Extra lowest slots at the end hold the zero roots factored out earlier.
		double[] realCopy = new double[real.length+lowest];
		double[] imagCopy = new double[imag.length+lowest];
		for (int i=0; i<real.length; i++)
		{
			Complex eigenvalue = new Complex(real[i], imag[i]);
			// Inverts each eigenvalue of the reversed polynomial back into a root.
			Complex root = new Complex(1).divide(eigenvalue, accuracy);
			realCopy[i] = Math.round(root.getReal()*accuracy)/accuracy;
			imagCopy[i] = Math.round(root.getImag()*accuracy)/accuracy;
		}
		for (int i=0; i<lowest; i++)
		{
			realCopy[real.length+i] = 0.0;
			imagCopy[imag.length+i] = 0.0;
		}
		real = realCopy;
		imag = imagCopy;
		}
		else
		{
			real = new double[lowest];
			imag = new double[lowest];
			for (int i=0; i<lowest; i++)
			{
				real[i] = 0.0;
				imag[i] = 0.0;
			}
		}
		// Switches to the result layout; its back button rebuilds the input screen.
		setContentView(R.layout.ergebnis);
		backButton = findViewById(R.id.backbutton);
		backButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showMainScreen();
				}
			});
		String result = "";
		// The leading coefficient is printed only when it is not 1.
		if (pol[highest]!=1 && pol[highest]!=0) result += pol[highest];
		int charCount = 1;
		for (int i=0; i<real.length; i++)
		{
			if (real[i] > 0 && imag[i]==0)
			{
				if (result.length() > 0) result += "*";
				result += "(x-" + real[i] + ")";
			}
			else if (real[i] < 0 && imag[i]==0)
			{
				if (result.length() > 0) result += "*";
				result += "(x+" + -real[i] + ")";
			}
			else if (real[i]==0 && imag[i]==0)
			{
				if (result.length() > 0) result += "*";
				result += "x";
			}
			else if (imag[i]<0)
			{
				if (result.length() > 0) result += "*";
				double [] conjugates = new double[1001];
				conjugates[2] = 1;
				conjugates[1] = -2*real[i];
				conjugates[0] = Math.round((real[i]*real[i]+imag[i]*imag[i])*accuracy)/accuracy;
				result += "(" + (new Polynomial(conjugates)).toString() + ")";
			}
			// Adds a line break once the text passes 20, 40, 60 and so on characters; charCount is
			// the number of breaks plus one.
			if (result.length() > charCount*20)
				{
				result += "\n";
				charCount++;
				}
		}
		TextView tv = findViewById(R.id.resulttop);
		tv.setText(getResources().getString(R.string.result_name)+":");
		tv = findViewById(R.id.result);
		tv.setText(result);
	}
	
	public void markRated(){
		SharedPreferences settings = getPreferences(MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();
		// Read back into ratedValue by loadPreferences on the next onCreate.
		editor.putInt("rated",1);
		editor.apply();
	}
	
	public void incrementStarts(){
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Reads the stored count rather than the field, adds one, and updates both.
		startCount = settings.getInt("starts", 0)+1;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("starts",startCount);
		editor.apply();
	}
	
	public void showError(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage("Polynomial is not correct");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,  int which) {
				}
			});
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	public void showRatePrompt() {
		// Set before the dialog shows, so later exits and back presses skip the prompt.
		ratePromptShown = Boolean.TRUE;			
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Rate this App!");
		alert.setMessage("Please Rate this App.");
		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				markRated();
				//launch rating screen
				try {
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse("market://details?id=an.PolFac"));
				    startActivity(mIntent);
				} catch (Exception e) {
				}
			}
		});

		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				incrementStarts();
				finish();
			}
		});
		
		alert.setIcon(R.drawable.icon);
		alert.show();
	}
	
	public void showMainScreen() {
		// Re-inflating the layout replaces every view, so all of them and their listeners are
		// looked up and bound again.
		setContentView(R.layout.main);	
		buttonCalc = findViewById(R.id.buttoncalc);
		exitButton = findViewById(R.id.exitbutton);
		inMainView = Boolean.TRUE;
		inputField = findViewById(R.id.binn);
		inputField.setText(savedInput);
		decimalField = findViewById(R.id.decnumber);
		decimalField.setText(savedDecimals);
		exitButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Shows the rate prompt only once and only while not rated; otherwise it closes.
				if (errorText == ""){
						if (!ratePromptShown && ratedValue == 0)
							showRatePrompt();
						else finish();
					}
				else finish();
				}
			});
		buttonCalc.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					// The input is saved before calculate, so it survives into the next
					// showMainScreen. inMainView is cleared only when calculate returns normally.
					savedDecimals = decimalField.getText().toString();
					savedInput = inputField.getText().toString();
					calculate();
					inMainView = Boolean.FALSE;
				} catch (Exception e){showError();}
				}
			});
			findViewById(R.id.beins3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("1");						
			}
		});
			findViewById(R.id.bzwei3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("2");						
			}
		});
			findViewById(R.id.bdrei3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("3");						
			}
		});			
			findViewById(R.id.bvier3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("4");						
			}
		});
			findViewById(R.id.bfuenf3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("5");						
			}
		});
			findViewById(R.id.bsechs3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("6");						
			}
		});
			findViewById(R.id.bsieben3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("7");						
			}
		});
			findViewById(R.id.bacht3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("8");						
			}
		});
			findViewById(R.id.bneun3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("9");						
			}
		});			
			findViewById(R.id.bnull3).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("0");						
			}
		});
			findViewById(R.id.bmal).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("*");						
			}
		});
			findViewById(R.id.bdiv).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("/");						
			}
		});
			findViewById(R.id.bx).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("x");						
			}
		});
			findViewById(R.id.bpot).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("^");						
			}
		});
			findViewById(R.id.bplus).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("+");						
			}
		});
			findViewById(R.id.bmin).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("-");						
			}
		});			
			findViewById(R.id.bpunkt).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText(".");						
			}
		});
			findViewById(R.id.bdel).setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					insertText("del");						
			}
		});
	}
	
    public Double parseNumber (String toParse){
    	Double result = new Double(0);
    	if (toParse.contains("/"))
    	{
    		// The character class makes '/' split as a literal slash; text that is not a number
    		// throws NumberFormatException.
    		String[] fraction = toParse.split("[/]");
    		// Parts after a second '/' are ignored, e.g. "1/2/3" gives 0.5.
    		result = Double.parseDouble(fraction[0])/Double.parseDouble(fraction[1]);
    	}
    	else
    		result = Double.parseDouble(toParse);
    	return result;
    }
    
    public void loadPreferences(){
        SharedPreferences settings = getPreferences(MODE_PRIVATE); 
        ratedValue = settings.getInt("rated", 0);
        startCount = settings.getInt("starts",0);
        Log.i("Prefs Rated start: ",""+ratedValue);
        Log.i("Prefs Starts", ""+startCount);
    }
    
    @Override
    public void onBackPressed()
    {
    	// On the input screen while not rated, prompts when startCount is a multiple of 20,
    	// including 0. For example, 20 prompts and 21 exits; once prompted, the next back counts a
    	// start and exits.
    	if (ratedValue == 0 && inMainView && startCount%20 == 0){
        	if (!ratePromptShown)
        		showRatePrompt();
        	else {incrementStarts(); finish();}
        }
        else if (!inMainView) showMainScreen();
        else {incrementStarts(); finish();}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// A failure here is ignored, so ratedValue and startCount keep 0.
    	try{
		loadPreferences();
		} catch (Exception e){}
        showMainScreen();
    }
    
    /** Called when the activity is becoming visible to the user. */
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();

    }
}
