/*
 * Checks RegisterUserAdapter's rows for a two-name list. Each row comes from its layout with the
 * name in tv_name. The selected position is drawn in black on #f2f2f2, the other rows in #999999
 * on white. A row passed back in for reuse is filled again rather than rebuilt.
 */
package com.example.misrobot.futuredoctor.Adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserAdapterTest {

    @Test
    public void bindsRowsFromTheRegisterListLayoutAndHighlightsTheSelectedOne() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The app's theme is set before setup, since AppCompatActivity checks its theme while it
        // is being created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();

        RegisterUserAdapter adapter = new RegisterUserAdapter(activity, Arrays.asList("张三", "李四"));
        adapter.setSelectedPosition(1);
        ListView parent = new ListView(activity);

        LinearLayout first = (LinearLayout) adapter.getView(0, null, parent);
        LinearLayout second = (LinearLayout) adapter.getView(1, null, parent);

        TextView firstName = first.findViewById(R.id.tv_name);
        TextView secondName = second.findViewById(R.id.tv_name);
        assertEquals("张三", firstName.getText().toString());
        assertEquals(Color.parseColor("#999999"), firstName.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("李四", secondName.getText().toString());
        assertEquals(Color.BLACK, secondName.getCurrentTextColor());
        assertEquals(Color.parseColor("#f2f2f2"), ((ColorDrawable) second.getBackground()).getColor());

        // A recycled row keeps its holder and takes the new text.
        assertEquals(first, adapter.getView(1, first, parent));
        assertEquals("李四", firstName.getText().toString());
    }
}
