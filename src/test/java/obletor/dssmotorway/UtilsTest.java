/*
 * Two checks on app-level utilities: a StatData packed into an Intent keeps every field after
 * being written to a Parcel and read back, and once the app has started, the monospace typeface
 * points to the app's bundled font file.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcel;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;
import java.util.Arrays;

import obletor.dssmotorway.utils.StatData;

public class UtilsTest extends AppTestBase {

    @Test
    public void statDataSurvivesIntentParcel() {
        Intent intent = new Intent().putExtra("graphData", new StatData("ด่านทับช้าง", "ทับช้าง - ลาดกระบัง",
                new ArrayList<>(Arrays.asList("10", "25")), new ArrayList<>(Arrays.asList("120", "180")),
                new ArrayList<>(Arrays.asList("150", "160", "170")), "92", "10:05", "10:00", "freq.png", "rate.png", "4321"));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 before
        // the Intent can be read back.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without StatData's class loader, the extras bundle could not rebuild the custom
        // parcelable.
        received.setExtrasClassLoader(StatData.class.getClassLoader());
        parcel.recycle();

        StatData data = received.getParcelableExtra("graphData");
        assertEquals("ด่านทับช้าง", data.getTitle());
        assertEquals("ทับช้าง - ลาดกระบัง", data.getDetail());
        assertEquals(Arrays.asList("10", "25"), data.getSumVolume());
        assertEquals(Arrays.asList("120", "180"), data.getHourVolume());
        assertEquals(Arrays.asList("150", "160", "170"), data.getPredicVolumn());
        // The six single-string fields are compared as one list in constructor order, so a swapped
        // pair shows up in a single failure message.
        assertEquals(Arrays.asList("92", "10:05", "10:00", "freq.png", "rate.png", "4321"), Arrays.asList(data.getAverageSpeed(),
                data.getVolumnTime(), data.getAverageSpeedTime(), data.getFreqImageUrl(), data.getRateImageUrl(), data.getPvolume()));
    }

    @Test
    public void appStartReplacesMonospaceWithAppFont() {
        // The shadow records the typeface's font description, which shows which asset MONOSPACE
        // now resolves to.
        ShadowTypeface monospace = Shadow.extract(Typeface.MONOSPACE);
        assertEquals("fonts/sukhumvitset.ttf", monospace.getFontDescription().getFamilyName());
    }
}
