package com.belvatix.unidict;

import java.io.Serializable;

/**
 * One dictionary entry. id is the dictionary row id, or the history id once HistoryList stores it.
 */
public class Word implements Serializable {
    public long id;
    public String spell;
    public String mean = "";
    public String phonetic = "";
    public boolean checked;

    public Word() {}

    public Word(String spell) {
        this.spell = spell;
    }
}
