package com.belvatix.unidict.misc;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.unidict.Word;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spellings opened one after another through meaning links; Back steps to the previous one.
 */
public class WordHistory implements Serializable {
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+");

    private final ArrayList<String> words = new ArrayList<String>();

    public void add(String spell) {
        words.add(spell);
    }

    public void resetWithFirstWord(String spell) {
        words.clear();
        words.add(spell);
    }

    /**
     * Drops the last word and puts the previous one into field; null when there is none.
     */
    public Word processBack(EditText field) {
        if (words.size() < 2)
            return null;
        words.remove(words.size() - 1);
        String spell = words.get(words.size() - 1);
        field.setText(spell);
        return new Word(spell);
    }

    /**
     * Shows word.mean in tv with each English word as a link whose URL is the word.
     */
    public void updateEmbedWord(Word word, TextView tv, Context context, DicLinkMovementMethod linkMethod) {
        String mean = word.mean == null ? "" : word.mean;
        SpannableString text = new SpannableString(mean);
        Matcher m = WORD.matcher(mean);
        while (m.find())
            text.setSpan(new URLSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
        tv.setMovementMethod(linkMethod);
    }
}
