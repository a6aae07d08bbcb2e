package com.belvatix.manage;

/**
 * Gives the span that TouchableSpan.initMean sets on each English word of a meaning.
 */
public interface CustomClickable {
    TouchableSpan getClickableSpan(String word);
}
