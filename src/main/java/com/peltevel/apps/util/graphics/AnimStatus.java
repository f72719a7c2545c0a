package com.peltevel.apps.util.graphics;

/**
 * States an animation can report. REPEAT marks each new cycle.
 */
public enum AnimStatus
{
	/**
	 * 開始
	 */
	START,
	/**
	 * 結束
	 */
	END,
	/**
	 * 被取消
	 */
	CANCEL,
	/**
	 * 重複
	 */
	REPEAT
}
