/*
 * Checks under Robolectric that a VerticalGallery built in code, given its own inner MAdapter and
 * placed with margins inside a larger FrameLayout, measures its cells and positions them relative
 * to its own bounds rather than the parent's.
 */
package cn.eldario.sz.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eldario.sz.R;
import cn.eldario.sz.widget.test.VerticalGallery;

/** The vertical gallery (no screen of the program shows it), made in code and laid out inside a parent. */
@RunWith(RobolectricTestRunner.class)
public class VerticalGalleryTest {

    @Test
    public void galleryMadeInCodeMeasuresItsCellsAndPlacesThemInItsOwnFrame() {
        Context context = RuntimeEnvironment.getApplication();
        VerticalGallery gallery = new VerticalGallery(context);
        gallery.setAdapter(gallery.new MAdapter());
        FrameLayout parent = new FrameLayout(context);
        // The gallery gets 300x400 with margins 50 and 70, so positions inside the gallery differ
        // from positions in the parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 400);
        lp.leftMargin = 50;
        lp.topMargin = 70;
        parent.addView(gallery, lp);
        parent.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 600, 800);

        View cell = gallery.getChildAt(1);
        // BALL_CELL_WIDTH is scaled by screen density as a dp value; cell 1 is expected to start
        // this many pixels down, right after cell 0.
        int size = (int) (VerticalGallery.BALL_CELL_WIDTH * context.getResources().getDisplayMetrics().density);
        // Child coordinates are relative to the gallery, so neither margin, 50 or 70, may show up
        // here, and the bottom of 400 is the gallery's own height.
        assertEquals(0, cell.getLeft());
        assertEquals(size, cell.getTop());
        assertEquals(400, cell.getBottom());
        // A positive width on the image shows the cell's inner views were measured, not only
        // placed.
        assertTrue(cell.findViewById(R.id.iv).getWidth() > 0);
    }
}
