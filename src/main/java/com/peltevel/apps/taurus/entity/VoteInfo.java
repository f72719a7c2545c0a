/*
 * Holds the data for a vote prompt: a title, a participant count, a type, per-button vote counts
 * and per-button captions. setCaptions fills the title and the captions from one string array. It
 * splits each option text around a placeholder, so the last vote result can be shown between a
 * left text and a right text. Caption is the serializable holder for those three parts.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 投票信息
 * 
 * 
 */
public class VoteInfo extends JacksonEntity {

	/**
	 * 序列ID
	 */
	private static final long	serialVersionUID	= -3944751175804163169L;

	/**
	 * 投票标题
	 */
	public String				voteTitle			= "给管家的服务打个分吧：";

	/**
	 * 投票人数
	 */
	public int					peopleNumber;

	/**
	 * 投票类型
	 */
	public int					type;

	/**
	 * 每个按钮的对应的票数
	 */
	public int[]				btnResults			= null;

	/**
	 * 每个按钮上显示内容
	 */
	public Caption[]			captions			= null;

	/**
	 * 设置每个按钮上显示内容，投票标题要作为数据的第一位。</br>另外如果文字要显示为最后一次的投票结果，数据需要设置为"${number:[>0 || 全部]}"或者"${word}"。</br>
	 * 这两项中只能存在一项，存在即作为投票结果前面的文字。</br>如："您的选择是${number:1}，建议您参加一下周日的公益活动。"或者"您投了一票，建议您参加一下周日的公益活动。"
	 * 
	 * @param strings
	 *            第一个为投票标题，第2、n个为投票选项
	 */
	public void setCaptions(String[] strings) {
		// A null or empty array leaves both the title and the captions unchanged.
		if (strings == null || strings.length == 0) {
			return;
		}

		// An empty first element keeps the default title, but the options after it are still
		// parsed.
		if (StringUtils.isNotEmpty(strings[0])) {
			voteTitle = strings[0];
		}

		// There is one caption per option, so a one-element array yields an empty captions array
		// rather than null.
		captions = new Caption[strings.length - 1];

		if (strings.length > 1) {
			String[] lastPcikes = { "}", ":" };
			String[] prefixes = { "${number:", "${word}" };
			Caption item;
			for (int i = 0; i < captions.length; i++) {
				captions[i] = new Caption();
				item = captions[i];
				item.left = strings[i + 1];
				// Prefixes are tried in order and the loop stops at the first match, so a text
				// with both placeholders is split on the number form. With no match, left holds
				// the whole text and value and right stay null.
				for (int j = 0; j < prefixes.length; j++) {
					if (StringUtils.contains(strings[i + 1], prefixes[j])) {
						item.left = StringUtils.substringBefore(strings[i + 1], prefixes[j]);
						// For the number form, value is the text between the prefix and the next
						// closing brace, and right is what follows the last closing brace.
						// "您的选择是${number:1}，建议…" gives left "您的选择是", value "1" and right "，建议…".
						// The word form stores the placeholder itself as value.
						if (StringUtils.endsWith(prefixes[j], lastPcikes[1])) {
							item.value = StringUtils.substringBetween(strings[i + 1], prefixes[j], lastPcikes[0]);
							item.right = StringUtils.substringAfterLast(strings[i + 1], lastPcikes[0]);
						} else {
							item.value = prefixes[j];
							item.right = StringUtils.substringAfterLast(strings[i + 1], prefixes[j]);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * 有左右两端文字的盒子对象。</br>主要是对"您的选择是${number:1}，建议您参加一下周日的公益活动。"或者"您投了一票，建议您参加一下周日的公益活动。"这两类文字的显示所使用的数据类型。
	 * 
	 * 
	 */
	public static class Caption implements Serializable {

		/**
		 * 序列ID
		 */
		private static final long	serialVersionUID	= -5509177024742213163L;

		/**
		 * 左边文字
		 */
		public String				left;

		/**
		 * 右边文字
		 */
		public String				right;

		/**
		 * 中间文字
		 */
		public String				value;
	}
}
