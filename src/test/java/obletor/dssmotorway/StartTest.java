package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenTutorial() {
        LandingPage landing = Robolectric.buildActivity(LandingPage.class).setup().get();
        assertEquals("1.0", ((TextView) landing.findViewById(R.id.txtVersion)).getText().toString());
        waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(HowToPlay.class.getName(), next.getComponent().getClassName());
    }
}
