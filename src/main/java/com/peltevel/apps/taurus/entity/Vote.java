/*
 * Holds a single integer rate; VoteTask's background call returns one.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class Vote extends JacksonEntity {
	private static final long serialVersionUID = 3355695608425812509L;

	public int rate;
}
