package com.ixnelin.moment.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.ixnelin.moment.R;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.chat.group.GroupUserNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hook order of BaseAct / BaseEmptyActivity through a real screen: the status bar, then the
 * layout, then the data hook (which fills the layout's views), then the listener hook.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test
    public void hooksRunAfterTheLayoutInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupUserNameActivity.class)
                .putExtra("gid", "g1").putExtra("name", "Team");
        GroupUserNameActivity screen = Robolectric.buildActivity(GroupUserNameActivity.class, intent).setup().get();

        assertEquals(Color.WHITE, screen.getWindow().getStatusBarColor());
        EditText name = screen.findViewById(R.id.etName);
        assertEquals("Team", name.getText().toString());
        assertEquals(4, name.getSelectionStart());
        screen.findViewById(R.id.ivBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
