/*
 * Holds a keyword's vote state and splits raw caption strings into a title plus left, value and
 * right parts for display.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class UserKeywordInfo extends JacksonEntity {

	public static class Caption implements Serializable {

		private static final long serialVersionUID = -5509177024742213163L;

		public String value;

		public String left;

		public String right;

	}

	private static final long serialVersionUID = -3944751175804163169L;

	public int type;

	public int fav;

	public int favNum;

	public int peopleNumber;

	public int[] btnResults;

	/**
	 * Default title, replaced only when the first caption string is non-empty.
	 */
	public String voteTitle = "给密斯苏点个赞吧：";

	public Caption[] captions;

	/**
	 * Element 0 sets the title and each later element yields one Caption: "a${number:5}b" gives
	 * left a, value 5, right b; "a${word}b" keeps "${word}" as value; a string with neither marker
	 * goes whole into left.
	 */
	public void setCaptions(String[] c) {
		if (c == null || c.length == 0) {
			return;
		}
		if (StringUtils.isNotEmpty(c[0])) {
			voteTitle = c[0];
		}
		// An input of length 1 yields an empty array, not null.
		captions = new Caption[c.length - 1];
		if (c.length > 1) {
			String[] defination = new String[] { "${number:", "${word}" };
			String[] placeholders = new String[] { "}", ":" };
			for (int i = 0; i < captions.length; i++) {
				captions[i] = new Caption();
				captions[i].left = c[i + 1];
				for (int j = 0; j < defination.length; j++) {
					if (StringUtils.contains(c[i + 1], defination[j])) {
						captions[i].left = StringUtils.substringBefore(c[i + 1], defination[j]);
						if (StringUtils.endsWith(defination[j], placeholders[1])) {
							captions[i].value = StringUtils.substringBetween(c[i + 1], defination[j],
									placeholders[0]);
							captions[i].right = StringUtils.substringAfterLast(c[i + 1], placeholders[0]);
						} else {
							captions[i].value = defination[j];
							captions[i].right = StringUtils.substringAfterLast(c[i + 1], defination[j]);
						}
						break;
					}
				}
			}
		}
	}

}
