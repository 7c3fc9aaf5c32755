/*
 * Shows a short tutorial from two parallel resource arrays indexed by the field page. onCreate
 * draws page 0, and each tap on next moves page on by one and either redraws or, once page runs
 * past the last entry, starts LocationPermission and closes this screen. IMAGES and TEXTS must
 * keep the same length, because the bound check reads only IMAGES.length while setUI reads both
 * arrays at the same index.
 */
package obletor.dssmotorway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First-start tutorial: a few pages of picture and text turned with "next". The last page leads
 * on to LocationPermission.
 */
public class HowToPlay extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    /**
     * Entry i of IMAGES and entry i of TEXTS together make page i, so these three entries give
     * pages 0 to 2.
     */
    private static final int[] IMAGES = {R.mipmap.m_traffic_logo_01, R.mipmap.btn1, R.mipmap.btn4};
    private static final int[] TEXTS = {R.string.howtoplay_page_1, R.string.howtoplay_page_2, R.string.howtoplay_page_3};

    private ImageView imgHowToPlay;
    private TextView txtHowToPlay;
    private TextView btnNext;
    /**
     * Index of the page on screen; it starts at 0 so the first setUI call shows the first entry.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);

        imgHowToPlay = findViewById(R.id.imgHowToPlay);
        txtHowToPlay = findViewById(R.id.txtHowToPlay);
        btnNext = findViewById(R.id.btnNext);

        // Draws page 0 before any tap, so the screen is never blank.
        setUI();
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                // For example, a tap on page 2 makes page 3, which equals IMAGES.length, so the
                // else branch leaves the tutorial.
                if (page < IMAGES.length) {
                    setUI();
                } else {
                    Log.d(TAG, "done");
                    startActivity(new Intent(getApplicationContext(), LocationPermission.class));
                    // Finishing takes the tutorial off the back stack, so back from
                    // LocationPermission does not return here.
                    finish();
                }
            }
        });
    }

    private void setUI() {
        imgHowToPlay.setImageResource(IMAGES[page]);
        txtHowToPlay.setText(TEXTS[page]);
    }
}
