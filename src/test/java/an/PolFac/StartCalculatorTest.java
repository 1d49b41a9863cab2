/*
 * Checks StartCalculator's screens under Robolectric: keypad editing of the input field, factoring
 * results, error dialogs, moving back between the result and main screens, and the rate prompt on
 * leaving. Each test starts from a freshly built activity after resetting the static saved input.
 * The helpers click views or dialog buttons and then drain the main looper, so dialogs and screen
 * changes are in place before any assertion. The starts and rated preferences survive when a test
 * rebuilds the activity.
 */
package an.PolFac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static an.PolFac.StartApp.dialog;
import static android.content.Context.MODE_PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartCalculatorTest {
    StartCalculator app;

    @Before
    public void start() {
        // savedInput and savedDecimals are static and outlive the activity, so without this reset
        // one test's input would show up in the next.
        StartCalculator.savedInput = "";
        StartCalculator.savedDecimals = "3";
        app = Robolectric.buildActivity(StartCalculator.class).setup().get();
    }

    /**
     * Clicks run in the given order, and the looper is idled once after all of them.
     */
    void tap(int... ids) {
        for (int id : ids) app.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void back() {
        StartApp.back(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** The factors on the result screen, sorted, since the solver gives the roots in any order. */
    String factor(String polynomial, String decimals) {
        ((EditText) app.findViewById(R.id.binn)).setText(polynomial);
        ((EditText) app.findViewById(R.id.decnumber)).setText(decimals);
        tap(R.id.buttoncalc);
        // Line breaks are removed before splitting on '*', so a result wrapped over lines still
        // splits into whole factors; sorting puts '(' before '-', digits and 'x', so "0.5" or "x"
        // end up last.
        String[] factors = text(R.id.result).replace("\n", "").split("\\*");
        Arrays.sort(factors);
        // Going back to the main screen lets factor be called again in the same test.
        tap(R.id.backbutton);
        return String.join("*", factors);
    }

    void press(int button) {
        // Expects a dialog to be showing; with none, dialog() returns null and this throws.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheWholeMainScreen() {
        assertEquals("", text(R.id.binn));
        assertEquals("3", text(R.id.decnumber));
        Rect screen = new Rect(0, 0, 320, 470);
        for (int id : new int[] {R.id.binn, R.id.decnumber, R.id.beins3, R.id.bnull3, R.id.bpunkt, R.id.bdel,
                R.id.bx, R.id.bdiv, R.id.buttoncalc, R.id.exitbutton}) {
            Rect shown = new Rect();
            assertTrue(app.findViewById(id).getGlobalVisibleRect(shown));
            // Equal heights mean the view is not cut off vertically; contains then checks it lies
            // inside the rectangle.
            assertEquals(app.findViewById(id).getHeight(), shown.height());
            assertTrue(screen.contains(shown));
        }
    }

    @Test
    public void keypadInsertsAtTheCursorAndDeletesBeforeIt() {
        // Each key inserts at the cursor, which moves to the end after each insert.
        tap(R.id.bx, R.id.bzwei3, R.id.bplus, R.id.beins3, R.id.bmin, R.id.bpunkt, R.id.bmal, R.id.bdiv);
        assertEquals("x2+1-.*/", text(R.id.binn));
        ((EditText) app.findViewById(R.id.binn)).setSelection(1);
        // With the cursor after "x", the power key inserts "^" there instead of at the end.
        tap(R.id.bpot);
        assertEquals("x^2+1-.*/", text(R.id.binn));
        // The two deletes remove "^" and then "x" before the cursor, which leaves the cursor at 0.
        tap(R.id.bdel, R.id.bdel);
        assertEquals("2+1-.*/", text(R.id.binn));
        // With the cursor at 0, delete changes nothing.
        tap(R.id.bdel);
        assertEquals("2+1-.*/", text(R.id.binn));
    }

    @Test
    public void factorsTypedPolynomial() {
        tap(R.id.bx, R.id.bpot, R.id.bzwei3, R.id.bmin, R.id.bdrei3, R.id.bx, R.id.bplus, R.id.bzwei3, R.id.buttoncalc);
        assertEquals("Result:", text(R.id.resulttop));
        // Either root order is accepted here, since this result is read without sorting.
        assertTrue(Arrays.asList("(x-1.0)*(x-2.0)", "(x-2.0)*(x-1.0)").contains(text(R.id.result)));
    }

    @Test
    public void factorsFollowTheRoots() {
        // Root 0 gives the bare factor x, and x^2+1, with no real roots, stays as one quadratic.
        assertEquals("(x^2+1.0)*x", factor("x^3+x", "3"));
        assertEquals("(x^2-x+1.25)", factor("x^2-x+1.25", "3"));
        // The leading 2 is split off as the last factor, leaving x^2+x+2.5, whose discriminant
        // 1-10 is negative.
        assertEquals("(x^2+x+2.5)*2.0", factor("2x^2+2x+5", "3"));
        assertEquals("(x+2.0)*(x-4.0)*0.5", factor("1/2x^2-x-4", "3"));
        // The roots are ±1/√3 ≈ ±0.57735, rounded to 0.58 with 2 decimals and 0.577 with 3.
        assertEquals("(x+0.58)*(x-0.58)*3.0", factor("3x^2-1", "2"));
        assertEquals("(x+0.577)*(x-0.577)*3.0", factor("3x^2-1", "3"));
        assertEquals("(x+1.0)*-1.0", factor("-x-1", "3"));
    }

    @Test
    public void badInputShowsTheErrorAndKeepsTheMainScreen() {
        // An empty polynomial, a dangling power sign, and a decimal count that is not a whole
        // number.
        for (String[] bad : new String[][] {{"", "3"}, {"3x^", "3"}, {"x^2-1", "1.5"}}) {
            ((EditText) app.findViewById(R.id.binn)).setText(bad[0]);
            ((EditText) app.findViewById(R.id.decnumber)).setText(bad[1]);
            tap(R.id.buttoncalc);
            AlertDialog dialog = dialog();
            assertEquals("Polynomial is not correct", shadowOf(dialog).getMessage());
            assertEquals("Error", shadowOf(dialog).getTitle());
            // The typed input stays in place after the error.
            assertEquals(bad[0], text(R.id.binn));
            press(DialogInterface.BUTTON_POSITIVE);
            // OK dismisses the dialog, so none is left showing for the next case.
            assertEquals(null, dialog());
        }
        // With no starts counted and no rating stored, back on the main screen brings up the rate
        // prompt.
        back();
        assertEquals("Rate this App!", shadowOf(dialog()).getTitle());
    }

    @Test
    public void backReturnsToTheSameInput() {
        ((EditText) app.findViewById(R.id.binn)).setText("x^2-1");
        ((EditText) app.findViewById(R.id.decnumber)).setText("2");
        tap(R.id.buttoncalc, R.id.backbutton);
        assertEquals("x^2-1", text(R.id.binn));
        assertEquals("2", text(R.id.decnumber));
        tap(R.id.buttoncalc);
        // The back key on the result screen also returns to the main screen with the input kept,
        // and the app does not close.
        back();
        assertEquals("x^2-1", text(R.id.binn));
        assertEquals("2", text(R.id.decnumber));
        assertFalse(app.isFinishing());
        // A rebuilt activity still shows the input because it is held in static fields.
        app = Robolectric.buildActivity(StartCalculator.class).setup().get();
        assertEquals("x^2-1", text(R.id.binn));
    }

    @Test
    public void ratePromptYesStoresRatedAndOpensTheMarket() {
        tap(R.id.exitbutton);
        assertEquals("Rate this App!", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, app.getPreferences(MODE_PRIVATE).getInt("rated", 0));
        // Yes opens the app's market page and leaves the app open.
        assertEquals("market://details?id=an.PolFac", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(app.isFinishing());
        // With rated stored, exit now closes straight away without a prompt.
        tap(R.id.exitbutton);
        assertTrue(app.isFinishing());
    }

    @Test
    public void ratePromptNoCountsTheStartAndCloses() {
        back();
        press(DialogInterface.BUTTON_NEGATIVE);
        // No counts the start, taking starts from 0 to 1, and closes.
        assertEquals(1, app.getPreferences(MODE_PRIVATE).getInt("starts", 0));
        assertTrue(app.isFinishing());
    }

    @Test
    public void backPromptsOnlyWhenUnratedOnEveryTwentiethStart() {
        // At 1 start no prompt shows; back closes and raises the count to 2.
        app.getPreferences(MODE_PRIVATE).edit().putInt("starts", 1).commit();
        app = Robolectric.buildActivity(StartCalculator.class).setup().get();
        back();
        assertEquals(null, dialog());
        assertTrue(app.isFinishing());
        assertEquals(2, app.getPreferences(MODE_PRIVATE).getInt("starts", 0));

        // At 20 starts but already rated, back closes without a prompt.
        app.getPreferences(MODE_PRIVATE).edit().putInt("starts", 20).putInt("rated", 1).commit();
        app = Robolectric.buildActivity(StartCalculator.class).setup().get();
        back();
        assertEquals(null, dialog());
        assertTrue(app.isFinishing());

        // At 40 starts and unrated, the prompt shows again.
        app.getPreferences(MODE_PRIVATE).edit().putInt("starts", 40).putInt("rated", 0).commit();
        app = Robolectric.buildActivity(StartCalculator.class).setup().get();
        back();
        assertEquals("Rate this App!", shadowOf(dialog()).getTitle());
    }
}
