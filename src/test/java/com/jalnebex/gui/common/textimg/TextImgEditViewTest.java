package com.jalnebex.gui.common.textimg;

import static com.jalnebex.gui.AppTestSupport.context;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalnebex.gui.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextImgEditViewTest {

    /** Types the text one character at a time at the cursor. */
    private static void type(TextImgEditView edit, String text) {
        for (char c : text.toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    @Test
    public void knownNamesInBracketsTurnIntoTheirImagesAsYouType() {
        TextImgEditView edit = new TextImgEditView(context());
        ColorDrawable smile = new ColorDrawable(0xFFF16D0A);
        edit.getModel().putIcon("[微笑]", smile);

        type(edit, "好[微笑]");
        Spanned text = edit.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertSame(smile, spans[0].getDrawable());
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(5, edit.getSelectionStart());

        type(edit, "[大哭][微笑]");
        text = edit.getText();
        spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(9, text.getSpanStart(spans[1]));

        edit.setTransacted(false);
        assertEquals(0, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        type(edit, "好");
        edit.setTransacted(true);
        assertEquals(edit.length(), edit.getSelectionStart());
        assertEquals(2, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
    }

    @Test
    public void iconsGivenToTheConstructorGetTheirSize() {
        TextImgModel model = new TextImgModel(Map.of("[微笑]", context().getDrawable(R.drawable.icon_home)));
        assertEquals(32, model.getIcon("[微笑]").getBounds().width());
    }
}
