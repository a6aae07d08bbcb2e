/*
 * Shows one word's spelling, its phonetic wrapped in brackets by Utils.phoneticFormat, and its
 * meaning, all taken from a Word serialized into the launching intent.
 */
package com.belvatix.unidict;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the Word passed in the "word" extra; without one the screen closes.
 */
public class MeaningActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meaning);
        Word word = (Word)getIntent().getSerializableExtra("word");
        // Returning after finish keeps the lines below from reading fields of a null word.
        if (word == null) {
            finish();
            return;
        }
        ((TextView)findViewById(R.id.tv_spell)).setText(word.spell);
        ((TextView)findViewById(R.id.tv_phonetic)).setText(Utils.phoneticFormat(word.phonetic));
        ((TextView)findViewById(R.id.tv_mean)).setText(word.mean);
    }
}
