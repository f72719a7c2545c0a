/*
 * Collects answers q1 to q3 and tag names and renders them as one ';'-separated string.
 */
package com.peltevel.apps.taurus.entity;

import org.apache.commons.lang3.StringUtils;

public class QuizResult {
    public String q1;
    public String q2;
    public String q3 = StringUtils.EMPTY;
    public String tagNames = StringUtils.EMPTY;

    @Override
    public String toString() {
        // StringUtils.join prints null elements as empty, so q1 "a" with the rest unset gives
        // "a;;;".
        return StringUtils.join(new String[] { this.q1, this.q2, this.q3, this.tagNames }, ';');
    }
}
