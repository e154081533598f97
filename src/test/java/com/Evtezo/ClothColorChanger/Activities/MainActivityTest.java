package com.Evtezo.ClothColorChanger.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;


import com.Evtezo.ClothColorChanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedImageOpensInColorActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        activity.findViewById(R.id.btn_Pick).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the pending request by its intent, so the recorded pick intent is
        // passed back; the activity gets this as a successful pick.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The pick was already taken off the queue, so this is the activity started in response to
        // the result.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo, started.getData());
    }
}
