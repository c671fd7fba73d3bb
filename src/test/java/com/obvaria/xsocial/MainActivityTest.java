package com.obvaria.xsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] CONTROLS = {R.id.facebookStatusText, R.id.xStatusText, R.id.logText, R.id.progressBar,
            R.id.facebookPageIdInput, R.id.facebookAccessTokenInput, R.id.xApiKeyInput, R.id.xApiKeySecretInput,
            R.id.xAccessTokenInput, R.id.xAccessTokenSecretInput, R.id.xUserIdInput, R.id.postContentInput,
            R.id.postLinkInput, R.id.facebookCheckbox, R.id.xCheckbox, R.id.refreshButton, R.id.saveFacebookButton,
            R.id.saveXButton, R.id.publishButton};

    @Test
    public void launcherOpensTheScreenWithEveryControl() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : CONTROLS) {
            View view = activity.findViewById(id);
            assertTrue(view.getClass().getSimpleName(), view.isShown() || id == R.id.progressBar);
        }
        assertTrue(((CheckBox) activity.findViewById(R.id.facebookCheckbox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.xCheckbox)).isChecked());
    }
}
