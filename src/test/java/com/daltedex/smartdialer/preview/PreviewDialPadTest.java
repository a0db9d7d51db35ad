/*
 * Tests PreviewDialPad by drawing it onto RecordingCanvas, which records each drawn text with its
 * size and position, and each colour fill, instead of painting them. pad() inflates the preview
 * layout through SkinManager and lays the pad out at 300×400, so the twelve keys form a 3×4 grid
 * of 100×100 cells. The tests check key texts and bounds, extension texts, text sizes in
 * single-hand and normal mode, mode changes with gestures on or off, and per-key enabled and
 * long-click flags.
 */
package com.daltedex.smartdialer.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.widget.KeyBoard;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreviewDialPadTest extends AppTest {

    /** A canvas that keeps what is drawn: text -> size, and the colours filled. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Keyed by the text, so a text drawn twice keeps only its last size and position.
         */
        final Map<String, Float> texts = new LinkedHashMap<>();
        final Map<String, float[]> positions = new LinkedHashMap<>();
        final List<Integer> fills = new ArrayList<>();

        /**
         * Same size as the pad's layout, so the canvas has room for everything drawn.
         */
        RecordingCanvas() {
            super(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.put(text, paint.getTextSize());
            positions.put(text, new float[]{x, y});
        }

        @Override
        public void drawColor(int color) {
            fills.add(color);
        }
    }

    private static PreviewDialPad pad() {
        View preview = SkinManager.getInst().inflate(RuntimeEnvironment.getApplication(), R.layout.comp_dialpad_preview);
        PreviewDialPad pad = preview.findViewById(R.id.phonepad);
        // Laid out without a measure pass: 300/3 and 400/4 give 100×100 per key.
        pad.layout(0, 0, 300, 400);
        return pad;
    }

    private static RecordingCanvas draw(PreviewDialPad pad) {
        RecordingCanvas canvas = new RecordingCanvas();
        pad.draw(canvas);
        return canvas;
    }

    @Test
    public void drawsTheTwelveKeysWithTheirTextsInTheirBounds() {
        PreviewDialPad pad = pad();
        RecordingCanvas canvas = draw(pad);
        String[] main = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "*", "#"};
        String[] alt = {".", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+", ",", ";"};
        for (int i = 0; i < main.length; i++) {
            assertTrue(main[i], canvas.texts.containsKey(main[i]));
            assertTrue(alt[i], canvas.texts.containsKey(alt[i]));
            // The x and y that drawText received for each main text must fall inside that key's
            // bounds.
            Rect key = pad.getKeyBounds(i);
            float[] at = canvas.positions.get(main[i]);
            assertTrue(main[i] + " in " + key, key.contains((int) at[0], (int) at[1]));
        }
        // The bottom row runs star, 0, pound from left to right at y 300–400, and index 2 ("3") is
        // the top-right cell.
        assertEquals(new Rect(0, 300, 100, 400), pad.getKeyBounds(PreviewDialPad.STAR_BUTTON_INDEX));
        assertEquals(new Rect(100, 300, 200, 400), pad.getKeyBounds(9));
        assertEquals(new Rect(200, 300, 300, 400), pad.getKeyBounds(PreviewDialPad.POUND_BUTTON_INDEX));
        assertEquals(new Rect(200, 0, 300, 100), pad.getKeyBounds(2));
        assertEquals(2, pad.getMode());
        // Mode 2 draws no background fill; mode 4, set below, draws exactly one.
        assertTrue(canvas.fills.isEmpty());

        // Eight extension texts are drawn while set and disappear once null is passed.
        pad.setExtText(new String[]{"a", "b", "c", "d", "e", "f", "g", "h"});
        canvas = draw(pad);
        assertTrue(canvas.texts.containsKey("a") && canvas.texts.containsKey("h"));
        pad.setExtText(null);
        assertFalse(draw(pad).texts.containsKey("a"));
    }

    @Test
    public void theModeAndTextSizeAndEnabledStateFollowTheCalls() throws Exception {
        PreviewDialPad pad = pad();
        // The expected sizes are the dimens themselves, multiplied by the single-hand proportion
        // when that pref is on; a pref change shows only after setKeyTextSize is called.
        float alt = DimentionUtil.getTextSize(R.dimen.phonepad_alt_textsize);
        PrefUtil.setKey("singlehand_on", true);
        pad.setKeyTextSize();
        RecordingCanvas single = draw(pad);
        // The 0.01 tolerance absorbs float rounding from the multiplication.
        assertEquals(alt * KeyBoard.getSingleHandProportion(), single.texts.get("ABC"), 0.01f);
        assertEquals(DimentionUtil.getTextSize(R.dimen.phonepad_main_textsize_middle) * KeyBoard.getSingleHandProportion(),
                single.texts.get("5"), 0.01f);
        PrefUtil.setKey("singlehand_on", false);
        pad.setKeyTextSize();
        RecordingCanvas normal = draw(pad);
        assertEquals(alt, normal.texts.get("ABC"), 0.01f);
        assertEquals(DimentionUtil.getTextSize(R.dimen.phonepad_main_textsize_middle), normal.texts.get("5"), 0.01f);

        pad.setMode(4);
        assertEquals(4, pad.getMode());
        assertEquals(1, draw(pad).fills.size());
        // With gestures off, resetMode leaves mode 4 and setMode(1) changes nothing; once gestures
        // are on, resetMode returns to mode 2.
        pad.setGestureEnabled(false);
        pad.resetMode();
        pad.setMode(1);
        assertEquals(4, pad.getMode());
        pad.setGestureEnabled(true);
        pad.resetMode();
        assertEquals(2, pad.getMode());

        pad.setEnabled(5, false);
        pad.setKeyLongClickable(5, false);
        pad.setKeyLongClickable(12, true);
        // mButtons is private, so reflection is used to read each key's flags.
        Field buttons = PreviewDialPad.class.getDeclaredField("mButtons");
        buttons.setAccessible(true);
        PreviewDialPad.KeyButton[] keys = (PreviewDialPad.KeyButton[]) buttons.get(pad);
        assertFalse(keys[5].isKeyEnabled());
        assertTrue(keys[4].isKeyEnabled());
        assertFalse(keys[5].isKeyLongClickable());
        assertFalse(keys[12].isKeyLongClickable());
        // Disabling key 5 does not stop its text from being drawn.
        assertTrue(draw(pad).texts.containsKey("6"));
    }
}
