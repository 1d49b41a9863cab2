/*
 * Drives StartCalculator through a Robolectric activity and reports what it ends up showing. The
 * start test passes each tap to tap and drains the main looper after every one, so dialogs and
 * screen changes are settled before the next tap. It then walks the content view tree, the showing
 * dialog, the queued started intents and the finishing flag. Last, it paints the window and any
 * dialog into one image. The static back and dialog helpers are shared with StartCalculatorTest.
 */
package an.PolFac;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part, as Android's launcher would do it: starts StartCalculator, carries out the taps
 * in -Dtaps in order, then prints what the screen shows and writes it to target/screen.png.
 * A tap is a view's id name (clicks it), "back" (the back key), id=text (types text into that
 * field) or the word on a button of the showing dialog. Surefire does not run it by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The order decides which button tap clicks when two buttons share a label: positive first,
     * then negative, then neutral.
     */
    static final int[] DIALOG_BUTTONS = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
    StartCalculator app;

    @Test
    public void start() throws Exception {
        app = Robolectric.buildActivity(StartCalculator.class).setup().get();
        // An unset or blank property splits to a single empty string, which is skipped, so only
        // the first screen is reported; the looper is still idled once.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) tap(tap);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("---- screen ----");
        print(app.findViewById(android.R.id.content));
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            for (int button : DIALOG_BUTTONS)
                if (dialog.getButton(button) != null && dialog.getButton(button).getVisibility() == View.VISIBLE)
                    System.out.println("  [" + dialog.getButton(button).getText() + "]");
        }
        // getNextStartedActivity removes each intent as it returns it, so the loop ends once the
        // queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("started: " + intent.getAction() + " " + intent.getData());
        System.out.println("app closed: " + app.isFinishing());
        writeScreen(dialog);
    }

    void tap(String tap) {
        AlertDialog dialog = dialog();
        // The back key goes to the dialog when one shows, so the dialog handles it rather than the
        // activity.
        if (tap.equals("back")) {
            back(dialog != null ? dialog : app);
            return;
        }
        // Button labels are checked before view ids, so a label equal to an id name clicks the
        // button.
        if (dialog != null)
            for (int button : DIALOG_BUTTONS)
                if (dialog.getButton(button) != null && tap.equals(dialog.getButton(button).getText().toString())) {
                    dialog.getButton(button).performClick();
                    return;
                }
        // With limit 2 any further '=' stays in the text, e.g. "binn=a=b" types "a=b" into binn.
        String[] idAndText = tap.split("=", 2);
        View view = app.findViewById(app.getResources().getIdentifier(idAndText[0], "id", app.getPackageName()));
        // A name with no matching view on the current screen fails here with its name, rather than
        // later on a null.
        if (view == null) throw new IllegalArgumentException("no view " + idAndText[0] + " on this screen");
        // The cast means id=text only works on text views; the given text replaces what the field
        // holds.
        if (idAndText.length == 2) ((TextView) view).setText(idAndText[1]);
        else view.performClick();
    }

    /** Presses and lets go of the device's back key on a window; the tests use it too. */
    static void back(Window.Callback target) {
        // A full press, down then up, is sent because back is commonly acted on when the key is
        // released.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The dialog that shows now, or null; the tests ask it too. */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is kept even after it is dismissed, so isShowing filters out closed
        // ones.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void print(View view) {
        // Only text views with an id are printed, under their resource entry name; groups are
        // walked depth first in child order.
        if (view instanceof TextView && view.getId() != View.NO_ID)
            System.out.println(app.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    void writeScreen(AlertDialog dialog) throws Exception {
        View screen = app.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must have been laid out
        // with a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen, e.g. a box 280 wide on a screen 320 wide is
            // shifted right by (320-280)/2 = 20.
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // The path is relative to the working directory and target must already exist;
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }
}
